package com.zalnelor.mall;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Any exception while fetching or handing off the token is logged and swallowed, so this
        // callback never throws.
        try {
            Log.e("test", "Complete token refresh");
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            // Registers the refreshed token as the push registration id of the Facebook app-events
            // logger.
            AppEventsLogger.setPushNotificationsRegistrationId(refreshedToken);
            sendRegistrationToServer(refreshedToken);
            Log.d("Token:", "Complete token refresh");
        } catch (Exception e) {
            Log.e("test", "Failed to complete token refresh", e);
        }
    }

    /**
     * Persist token to third-party servers. Currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
