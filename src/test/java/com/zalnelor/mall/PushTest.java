/*
 * Robolectric tests of incoming pushes, from delivery to the page the app opens. deliver() starts
 * MyGcmListenerService with a push intent. Pushes that show a notification post it under id 10002,
 * and tap() follows that notification through PushDummyActivity to the intent it starts. The main
 * test walks push types 1 to 4 in turn on one running MainActivity and one test server: a page
 * link, an image notification for the main page, a web popup started for a result, and an image
 * popup that plays a sound and vibrates. The other tests cover opted-out and version-filtered
 * pushes, and the dummy activity's routing and flags.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.activity.push.PushDummyActivity;
import com.zalnelor.mall.activity.push.PushPopupImageActivity;
import com.zalnelor.mall.activity.push.PushPopupWebviewActivity;
import com.zalnelor.mall.util.NavigationUtil;
import com.zalnelor.mall.view.webview.GlobalWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 11: push messages, their popups and the way back into the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void forgetServer() {
        // Clears mall.host so a server host set in one test does not reach the next.
        System.clearProperty("mall.host");
    }

    /** A push as the GCM stand-in delivers it. */
    private static void deliver(String type, String version, String pid, String url, String... more) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender").putExtra("AppVersion", version).putExtra("PushType", type)
                .putExtra("PID", pid).putExtra("TargetUrl", url);
        // more holds key/value pairs, so "Title", "Oferta" adds Title=Oferta; an odd count throws
        // at more[i + 1].
        for (int i = 0; i < more.length; i += 2) {
            push.putExtra(more[i], more[i + 1]);
        }
        // startCommand(0, 1) hands the intent over with no flags and start id 1.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
    }

    /** The device's notification sound, which the image popup plays. */
    private void notificationSound() {
        android.net.Uri sound = android.net.Uri.parse("content://media/internal/audio/media/1");
        // Must be set before a type 4 push arrives, so the popup finds a sound to play.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        // Registers the URI with ShadowMediaPlayer as a 300 ms clip with no preparation delay, so
        // the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The tap on the notification: PushDummyActivity, then the intent it starts. */
    private Intent tap() {
        // Needs a notification under 10002, or this throws; the saved intent is what the
        // PendingIntent would send.
        PendingIntent content = shadowOf(notifications).getNotification(10002).contentIntent;
        Intent dummy = shadowOf(content).getSavedIntent();
        assertEquals(PushDummyActivity.class.getName(), dummy.getComponent().getClassName());
        Robolectric.buildActivity(PushDummyActivity.class, dummy).create();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushesOfEachTypeLeadIntoTheApp() throws Exception {
        mallserver.MallServer server = TestHost.server();
        String host = server.url();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();

        // A type 1 push with Badge 3: the count is stored as "3" and a badge broadcast carries 3
        // as an int.
        deliver("1", "1.0.0", "p-1", host + "/wishlist", "Title", "Oferta", "Message", "Hoy", "Badge", "3");
        Notification plain = shadowOf(notifications).getNotification(10002);
        assertEquals("Oferta", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3", MallSharedPreference.getNotiCount(app));
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", -1));

        // newIntent hands the route to the running MainActivity, which opens the target URL.
        main.newIntent(tap());
        TestHost.turnPages(activity);
        assertEquals(host + "/wishlist", shadowOf(web(top(activity))).getLastLoadedUrl());
        // The read report arrives later than the tap, hence the wait; the device record's read
        // list then starts with p-1.
        TestHost.waitFor("the read state", () -> server.device(MallSharedPreference.getUDID(app)) != null);
        assertEquals("p-1", server.device(MallSharedPreference.getUDID(app)).getAsJsonArray("read").get(0).getAsString());

        // AppVersion 0.9.0 is older than the app, so this push is shown, and its ImageUrl is
        // fetched into the big picture.
        deliver("2", "0.9.0", "p-2", host + "/", "Title", "Foto", "Message", "Mira", "ImageUrl", host + "/images/push.png");
        Bitmap picture = shadowOf(notifications).getNotification(10002).extras.getParcelable(NotificationCompat.EXTRA_PICTURE);
        assertEquals("the image fetched from the server", 120, picture.getWidth());
        // Counts reloads of the first pager fragment's web view before the tap, to see the main
        // page reload exactly once.
        int reloads = shadowOf(web(activity.<com.cj.baseframeworks.fragment.BaseFragmentViewPager>findViewById(R.id.container).getFragment(0))).getReloadInvocations();
        main.newIntent(tap());
        TestHost.turnPages(activity);
        assertTrue("the main page goes home", top(activity) instanceof HomeFragment);
        assertEquals(reloads + 1, shadowOf(web(top(activity))).getReloadInvocations());

        // The route for this type carries extra_push_type 2, and MainActivity answers it with a
        // popup started for result code 5000.
        deliver("3", "1.0.0", "p-3", host + "/event/popup", "Title", "Evento", "Message", "Ven");
        Intent popupRoute = tap();
        assertEquals(2, popupRoute.getIntExtra("extra_push_type", 0));
        main.newIntent(popupRoute);
        ShadowActivity.IntentForResult popup = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PushPopupWebviewActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(5000, popup.requestCode);
        PushPopupWebviewActivity popupActivity = Robolectric.buildActivity(PushPopupWebviewActivity.class, popup.intent).setup().get();
        GlobalWebView popupPage = popupActivity.findViewById(R.id.wv_body);
        assertEquals(host + "/event/popup", shadowOf(popupPage).getLastLoadedUrl());
        // Once the popup page has loaded, a move to another URL is taken over: the popup finishes
        // and passes that URL back.
        TestHost.load(popupPage, host + "/event/popup");
        assertTrue(popupPage.getCJWOWWebViewClient().shouldOverrideUrlLoading(popupPage, host + "/event/prize"));
        assertTrue(popupActivity.isFinishing());
        // The popup's result code and data go back to MainActivity, which opens the new URL as a
        // sub page.
        shadowOf(activity).receiveResult(popup.intent, shadowOf(popupActivity).getResultCode(), shadowOf(popupActivity).getResultIntent());
        TestHost.turnPages(activity);
        assertTrue(top(activity) instanceof SubFragment);
        assertEquals(host + "/event/prize", shadowOf(web(top(activity))).getLastLoadedUrl());

        notificationSound();
        // Type 4 needs no tap, because the service starts the image popup at once.
        deliver("4", "1.0.0", "p-4", host + "/sale", "ImageUrl", host + "/images/push.png", "Badge", "5");
        Intent imagePopup = shadowOf(app).getNextStartedActivity();
        assertEquals(PushPopupImageActivity.class.getName(), imagePopup.getComponent().getClassName());
        PushPopupImageActivity image = Robolectric.buildActivity(PushPopupImageActivity.class, imagePopup).setup().get();
        assertEquals("the fetched image", 120, ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) image.findViewById(R.id.niv_image)).getDrawable()).getBitmap().getWidth());
        // On arrival the popup vibrates for 500 ms.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Tapping the image opens MainActivity with the push's target URL.
        image.findViewById(R.id.niv_image).performClick();
        Intent toPage = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals(host + "/sale", toPage.getStringExtra("extra_push_target_url"));

        BaseApplication.finishActivities();
        assertTrue("the push popup closes the app's activities, MainActivity too", activity.isFinishing());
    }

    @Test
    public void imagePopupWithNoPageGoesToTheOpenMainScreen() {
        // Starts with no activity open, so the first popup finds no MainActivity.
        BaseApplication.finishActivities();
        notificationSound();
        Intent popup = new Intent(app, PushPopupImageActivity.class).putExtra("extra_push_type", 4).putExtra("extra_push_pid", "p-4");
        // This popup is built and finished at once; the one that matters is the next, built after
        // MainActivity is running.
        Robolectric.buildActivity(PushPopupImageActivity.class, popup).setup().get().finish();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no target URL and MainActivity open, the tap brings MainActivity forward with the
        // pid but without a push type.
        Robolectric.buildActivity(PushPopupImageActivity.class, popup).setup().get().findViewById(R.id.niv_image).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse("MainActivity is open behind a closing popup", main.hasExtra("extra_push_type"));
        assertEquals("p-4", main.getStringExtra("extra_push_pid"));
    }

    @Test
    public void optedOutOrNewerVersionPushesAreDropped() {
        MallSharedPreference.setReceiveNotification(app, false);
        // With notifications turned off nothing is shown and the badge count is not touched.
        deliver("1", "1.0.0", "p-1", "", "Title", "t", "Badge", "9");
        assertNull(shadowOf(notifications).getNotification(10002));
        assertEquals("not even the badge", "0", MallSharedPreference.getNotiCount(app));

        MallSharedPreference.setReceiveNotification(app, true);
        // Versions above the app's 1.0.0 are dropped, as are "1.0", "x.0.0" and an empty version.
        for (String version : new String[] {"1.0.1", "1.1.0", "2.0.0", "1.0", "x.0.0", ""}) {
            deliver("1", version, "p-1", "", "Title", "t", "Badge", "9");
            assertNull(version, shadowOf(notifications).getNotification(10002));
        }
        // Equal and lower versions pass; the title is set to the version, so each check sees the
        // notification this push just posted.
        for (String version : new String[] {"1.0.0", "0.9.9", "0.10.0"}) {
            deliver("1", version, "p-1", "", "Title", version, "Badge", "9");
            assertEquals(version, shadowOf(notifications).getNotification(10002).extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void dummyActivityRoutesToThePageOrToTheMainScreen() {
        // With a URL, the dummy activity passes the type, URL and pid on, in a new task that
        // clears and reuses the top.
        Robolectric.buildActivity(PushDummyActivity.class, new Intent()
                .putExtra("extra_push_type", 1).putExtra("extra_push_pid", "p-9").putExtra("extra_push_target_url", "https://www.storefront.example/sale")).create();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(1, page.getIntExtra("extra_push_type", 0));
        assertEquals("https://www.storefront.example/sale", page.getStringExtra("extra_push_target_url"));
        assertEquals("p-9", page.getStringExtra("extra_push_pid"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking keeps only the three flags under test, so other flags the route may set do not
        // matter.
        assertEquals(flags, page.getFlags() & flags);

        // Without a URL the route falls back to MainActivity, keeping the pid but dropping the
        // type.
        Robolectric.buildActivity(PushDummyActivity.class, new Intent()
                .putExtra("extra_push_type", 1).putExtra("extra_push_pid", "p-9")).create();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse("no url, no type: the main screen", main.hasExtra("extra_push_type"));
        assertFalse(main.hasExtra("extra_webview_url"));
        assertEquals("p-9", main.getStringExtra("extra_push_pid"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // Started from an activity with a null pid, the route has no pid extra and no new-task
        // flag.
        NavigationUtil.moveToCJWOWMainWebViewActivity(host, null, "https://www.storefront.example/faq");
        Intent fromActivity = shadowOf(host).getNextStartedActivity();
        assertFalse(fromActivity.hasExtra("extra_push_pid"));
        assertEquals("https://www.storefront.example/faq", fromActivity.getStringExtra("extra_webview_url"));
        assertEquals("an activity starts it in its own task", 0, fromActivity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
