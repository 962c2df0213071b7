/*
 * Drives MainActivity through messages that pages post to the app, then checks
 * MallSharedPreference, the header and footer badges and titles, the page stack and started
 * intents. The tests cover counts, points, login and logout, and layers that lock or move the
 * bars. They also cover outside links and app schemes, titles from page messages, and the store
 * switch that changes language. Tests that need server replies start TestHost.server and wait
 * until the category menu is stored.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.follow;
import static com.zalnelor.mall.TestHost.open;
import static com.zalnelor.mall.TestHost.postMessage;
import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.util.AES256Util;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.view.HeaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;

/** Job 7 (with the layer states of job 15): the page-to-app bridge. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The host the app loads pages from by default; DialogsTest's footer test sees its wish list
     * page load under it.
     */
    private static final String HOST = "https://www.storefront.example";
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void forgetServer() {
        // Clearing mall.host after each test keeps a server address set in one test from reaching
        // the next.
        System.clearProperty("mall.host");
    }

    /**
     * Reads a text view in the given page's own header, because each page fragment has its own
     * header.
     */
    private static String text(BaseFragment page, int id) {
        return ((TextView) page.getView().findViewById(R.id.layout_header).findViewById(id)).getText().toString();
    }

    @Test
    public void countsPointsLoginAndLogoutReachTheStoreAndTheBadges() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment home = top(activity);

        postMessage(home, "{\"method\":\"cartCount\",\"count\":\"5\"}");
        assertEquals("5", MallSharedPreference.getCartCount(app));
        assertEquals("5", text(home, R.id.tv_cart_count));

        BaseFragment zone = open(activity, HOST + "/customer/account");
        postMessage(zone, "{\"method\":\"notiCount\",\"count\":\"7\"}");
        assertEquals("7", MallSharedPreference.getNotiCount(app));
        assertEquals("7", text(zone, R.id.tv_noti_count));

        postMessage(zone, "{\"method\":\"pointAmount\",\"point\":\"1200\"}");
        assertEquals(1200, MallSharedPreference.getPoint(app));
        // A point value that is not a number stores 0; the earlier 1200 is not kept.
        postMessage(zone, "{\"method\":\"pointAmount\",\"point\":\"many\"}");
        assertEquals(0, MallSharedPreference.getPoint(app));

        // The info is encrypted the way the server sends it, then URL-encoded in the message. The
        // stored user info equals the encrypted text, while the cart count and uid come from its
        // decrypted JSON.
        String info = AES256Util.AES_Encode("{\"cartCount\":\"2\",\"uid\":\"u-9\"}");
        postMessage(zone, "{\"method\":\"loginSuccess\",\"info\":\"" + URLEncoder.encode(info, "UTF-8") + "\"}");
        assertTrue(MallSharedPreference.getIsLogin(app));
        assertEquals(info, MallSharedPreference.getUserInfo(app));
        assertEquals("2", MallSharedPreference.getCartCount(app));
        assertEquals("u-9", MallSharedPreference.getAppCid(app));

        // Logout clears the login flag, user info and cart count. After the pages turn, the pager
        // is back to the home page alone.
        postMessage(zone, "{\"method\":\"logout\"}");
        assertFalse(MallSharedPreference.getIsLogin(app));
        assertEquals("0", MallSharedPreference.getCartCount(app));
        assertEquals("", MallSharedPreference.getUserInfo(app));
        TestHost.turnPages(activity);
        assertSame("logout goes home", home, top(activity));
        assertEquals(1, ((BaseFragmentViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());
    }

    @Test
    public void layersFixOrDisableTheHeaderAndFooterUntilTheyClose() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FooterView footer = activity.findViewById(R.id.layout_footer);
        BaseFragment page = open(activity, HOST + "/event/summer");
        HeaderView header = page.getView().findViewById(R.id.layout_header);

        // State 1 marks a layer open on the page and disables the header and footer until it
        // closes.
        postMessage(page, "{\"method\":\"eventLayer\",\"state\":\"1\",\"callback\":\"closeLayer\"}");
        assertTrue(page.isShowingLayer());
        assertFalse(header.isEnabled());
        assertFalse(footer.isEnabled());
        activity.findViewById(R.id.rl_footer_wish).performClick();
        TestHost.turnPages(activity);
        assertSame("a dimmed footer takes no clicks", page, top(activity));

        // Back runs the layer's callback as a javascript: URL, turns the bars back on and keeps
        // the same page on top.
        activity.onBackPressed();
        assertFalse("back closes the layer first", page.isShowingLayer());
        assertEquals("javascript:closeLayer();", shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(header.isEnabled());
        assertTrue(footer.isEnabled());
        assertSame(page, top(activity));

        // A popup layer fixes the footer instead; after 200 ms of animation the footer has moved
        // down and the header has not moved down.
        postMessage(page, "{\"method\":\"eventPopupLayer\",\"state\":\"1\",\"callback\":\"closePopup(1)\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(footer.getFixedFooter());
        assertTrue(footer.getTranslationY() > 0);
        assertTrue(header.getTranslationY() <= 0);

        postMessage(page, "{\"method\":\"eventPopupLayer\",\"state\":\"0\",\"callback\":\"\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(page.isShowingLayer());
        assertFalse(footer.getFixedFooter());
        assertEquals(0f, footer.getTranslationY(), 0.01f);
        assertEquals(0f, header.getTranslationY(), 0.01f);
    }

    @Test
    public void titlesListsAndOutsideLinksGoWhereThePageSays() throws Exception {
        // Starting the test server provides page and menu replies; its URL stands in for the
        // default host in this test.
        String host = TestHost.server().url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());
        BaseFragment home = top(activity);

        postMessage(home, "{\"method\":\"externalOpen\",\"url\":\"https://www.example.org/terms\"}");
        assertEquals("https://www.example.org/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so the
        // market link starts nothing; it is turned off again right after.
        shadowOf(activity.getApplication()).checkActivities(true);
        postMessage(home, "{\"method\":\"externalOpen\",\"url\":\"market://details?id=org.example\"}");
        assertNull("with no viewer the link is dropped", shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);

        // follow is expected to return true for app and phone schemes; each starts a chooser whose
        // EXTRA_INTENT holds the real target.
        assertTrue(follow(home, "whatsapp://send?text=hola"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("without WhatsApp, its store page", "https://play.google.com/store/apps/details?id=com.whatsapp", store.getDataString());
        assertTrue(follow(home, "tel:5550100"));
        assertEquals("tel:5550100", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        BaseFragment detail = open(activity, host + "/vestido-floral.html");
        TestHost.load(detail, host + "/vestido-floral.html");
        // The title arrives URL-encoded and is shown decoded and upper-cased: Vestido%20floral
        // becomes VESTIDO FLORAL.
        postMessage(detail, "{\"method\":\"detailPage\",\"title\":\"Vestido%20floral\"}");
        assertEquals("VESTIDO FLORAL", text(detail, R.id.tv_title));

        BaseFragment category = open(activity, host + "/categorias/moda.html");
        // listSelected gives a category id and the title shows its main category: id 32 shows
        // TECNOLOGÍA, id 20 shows HOGAR.
        postMessage(category, "{\"method\":\"listSelected\",\"id\":\"32\"}");
        assertEquals("a sub-category shows its main category", "TECNOLOGÍA", text(category, R.id.tv_title));
        postMessage(category, "{\"method\":\"listSelected\",\"id\":\"20\"}");
        assertEquals("HOGAR", text(category, R.id.tv_title));
    }

    @Test
    public void storeParameterSwitchesTextsTitlesAndFooterLabels() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());
        BaseFragment home = top(activity);
        TextView footerHome = activity.findViewById(R.id.tv_footer_home);
        EditText search = home.getView().findViewById(R.id.layout_header).findViewById(R.id.et_search);
        assertEquals("INICIO", footerHome.getText().toString());
        // Two pages are loaded before the switch: a category page whose title the cache knows, and
        // one it does not.
        BaseFragment category = open(activity, host + "/categorias/moda/mujer.html");
        TestHost.load(category, host + "/categorias/moda/mujer.html");
        BaseFragment untitled = open(activity, host + "/ayuda/garantias");
        TestHost.load(untitled, host + "/ayuda/garantias");
        assertEquals("MODA", text(category, R.id.tv_title));
        String shown = text(untitled, R.id.tv_title);

        // ___store=en switches to English: footer labels, search hint and cached titles change,
        // and en is stored.
        follow(untitled, host + "/?___store=en");
        assertEquals("pages with no cached title keep theirs", "MODA", text(category, R.id.tv_title));
        assertEquals(shown, text(untitled, R.id.tv_title));
        assertEquals("HOME", footerHome.getText().toString());
        assertEquals("MY ZONE", ((TextView) activity.findViewById(R.id.tv_footer_myzone)).getText().toString());
        assertEquals("Search", search.getHint().toString());
        assertEquals("WISH LIST", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("en", MallSharedPreference.getLocale(app));

        // ___store=default brings Spanish back and stores es, even though this link uses the
        // default host, not the test server's.
        follow(home, HOST + "/?___store=default");
        assertEquals("INICIO", footerHome.getText().toString());
        assertEquals("Buscar", search.getHint().toString());
        assertEquals("LISTA DE DESEOS", TitleCacheManager.instance().getTitle("/wishlist"));
        assertEquals("es", MallSharedPreference.getLocale(app));
        assertNotNull(activity);
    }
}
