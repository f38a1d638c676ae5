/*
 * Sends the Firebase instance token to the app's backend from a worker thread. onHandleIntent
 * fetches the token, and registerDevice POSTs it as JSON with up to five attempts and growing
 * sleeps. Only on success does it store sentTokenToServer and GCMKey in default preferences and
 * subscribe to the general topic. Every run ends with a local "registrationComplete" broadcast,
 * whether registration succeeded or not.
 */
package indonesia.flight.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import indonesia.flight.R;
import indonesia.flight.gson.push.registerPush;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.DebugLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class RegistrationIntentService extends IntentService {

    /**
     * Shared across runs. It adds 0–999 ms of jitter to the first backoff delay.
     */
    private static final Random random = new Random();
    private static final String TAG = "RegIntentService";
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 1000;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String token = FirebaseInstanceId.getInstance().getToken();

            DebugLog.logDebug(TAG, "GCM Registration Token: " + token);
            // A null or empty token skips registration and leaves sentTokenToServer unchanged.
            // Only an exception writes false.
            if (token != null && !token.isEmpty() && registerDevice(token)) {
                DebugLog.logInfo("zz", "SEND TOKEN TO SERVER : " + token);

                // Remember that the token has been sent to the server.
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                sharedPreferences.edit().putString("GCMKey", token).apply();

                // The topic subscription happens only after the server has accepted the token.
                FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.generalTag);

            }else {
                DebugLog.logInfo("zz", "SEND TOKEN TO SERVER FAILED");

            }
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "Failed to complete token refresh");
            // Mark the token as not sent to the server.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Register the device to the server
     * @param regId the registration token
     */
    private boolean registerDevice(String regId){
        DebugLog.logInfo(TAG, "registering device (regId = " + regId + ")");

        // The email comes from the preference file named by R.string.pref_key and is "" when it
        // was never stored.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

        String retrievedemail = sharedPref.getString("conEmailAddress","");
        if (!retrievedemail.equals("")){
            retrievedemail = sharedPref.getString("conEmailAddress","");
        }

        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e){}

        // A failed ANDROID_ID lookup and a null result both end as "", so the JSON always carries
        // a string deviceId.
        if (deviceId==null){
            deviceId = "";
        }

        registerPush push = new registerPush();
        push.registeredId = regId;
        push.email = retrievedemail;
        push.deviceId = deviceId;

        // Retry the registration with exponential backoff.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Example: a first backoff of 1500 ms gives sleeps of 1500, 3000, 6000 and 12000 ms. The
        // fifth failure breaks out without sleeping, so there are at most four sleeps, about 22.5
        // s of waiting.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {

            DebugLog.logInfo(TAG, "Attempt #" + i + " to register");
            try {
                postRegistration("https://api.travel-app.example/v2/notification/insertGcmID",push);
                return true;
            } catch (IOException e) {
                DebugLog.logDebug(TAG, "Failed to register on attempt " + i + ":" + e);

                if (i == MAX_ATTEMPTS) {
                    break;
                }

                try {
                    DebugLog.logInfo(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    DebugLog.logInfo(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag that sleep cleared, so code further up can still
                    // see the interruption.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }

        }
        return false;
    }

    /**
     * Serializes push with Gson and POSTs it as JSON. Any status other than 200, or an I/O error,
     * raises IOException, which registerDevice retries. A malformed URL raises
     * IllegalArgumentException instead; it escapes the retry loop and is caught in onHandleIntent.
     */
    private static void postRegistration(String url, registerPush push) throws IOException {

        URL registrationUrl;
        try {
            DebugLog.logInfo("zz","submit gcm url : " + url);
            registrationUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + url);
        }

        Gson gcmGson = new Gson();
        String bodyJson = gcmGson.toJson(push);


        DebugLog.logInfo(TAG, "Posting '" + bodyJson + "' to " + registrationUrl);
        byte[] bytes = bodyJson.getBytes();

        HttpURLConnection conn = null;
        try {
            DebugLog.logDebug("URL", "> " + registrationUrl);

            conn = (HttpURLConnection) registrationUrl.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming needs the exact byte count. bytes.length is taken from the
            // same array that is written, so the two always match.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();

            // If response is not success
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                // Runs on success and on failure, releasing the connection before any next
                // attempt.
                conn.disconnect();
            }
        }
    }
}
