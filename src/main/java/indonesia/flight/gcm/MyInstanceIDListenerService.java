package indonesia.flight.gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Start IntentService to register the new token with the server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Registration runs in the IntentService so the network call happens off the main thread.
        startService(intent);
    }
}
