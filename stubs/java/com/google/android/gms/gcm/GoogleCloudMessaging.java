// Stand-in for Google Cloud Messaging (no served package holds it): only what the app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
