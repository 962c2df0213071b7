// Stand-in for the Facebook SDK (an ad-measurement service that calls an outside host): only what the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext;

    public static synchronized void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
