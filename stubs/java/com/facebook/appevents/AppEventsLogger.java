// Stand-in for the Facebook SDK (an ad-measurement service that calls an outside host): only what the app calls.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Records app events in the log instead of sending them.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static String sPushRegistrationId;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void setPushNotificationsRegistrationId(String registrationId) {
        sPushRegistrationId = registrationId;
        Log.i(TAG, "push registration id: " + registrationId);
    }

    public void logPushNotificationOpen(Bundle payload, String action) {
        Log.i(TAG, "push notification open: " + action);
    }
}
