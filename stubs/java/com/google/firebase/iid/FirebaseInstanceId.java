// Stand-in for Firebase instance ids (no served version holds these classes): only what the app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * One token made on the device for this process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String mToken = "fcm:" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return mToken;
    }
}
