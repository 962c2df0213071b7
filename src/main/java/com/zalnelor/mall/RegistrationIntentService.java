package com.zalnelor.mall;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cj.baseframeworks.log.CJOGLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * GCM RegistrationId 얻어오는 곳
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The token stays empty if the request fails, and the broadcast below is still sent.
        String token = "";
        // In the (unlikely) event that multiple refresh operations occur simultaneously,
        // ensure that they are processed sequentially.
        try {
            // Locks on the TAG string constant, so every instance in this process serialises on
            // the same monitor.
            synchronized (TAG) {
                // Initially this call goes out to the network to retrieve the token, subsequent calls
                // are local.
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                CJOGLog.i(TAG, "GCM Registration Token received");
            }
        } catch (Exception e) {
            CJOGLog.e(TAG, "Failed to complete token refresh");
        } finally {
            // Runs on success and failure alike; the broadcast is local to this process, so
            // listeners must check the token extra.
            Intent registrationComplete = new Intent("registrationComplete");
            registrationComplete.putExtra("intent_extra_token", token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }
}
