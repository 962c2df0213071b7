// Stand-in for Facebook's notification cards library (not served): only what the app calls.
package com.facebook.notifications;

import android.app.Activity;
import android.os.Bundle;

/**
 * A card push carries its card under the "fb_push_card" extra; this stand-in has no card view,
 * so it shows none and says whether the intent held one.
 */
public final class NotificationsManager {
    public static boolean presentCardFromNotification(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        return extras != null && extras.containsKey("fb_push_card");
    }
}
