/*
 * Runs one cold start from end to end. The device id already in preferences must survive a second
 * GlobalApplication.onCreate. MainActivity then shows a splash with an animated spinner, which is
 * removed after 11 seconds of looper time. Then come the home header, a HomeFragment loading the
 * host root and five footer labels.
 */
package com.zalnelor.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.header.view.HeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSplashThenHomePageWithHeaderAndFooter() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run the application's onCreate when it created it, so an id
        // exists here; the second onCreate below must keep it and not make a new one.
        String udid = MallSharedPreference.getUDID(app);
        assertFalse(udid.isEmpty());
        app.onCreate();
        assertEquals("the device id is made once and kept", udid, MallSharedPreference.getUDID(app));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splash);
        assertNotNull(splash);
        // A non-null animation shows one was started on the spinner.
        assertNotNull("the splash spinner turns", activity.findViewById(R.id.progress_bar).getAnimation());

        // Advancing the looper clock 11 seconds runs the delayed splash removal; findViewById then
        // returns null, so the view was taken out of the hierarchy, not just hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull("the splash goes", activity.findViewById(R.id.splash));

        HeaderView header = activity.findViewById(R.id.layout_header);
        assertEquals(HeaderView.TypeHeader.HOME, header.getHeaderType());
        assertEquals("Buscar", ((EditText) header.findViewById(R.id.et_search)).getHint().toString());
        // With nothing in the cart the count badge is INVISIBLE.
        assertEquals(View.INVISIBLE, header.findViewById(R.id.tv_cart_count).getVisibility());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertEquals("https://www.storefront.example/",
                shadowOf(activity.<android.webkit.WebView>findViewById(R.id.wv_body)).getLastLoadedUrl());

        // Labels and ids are paired by index, from the first footer tab to the last.
        String[] labels = {"INICIO", "CATEGORÍAS", "BUSCAR", "FAVORITOS", "MI CUENTA"};
        int[] ids = {R.id.tv_footer_home, R.id.tv_footer_category, R.id.tv_footer_search, R.id.tv_footer_wish, R.id.tv_footer_myzone};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
