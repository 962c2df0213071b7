/*
 * Drives MainActivity's start-up network calls against a MallServer started through TestHost. The
 * tests check what preferences and views hold afterward: cart count, notification setting, guide
 * search data, category menu, the device record with its cid, and the update dialogs. They also
 * check that an unreachable host leaves the app running, how versions are compared and an AES
 * round trip. The server address travels in the mall.host system property. TestHost.waitFor idles
 * the main looper, where Volley delivers the answers.
 */
package com.zalnelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.network.VolleySingleton;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.CommonUtil;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.zalnelor.mall.activity.MainActivity;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

/** Job 2: the start-up calls against the server stand-in, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartupCallsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        // Clearing the property stops a test that sets no host from reaching a server an earlier
        // test pointed the app at.
        System.clearProperty("mall.host");
    }

    @Test
    public void startUpCallsStoreWhatTheServerAnswers() throws Exception {
        // TestHost starts this server on its first call and reuses it for later calls in the same
        // JVM.
        MallServer server = TestHost.server();
        String udid = MallSharedPreference.getUDID(app);
        // this device turned push alerts off earlier, and its mall session holds 3 items
        TestHost.post("/mobileapp/devices/alert", "p=" + URLEncoder.encode(
                AES256Util.AES_Encode("{\"deviceid\":\"" + udid + "\",\"os\":\"android\",\"alert\":\"0\"}"), "UTF-8"), null);
        // Puts 3 items in session s-1; the same frontend cookie is then set in CookieManager so
        // the app's cart call carries that session and gets 3 back.
        TestHost.post("/checkout/cart/add", "qty=3", "frontend=s-1");
        CookieManager.getInstance().setCookie(server.url(), "frontend=s-1");
        // The login flag and cid are stored before launch, so the start-up device call sends c-77,
        // as the check further down expects.
        MallSharedPreference.setIsLogin(app, true);
        MallSharedPreference.setAppCid(app, "c-77");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The calls finish in any order, so all four results are awaited together; the category
        // menu is awaited on its own.
        TestHost.waitFor("the start-up answers", () -> "3".equals(MallSharedPreference.getCartCount(app))
                && !MallSharedPreference.getReceiveNotification(app)
                && !MallSharedPreference.getGuideSearchData(app).isEmpty()
                && server.device(udid).has("cid"));
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());

        // The stored menu is parsed back with Gson: four items in the first category, and no
        // channels, which are left out when storing.
        MenuCategoryData menu = new Gson().fromJson(MallSharedPreference.getCategoryData(app), MenuCategoryData.class);
        assertEquals(4, menu.categories.get(0).items.size());
        assertNull("channels are not stored", menu.channels);
        assertEquals("categorias", URLManager.rootCategoryKey());
        TextView badge = activity.findViewById(R.id.layout_header).findViewById(R.id.tv_cart_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertEquals("c-77", server.device(udid).get("cid").getAsString());

        // The app is 1.0.0 and the server offers 1.1.0, so the optional update dialog shows and
        // the offered version is saved.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertTrue(shadowOf(update).getMessage().toString().contains("1.1.0"));
        assertEquals("1.1.0", MallSharedPreference.getOptionalUpdateVersion(app));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run; the positive button opens the store page
        // for the package and finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zalnelor.mall", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndOptionalOneIsOfferedOncePerVersion() throws Exception {
        // Copies the shipped data but sets appinfo.json's minimum to 2.0.0, above the app's 1.0.0,
        // so the update is forced: the dialog cannot be cancelled and has no negative button.
        MallServer forced = TestHost.serverWith("appinfo.json", "{\"appMinVersion\":\"2.0.0\",\"appVersion\":\"2.1.0\"}");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            TestHost.waitFor("the forced update", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0.0"));
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails;
            // TestHost.server() below points mall.host back at the shared server.
            forced.stop();
        }

        // Clears the latest dialog so the null check below sees only dialogs from the second
        // launch.
        ShadowAlertDialog.reset();
        TestHost.server();
        // 1.1.0 is recorded as already offered, so once the app info arrives no dialog shows.
        MallSharedPreference.setOptionalUpdateVersion(app, "1.1.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the app info makes sure the version check has had its chance before
        // asserting no dialog.
        TestHost.waitFor("the app info", () -> !MallSharedPreference.getAppVersionData(app).isEmpty());
        assertNull("1.1.0 was offered before", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anUnreachableServerLeavesTheAppRunning() throws Exception {
        // Connections to port 1 on the loopback address are refused, so every call ends in an
        // error.
        System.setProperty("mall.host", "http://127.0.0.1:1");
        final int[] finished = {0};
        // The listener counts every finished request, failed ones included.
        VolleySingleton.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished[0]++;
            }
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the services the activity started, which Robolectric does not run by itself; their
        // calls count toward the six.
        TestHost.runStartedServices();
        TestHost.waitFor("the six calls' errors", () -> finished[0] >= 6);
        assertFalse(activity.isFinishing());
        // After the failures, the GCM token is not marked as sent and the cart count is still "0".
        assertFalse(MallSharedPreference.getSendGCMTokenSuccess(app));
        assertEquals("0", MallSharedPreference.getCartCount(app));
    }

    @Test
    public void updateVersionComparesMajorMinorAndPatch() {
        // the app is 1.0.0
        assertTrue(CommonUtil.isUpdateVersion(app, "1.0.1"));
        // Any higher major, minor or patch part counts as an update; an equal or lower version
        // does not.
        assertTrue(CommonUtil.isUpdateVersion(app, "1.1.0"));
        assertTrue(CommonUtil.isUpdateVersion(app, "2.0.0"));
        assertFalse(CommonUtil.isUpdateVersion(app, "1.0.0"));
        assertFalse(CommonUtil.isUpdateVersion(app, "0.9.9"));
        // A version needs exactly three numeric parts: two parts, a non-number or an empty string
        // give false, even where the version would be higher.
        assertFalse("two parts", CommonUtil.isUpdateVersion(app, "2.0"));
        assertFalse("not a number", CommonUtil.isUpdateVersion(app, "1.x.0"));
        assertFalse(CommonUtil.isUpdateVersion(app, ""));
    }

    @Test
    public void aesRoundTripsUnicodeAndRefusesWhatItDidNotEncode() throws Exception {
        // The ñ characters check that non-ASCII text survives encoding and decoding.
        String text = "{\"deviceid\":\"d-1\",\"name\":\"Peña ñandú\"}";
        String encoded = AES256Util.AES_Encode(text);
        // The encoded form must not show the plain text.
        assertFalse(encoded.contains("deviceid"));
        assertEquals(text, AES256Util.AES_Decode(encoded));
        try {
            // Text that AES_Encode did not produce must throw; any Exception passes.
            AES256Util.AES_Decode("bm90IGFuIEFFUyB0ZXh0");
            throw new AssertionError("decoded a text that is not AES");
        } catch (Exception expected) {
            // javax.crypto refuses the padding
        }
    }
}
