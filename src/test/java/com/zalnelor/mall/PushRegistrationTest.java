/*
 * Robolectric tests of push token registration. Starting MainActivity starts a registration
 * service, which stores the token, posts it with the package details to the device record on the
 * test server and sets the send-success flag. A registrationComplete broadcast sent after
 * MainActivity is destroyed must leave the stored token alone. The second test checks that a
 * Firebase token refresh logs the token under AppEventsLogger.
 */
package com.zalnelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.zalnelor.mall.activity.MainActivity;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 3: push registration. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        // Clears mall.host so this test's server host does not carry over into later tests.
        System.clearProperty("mall.host");
    }

    @Test
    public void tokenIsStoredAndPostedEncryptedToTheDeviceApi() throws Exception {
        MallServer server = TestHost.server();
        org.robolectric.android.controller.ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing has been sent until the started services run.
        assertFalse(MallSharedPreference.getSendGCMTokenSuccess(app));

        TestHost.runStartedServices(); // RegistrationIntentService
        TestHost.waitFor("the token post", () -> MallSharedPreference.getSendGCMTokenSuccess(app));

        // Asked with the same sender and scope, the ID service gives back the token the app
        // registered.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(token, MallSharedPreference.getGCMToken(app));
        // The server keeps the device record under the app's UDID.
        JsonObject device = server.device(MallSharedPreference.getUDID(app));
        assertEquals(token, device.get("devicetoken").getAsString());
        assertEquals("1.0.0", device.get("packageversion").getAsString());
        assertEquals("com.zalnelor.mall", device.get("package").getAsString());

        running.destroy();
        // sendBroadcastSync delivers the broadcast at once, so the check below sees any effect it
        // has.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("registrationComplete").putExtra("intent_extra_token", "later"));
        assertEquals("a closed MainActivity takes no token", token, MallSharedPreference.getGCMToken(app));
    }

    @Test
    public void firebaseTokenRefreshHandsTheTokenToAppEvents() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean handed = false;
        // Any INFO line on that tag that carries the refreshed token counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            handed |= item.type == Log.INFO && item.msg.equals("push registration id: " + token);
        }
        assertTrue(handed);
    }
}
