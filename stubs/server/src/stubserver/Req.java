// Part of the server stand-in: one request (query, form or JSON body merged into p) and the JSON helpers the handlers share.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Req {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Rupiah per unit of each currency the app offers; the stand-in keeps its amounts in rupiah. */
    static final Map<String, Object> RATES = obj("IDR", 1.0, "USD", 13300.0, "SGD", 9700.0, "MYR", 3100.0, "AUD", 10000.0);
    /** The currency each token last asked for, as the booking API keeps it for the token's session. */
    static final Map<String, String> CURRENCY = new ConcurrentHashMap<>();

    public final String method, path, host, body;
    public final Map<String, String> p = new LinkedHashMap<>();
    final HttpExchange ex;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "localhost" : h.replaceFirst(":\\d+$", "");
        body = read(ex.getRequestBody());
        parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (!body.isEmpty()) {
            parse(body);
        }
        if (p.containsKey("token") && RATES.containsKey(get("currency", "").toUpperCase())) CURRENCY.put(get("token"), get("currency").toUpperCase());
    }

    /** A request that came by socket.io: no query, answered as if it came to host. */
    Req(String host) {
        ex = null;
        method = "SOCKET";
        path = "";
        body = "";
        this.host = host;
    }

    private void parse(String query) throws IOException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public String get(String key) { return p.get(key); }

    public String get(String key, String def) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public int num(String key, int def) {
        try { return Integer.parseInt(get(key, "" + def).trim()); } catch (NumberFormatException e) { return def; }
    }

    /** The currency asked, or else the one last asked on the token (on the booking token an own-API token came with). */
    public String currency() {
        String t = get("token", get("access_token", ""));
        String c = get("currency", CURRENCY.getOrDefault(Data.LINKED.getOrDefault(t, t), "IDR")).toUpperCase();
        return RATES.containsKey(c) ? c : "IDR";
    }

    /** An amount in rupiah, in the currency asked (whole units: the app reads some amounts as whole numbers). */
    public double money(double idr) { return Math.round(idr / (Double) RATES.get(currency())); }

    /** A request header; the app URL-encodes the values of its extra headers. */
    public String header(String name) throws IOException {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? null : URLDecoder.decode(v, "UTF-8");
    }

    /** The segment of the path after prefix, e.g. tail("/order/delete/") of /order/delete/7 is "7". */
    public String tail(String prefix) { return path.length() > prefix.length() ? path.substring(prefix.length()) : ""; }

    /** An absolute URL on the host this request came to, with the pairs as its query. */
    public String url(String p, Object... kv) throws IOException {
        StringBuilder s = new StringBuilder("https://").append(host).append(p);
        for (int i = 0; i < kv.length; i += 2) {
            s.append(i == 0 && !p.contains("?") ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        }
        return s.toString();
    }

    /** A small PNG for any name, on this request's host. */
    public String image(String name) throws IOException { return url("/img/" + name.replaceAll("[^A-Za-z0-9_-]", "_") + ".png"); }

    // ---- JSON helpers ----

    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static List<Object> list(Object... items) { return new ArrayList<>(Arrays.asList(items)); }

    /** The booking API's reply: a diagnostic block (status 200, no error_msgs) plus the given pairs. */
    public Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("diagnostic", obj("status", "200", "elapsetime", "0.0100", "memoryusage", "1.2MB",
                "confirm", "success", "lang", get("lang", "id"), "currency", currency()), "output_type", "json");
        m.putAll(obj(kv));
        return m;
    }

    /** The booking API's error reply, e.g. fail("403", "wrong token"). */
    public Map<String, Object> fail(String status, String message) {
        return obj("diagnostic", obj("status", status, "elapsetime", "0.0100", "memoryusage", "1.2MB", "confirm", "failed",
                "lang", get("lang", "id"), "currency", currency(), "error_msgs", message), "output_type", "json");
    }

    /** The own API's reply (status "success", message, result). */
    public static Map<String, Object> cabin(Object result) {
        return obj("elapsed_time", 0.01, "status", "success", "message", "", "currency", "IDR", "api_version", "2", "result", result);
    }

    public static Map<String, Object> cabinFail(String code, String message) {
        return obj("elapsed_time", 0.01, "status", "failed", "error_code", code, "message", message, "currency", "IDR");
    }

    /** The JSON text of any reply. */
    public static String json(Object o) { return GSON.toJson(o); }

    public static JsonObject parseJson(String s) { return new JsonParser().parse(s).getAsJsonObject(); }
}
