/*
 * Sends HTTP GET and POST requests with HttpURLConnection to URLs built as baseUrl plus a path,
 * and returns each response body as a String. get builds a query string, opens the request through
 * openConnection and reads the body with readStream; post and postRaw go through executePost,
 * which writes the body with writeRequest and reads the reply there. Both paths follow 301 and 302
 * redirects hop by hop, and every request carries the shared timeout, the user agent and any
 * headers set through setExtraHeaders. Failures are caught and printed rather than thrown, so
 * callers get an empty string or null instead of an exception.
 */
package indonesia.flight.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import indonesia.flight.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebFetcher {

    private String baseUrl = "";
    /**
     * In seconds; it is multiplied by 1000 for both the connect and read timeouts, so 30 becomes
     * 30000 ms.
     */
    private int timeoutSeconds = 30;
    private String userAgent = "Mozilla/5.0 (twh:113704; Linux; U; Android; en-us;) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3";
    /**
     * Null until setExtraHeaders is called; once set, it is applied to every later GET and POST
     * made by this instance.
     */
    private Map<String, String> extraHeaders;

    /**
     * Appends the app's version to the user agent. Example: versionName "2.1" and versionCode 21
     * make it end in "Safari/419.3 2.1(21)". If the package lookup fails, both stay "" and only a
     * trailing space is added.
     */
    public WebFetcher(String baseUrl, Context context) {
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.userAgent += " " + versionName + (versionCode.isEmpty() ? "" : "(" + versionCode + ")");

        DebugLog.logInfo("zz", userAgent);

        // Applies only on API level 8 and sets a process-wide system property, so it affects every
        // HTTP connection in the app, not just this instance.
        if (Build.VERSION.SDK_INT == 8) {
            System.setProperty("http.keepAlive", "false");
        }

        this.baseUrl = baseUrl;
    }

    /**
     * Unlike the Context constructor, this one keeps the default user agent with no version suffix
     * and takes the timeout from its argument.
     */
    public WebFetcher(String baseUrl, int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;

        if (Build.VERSION.SDK_INT == 8) {
            System.setProperty("http.keepAlive", "false");
        }

        this.baseUrl = baseUrl;
    }

    /**
     * Stores the map by reference, so later changes to it show up in later requests; keys are sent
     * as given and values are URL-encoded when applied.
     */
    public void setExtraHeaders(Map<String, String> headers) {
        this.extraHeaders = headers;
    }

    public String post(String path, Map<String, String> postQuery) {
        // Passes json as false, so none of the JSON request headers are added.
        return post(path, postQuery, false);
    }

    public String post(String path, Map<String, String> postQuery, boolean json) {
        String urlString = baseUrl + path;

        String query = "";
        int i = 0;
        // Entries are joined with "&" in the map's iteration order, and i keeps the separator
        // between entries only. Example: a="x y" and b="1" give "a=x+y&b=1"; an empty map sends an
        // empty body.
        for (Map.Entry<String, String> entry : postQuery.entrySet()) {
            if (i != 0) {
                query += "&";
            }
            try {
                // An empty key sends the encoded value alone, without "key=". The value is
                // URL-encoded even when json is true; postRaw sends text untouched.
                if (entry.getKey().equals("")) {
                    query += URLEncoder.encode(entry.getValue(), "UTF-8");
                } else {
                    // Keys are not encoded. A null value makes URLEncoder.encode throw
                    // NullPointerException, which this catch does not handle.
                    query += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }

        String jsonData = "";
        try {
            // executePost returns null on failure, so this method can return null rather than "".
            jsonData = executePost(urlString, json, query);
            DebugLog.logInfo("zz", jsonData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Sends query exactly as given, with no encoding or joining, which suits a raw JSON body
     * together with json set to true.
     */
    public String postRaw(String path, String query, boolean json) {
        String urlString = baseUrl + path;

        String jsonData = "";
        try {
            jsonData = executePost(urlString, json, query);
            DebugLog.logInfo("zz", jsonData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonData;
    }

    public String get(String path, Map<String, String> getQuery) {
        String urlString = baseUrl + path;

        int i = 0;
        for (Map.Entry<String, String> entry : getQuery.entrySet()) {
            if (i == 0 && !urlString.contains("?")) {
                urlString += "?";
            } else {
                urlString += "&";
            }
            try {
                urlString += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            i++;
        }

        String jsonData = "";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = openConnection(urlString);
            // A null connection means openConnection failed, and the method returns "".
            if (urlConnection != null) {
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    jsonData = readStream(new BufferedInputStream(urlConnection.getInputStream()));
                    DebugLog.logInfo("zz", jsonData);
                } else {
                    // Non-200 responses: try the body first, then fall back to the error stream
                    try {
                        jsonData = readStream(new BufferedInputStream(urlConnection.getInputStream()));
                        DebugLog.logInfo("zz", jsonData);
                    } catch (Exception e1) {
                        jsonData = readStream(new BufferedInputStream(urlConnection.getErrorStream()));
                        DebugLog.logInfo("zz", jsonData);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, so the connection returned by openConnection is always released
            // here.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return jsonData;
    }

    /**
     * Each loop pass is one hop: it opens a fresh POST connection, sends the same query again and
     * returns writeRequest's result from the final, non-redirect hop. Any exception makes it
     * return null.
     */
    private String executePost(String urlString, boolean json, String query) {
        String content = null;
        String currentUrl = urlString;

        HttpURLConnection urlConnection = null;
        try {
            while (true) {
                URL url = new URL(currentUrl);
                DebugLog.logDebug("zz", "WebGetURL: " + currentUrl);
                DebugLog.logDebug("zz", "WebGetURL TIME OUT: " + timeoutSeconds + " seconds");
                urlConnection = (HttpURLConnection) url.openConnection();

                // These timeouts are set again further down with the same values.
                urlConnection.setConnectTimeout(timeoutSeconds * 1000);
                urlConnection.setReadTimeout(timeoutSeconds * 1000);

                // The JSON headers are set only when json is true; otherwise no Content-Type is
                // set here.
                if (json) {
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    urlConnection.setRequestProperty("Expect", "100-continue");
                }
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("User-Agent", userAgent);
                // "http.agent" is sent here as an ordinary request header, not set as a system
                // property.
                urlConnection.setRequestProperty("http.agent", "Commons-HttpClient/3.1 (twh:113704)");

                if (extraHeaders != null) {
                    for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                        // Header values are URL-encoded, so "a b" is sent as "a+b".
                        urlConnection.setRequestProperty(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                        DebugLog.logInfo("zz", "test" + entry.getKey() + " : " + URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }

                urlConnection.setConnectTimeout(timeoutSeconds * 1000);
                urlConnection.setReadTimeout(timeoutSeconds * 1000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // getOutputStream connects the request, so every property above must already be
                // set by this point.
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());

                // On a redirect, writeRequest returns "" because the status is not 200, and the
                // next hop overwrites that result.
                content = writeRequest(urlConnection, out, query);

                // Returns the status already fetched inside writeRequest, without sending the
                // request again.
                int status = urlConnection.getResponseCode();
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                        String location = urlConnection.getHeaderField("Location");
                        // Relative locations are resolved against the URL of the current hop.
                        URL base = url;
                        URL next = new URL(base, location);  // Deal with relative URLs
                        currentUrl = next.toExternalForm();
                        urlConnection.disconnect();
                        continue;
                }
                // Any status other than 301 or 302, including errors, ends the loop with
                // writeRequest's result, which is "" for anything but 200.
                break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            content = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return content;
    }

    /**
     * Sends a GET request by asking for the response code, follows 301 and 302 hops, and returns
     * the final connection still open with its body unread. The caller must read it and
     * disconnect; the method returns null on any exception.
     */
    private HttpURLConnection openConnection(String urlString) {
        HttpURLConnection urlConnection = null;
        try {
            String currentUrl = urlString;
            URL url;
            while (true) {
                url = new URL(currentUrl);
                DebugLog.logDebug("zz", "WebGetURL: " + currentUrl);
                DebugLog.logDebug("zz", "WebGetURL TIME OUT: " + timeoutSeconds + " seconds");
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setConnectTimeout(timeoutSeconds * 1000);
                urlConnection.setReadTimeout(timeoutSeconds * 1000);
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("User-Agent", userAgent);
                urlConnection.setRequestProperty("http.agent", "Commons-HttpClient/3.1 (twh:113704)");

                if (extraHeaders != null) {
                    for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                        urlConnection.setRequestProperty(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                        DebugLog.logInfo("zz", "test" + entry.getKey() + " : " + URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }

                // The first getResponseCode call sends the request, so all headers must be set
                // before it; the second call returns the cached code.
                DebugLog.logInfo("zz", "Response code " + urlConnection.getResponseCode());
                int status = urlConnection.getResponseCode();
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:

                        DebugLog.logInfo("zz", "Response code " + urlConnection.getResponseCode());
                        String location = urlConnection.getHeaderField("Location");
                        URL base = url;
                        URL next = new URL(base, location);  // Deal with relative URLs
                        currentUrl = next.toExternalForm();
                        // The redirected connection is disconnected before the next one is
                        // opened.
                        urlConnection.disconnect();
                        continue;
                }
                // Reached for any status other than 301 or 302, so error responses are also
                // returned to get, which decides which stream to read.
                break;

            }
        } catch (Exception ex) {
            // Returning null is the only failure signal get receives.
            urlConnection = null;
            ex.printStackTrace();
        }

        return urlConnection;
    }

    /**
     * Reads line by line with the platform default charset and adds "\n" after every line, so a
     * non-empty result always ends in a newline. The stream is closed in finally even if reading
     * fails.
     */
    private static String readStream(InputStream inputStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();

        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If the text contains "Array", cut it off at the first ')'
        String jsonResp = stringBuilder.toString();
        int arrayIndex = jsonResp.indexOf("Array");
        // A match at index 0 is not counted. Example: "ok Array(a) {}" is cut to "ok Array(a".
        if (arrayIndex > 0) {
            if (jsonResp.indexOf("Array") > 0) {
                // The cut position comes from the untrimmed builder, at its first ')'.
                jsonResp = jsonResp.substring(0, stringBuilder.indexOf(")"));
            }
        } else {
            jsonResp = stringBuilder.toString();
        }

        return jsonResp;
    }

    private String writeRequest(HttpURLConnection con, OutputStream os,
                                String query) {

        String jsonString = "";
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os, "UTF-8"));

            // Closing the writer flushes the body into os. connect() then has no effect, because
            // getOutputStream has already connected.
            writer.write(query);
            writer.close();
            os.close();

            con.connect();

            // Only a 200 response yields a body here; redirects and error statuses leave the
            // result as "".
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200

                BufferedReader inputStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();

                int data = -1;
                try {
                    while ((data = inputStream.read()) != -1) {
                        // Each read() returns one UTF-16 char, decoded with the platform default
                        // charset because no charset is given.
                        builder.append(Character.toChars(data));
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                jsonString = builder.toString();

                String alohaStr = ")";
                // Text before the first '{' is dropped and the rest is kept, trailing characters
                // included. Example: "cb({\"a\":1})" becomes "{\"a\":1})". Text with no ')' is
                // returned whole.
                if (jsonString.contains(alohaStr)) {

                    // If there is no '{', the text is kept as it is.
                    int lastIndex = jsonString.indexOf("{");
                    int trimCount = 0;

                    // Trim from the first '{' only once
                    while (jsonString.contains(alohaStr) && (trimCount == 0) && lastIndex >= 0) {
                        jsonString = jsonString.substring(lastIndex);
                        trimCount++;
                    }

                } else {
                    jsonString = builder.toString();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing or reading turns the result into "", which executePost
            // then returns unless its own catch runs.
            jsonString = "";
        }

        return jsonString;

    }
}
