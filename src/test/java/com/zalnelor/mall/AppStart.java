/*
 * Starts the whole app under Robolectric and lets its start-up calls, services and delayed tasks
 * run. It then prints the header, footer, loaded page, server, stored preferences, splash state
 * and any open dialog, and draws the window into a PNG. The screen is read only after the looper
 * has been idled past the start-up delays.
 */
package com.zalnelor.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Android's way under Robolectric. GlobalApplication comes up from the manifest, then
 * the manifest's launcher activity; what the main screen shows is printed, and a picture of it is
 * saved as target/main-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launch intent, not a fixed class, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // let the start-up calls answer, and run the services the app starts, then the splash go
        for (int i = 0; i < 50; i++) {
            // Repeating both calls lets a service started in one round have its replies settled in
            // a later round.
            TestHost.settle(100);
            TestHost.runStartedServices();
        }
        // Moves the main looper eleven seconds ahead in virtual time, so delayed tasks posted at
        // start-up, such as the splash change, have run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));

        System.out.println("== " + app.getClass().getSimpleName() + " > " + activity.getClass().getSimpleName());
        View header = activity.findViewById(R.id.layout_header);
        EditText search = header.findViewById(R.id.et_search);
        TextView cart = header.findViewById(R.id.tv_cart_count);
        // The cart badge text is printed only while the badge is visible; otherwise "(none)" is
        // printed.
        System.out.println("header      : logo, search box \"" + search.getHint() + "\", cart badge "
                + (cart.getVisibility() == View.VISIBLE ? cart.getText() : "(none)"));
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.tv_footer_home, R.id.tv_footer_category, R.id.tv_footer_search, R.id.tv_footer_wish, R.id.tv_footer_myzone}) {
            labels.append(" [").append(((TextView) activity.findViewById(id)).getText()).append(']');
        }
        System.out.println("footer      :" + labels);
        WebView page = activity.findViewById(R.id.wv_body);
        System.out.println("home page   : " + shadowOf(page).getLastLoadedUrl());
        System.out.println("server      : " + com.cj.baseframeworks.manager.URLManager.getHost(app));
        // Each stored value is reduced to yes/no, on/off or the raw count, showing which start-up
        // calls saved data.
        System.out.println("stored      : category menu " + (MallSharedPreference.getCategoryData(app).isEmpty() ? "no" : "yes")
                + ", guide search " + (MallSharedPreference.getGuideSearchData(app).isEmpty() ? "no" : "yes")
                + ", cart count " + MallSharedPreference.getCartCount(app)
                + ", push alerts " + (MallSharedPreference.getReceiveNotification(app) ? "on" : "off")
                + ", push token sent " + (MallSharedPreference.getSendGCMTokenSuccess(app) ? "yes" : "no"));
        // findViewById returns null once the splash view has left the hierarchy.
        System.out.println("splash      : " + (activity.findViewById(R.id.splash) == null ? "gone" : "showing"));
        // Only the latest dialog is checked, and only while it is showing; android.R.id.message is
        // the message view of a standard alert dialog.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            System.out.println("dialog      : " + (message != null ? message.getText() : "shown"));
        }

        View root = ((ViewGroup) activity.getWindow().getDecorView());
        // The decor view was laid out during setup, so its size gives the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect; FileOutputStream throws if
            // the target directory is missing.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture     : " + png.getAbsolutePath());
    }
}
