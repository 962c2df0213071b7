/*
 * Robolectric tests of how MainActivity routes URLs between the home page, sub pages, the login
 * dialog and outside apps, and of the helpers behind that choice. follow() returns true when a
 * link leaves the current page and false when it loads in place, and top() gives the fragment on
 * top. Tests that need category data take their host from TestHost.server() and wait for the
 * category menu before opening pages, because header titles and the category picker come from that
 * data. The other tests use a fixed host and need no server.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.follow;
import static com.zalnelor.mall.TestHost.open;
import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.HomeFragment;
import com.cj.baseframeworks.fragment.SelectLayerFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.util.WebUtil;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.view.HeaderView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Jobs 5 and 6: home page links and sub pages, and the routing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Fixed host for the tests that run without the test server.
     */
    private static final String HOST = "https://www.storefront.example";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clears the mall.host property after each test, so a server host from one test does not carry
     * into the next.
     */
    @After
    public void forgetServer() {
        System.clearProperty("mall.host");
    }

    /**
     * setup() takes the activity through create, start and resume, so the home fragment is
     * attached before any link is followed.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static HeaderView header(BaseFragment page) {
        return page.getView().findViewById(R.id.layout_header);
    }

    @Test
    public void homeLinksOpenLoginLoadInPlaceOpenSubPagesOrGoOutside() {
        MainActivity activity = start();
        BaseFragment home = top(activity);

        // The login link does not load on home; it opens the login dialog, whose body web view
        // loads the same URL.
        assertTrue(follow(home, HOST + "/customer/account/login"));
        LoginDialog login = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
        assertEquals(HOST + "/customer/account/login", shadowOf((android.webkit.WebView) login.getView().findViewById(R.id.wv_body)).getLastLoadedUrl());
        login.dismiss();

        // A query string does not stop the base URL from counting as the main page.
        assertFalse("the main page loads in place", follow(home, HOST + "/?utm_source=app"));
        assertSame(home, top(activity));

        // Another page on the host opens a new SubFragment on top, which loads the link.
        assertTrue(follow(home, HOST + "/wishlist"));
        assertTrue(top(activity) instanceof SubFragment);
        assertEquals(HOST + "/wishlist", shadowOf(web(top(activity))).getLastLoadedUrl());

        // A link to another host leaves the app through an ACTION_VIEW intent that carries the
        // URL.
        assertTrue(follow(home, "https://www.example.org/news"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.org/news", outside.getDataString());

        BaseFragment shown = top(activity);
        // From here a start that no activity can handle fails as it would on a device, so this
        // link finds no viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The host appears only in the query; the link is judged by its own host and stays
        // foreign.
        assertTrue(follow(home, "https://www.example.org/?from=" + HOST + "/wishlist"));
        assertSame("a foreign link naming the host stays outside, and with no viewer it is dropped", shown, top(activity));
    }

    @Test
    public void subPageHeaderFollowsTheUrl() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = start();
        // The SELECT header and its main-category title depend on the category data, hence the
        // wait.
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());
        FooterView footer = activity.findViewById(R.id.layout_footer);

        // A foreign page gets no header, search results get the search header and the account page
        // gets the account header.
        assertEquals(HeaderView.TypeHeader.NONE, header(open(activity, "https://www.example.org/page")).getHeaderType());
        assertEquals(HeaderView.TypeHeader.SEARCH_RESULT, header(open(activity, host + "/catalogsearch/result?q=tenis")).getHeaderType());
        assertEquals(HeaderView.TypeHeader.MYZONE, header(open(activity, host + "/customer/account")).getHeaderType());
        assertFalse(footer.getFixedFooter());

        HeaderView onair = header(open(activity, host + "/onair"));
        assertEquals(HeaderView.TypeHeader.NONE, onair.getHeaderType());

        // mujer sits under moda in the category data, so the header shows the main category's name
        // in upper case.
        HeaderView category = header(open(activity, host + "/categorias/moda/mujer.html"));
        assertEquals(HeaderView.TypeHeader.SELECT, category.getHeaderType());
        assertEquals("a sub-category shows its main category", "MODA",
                ((TextView) category.findViewById(R.id.tv_title)).getText().toString());

        // A page ending in .html outside /categorias/ is treated as a product page: it has no
        // header and the footer is fixed.
        BaseFragment product = open(activity, host + "/vestido-floral.html");
        assertEquals(HeaderView.TypeHeader.NONE, header(product).getHeaderType());
        assertTrue("product detail hides the footer", footer.getFixedFooter());
        BaseFragment detail = open(activity, host + "/catalog/product/view/id/101");
        TestHost.load(detail, host + "/catalog/product/view/id/101");
        assertTrue(footer.getFixedFooter());
    }

    @Test
    public void subPageLinksStayInPlaceOrOpenPagesLoginAndHome() {
        MainActivity activity = start();
        BaseFragment zone = open(activity, HOST + "/customer/account");

        // A trailing slash does not make it a different path, so the link loads in place.
        assertFalse("the same path stays", follow(zone, HOST + "/customer/account/"));
        assertFalse("category pages stay", follow(zone, HOST + "/categorias/hogar.html"));
        assertFalse("no path stays", follow(zone, "https://www.example.org"));
        assertSame(zone, top(activity));

        // onPageStarted records the URL being loaded, so following that same URL next counts as a
        // redirect under way and stays.
        TestHost.web(zone).getCJWOWWebViewClient().onPageStarted(web(zone), HOST + "/customer/account/edit", null);
        assertFalse("a started redirect stays", follow(zone, HOST + "/customer/account/edit"));

        // Logout goes through the login dialog, which loads the logout URL itself.
        assertTrue(follow(zone, HOST + "/customer/account/logout"));
        LoginDialog login = (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
        assertEquals(HOST + "/customer/account/logout", shadowOf((android.webkit.WebView) login.getView().findViewById(R.id.wv_body)).getLastLoadedUrl());
        login.dismiss();

        // The cart opens as a new page, and from the cart the checkout steps load in place.
        assertTrue(follow(zone, HOST + "/checkout/cart"));
        BaseFragment cart = top(activity);
        assertNotSame(zone, cart);
        assertFalse("checkout steps stay", follow(cart, HOST + "/checkout/onepage"));
        assertSame(cart, top(activity));

        // Following the main page URL pops back to the home fragment instead of stacking a new
        // page.
        assertTrue(follow(cart, HOST + "/"));
        assertTrue("the main page goes back home", top(activity) instanceof HomeFragment);
    }

    @Test
    public void titlesAreCachedByPathAndHeaderButtonsNavigate() throws Exception {
        String host = TestHost.server().url();
        MainActivity activity = start();
        TestHost.waitFor("the category menu", () -> !MallSharedPreference.getCategoryData(app).isEmpty());

        BaseFragment page = open(activity, host + "/sale/summer");
        // The page is loaded first, so the header message that follows applies to it.
        TestHost.load(page, host + "/sale/summer");
        // The title arrives URL-encoded: the header shows it decoded and upper-cased, while the
        // cache keeps the decoded text under the path /sale/summer.
        TestHost.postMessage(page, "{\"method\":\"headerTitle\",\"title\":\"Ofertas%20de%20verano\"}");
        TextView title = header(page).findViewById(R.id.tv_title);
        assertEquals("OFERTAS DE VERANO", title.getText().toString());
        assertEquals("Ofertas de verano", TitleCacheManager.instance().getTitle("/sale/summer"));

        // The query is not part of the cache key, so when this page starts loading it takes the
        // cached title.
        BaseFragment again = open(activity, host + "/sale/summer?page=2");
        web(again).getCJWOWWebViewClient().onPageStarted(web(again), host + "/sale/summer?page=2", null);
        assertEquals("OFERTAS DE VERANO", ((TextView) header(again).findViewById(R.id.tv_title)).getText().toString());

        // turnPages is called after each header button, before the stack is checked.
        header(again).findViewById(R.id.ib_prev).performClick();
        TestHost.turnPages(activity);
        assertSame("back", page, top(activity));

        header(page).findViewById(R.id.ib_cart).performClick();
        TestHost.turnPages(activity);
        assertEquals(host + "/checkout/cart", shadowOf(web(top(activity))).getLastLoadedUrl());

        BaseFragment result = open(activity, host + "/catalogsearch/result?q=tenis");
        // On a search result page the search button opens the search dialog, which is found by its
        // tag.
        header(result).findViewById(R.id.ib_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("search_dialog") instanceof SearchDialog);
        ((SearchDialog) activity.getSupportFragmentManager().findFragmentByTag("search_dialog")).dismiss();

        BaseFragment zone = open(activity, host + "/customer/account");
        header(zone).findViewById(R.id.ib_noti).performClick();
        TestHost.turnPages(activity);
        assertEquals(host + "/extcustomer/index/notificationview", shadowOf(web(top(activity))).getLastLoadedUrl());
        header(zone).findViewById(R.id.ib_setting).performClick();
        TestHost.turnPages(activity);
        assertEquals(host + "/extcustomer/index/setting", shadowOf(web(top(activity))).getLastLoadedUrl());

        BaseFragment category = open(activity, host + "/categorias/moda.html");
        // Tapping a category header's title opens the picker in layout_layer, which here has four
        // rows.
        header(category).findViewById(R.id.layout_header_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectLayerFragment picker = (SelectLayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_layer);
        ListView list = picker.getListView();
        assertEquals(4, list.getAdapter().getCount());
        // Picking row 2 loads that category into the same fragment and sets the header title to
        // its name, upper-cased.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host + "/categorias/tecnologia.html", shadowOf(web(category)).getLastLoadedUrl());
        assertEquals("TECNOLOGÍA", ((TextView) header(category).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void showFragmentIgnoresTheSameUrlWithinHalfASecond() {
        MainActivity activity = start();
        SubFragment first = new SubFragment();
        Bundle args = new Bundle();
        args.putString("url", HOST + "/wishlist");
        first.setArguments(args);
        assertSame(first, activity.showFragment(first));

        SubFragment repeat = new SubFragment();
        repeat.setArguments(new Bundle(args));
        // A second fragment for the same URL at the same clock time is refused, and showFragment
        // returns null.
        assertNull(activity.showFragment(repeat));

        // After 500 ms the same URL is accepted again, so a gap of exactly half a second is
        // enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSame(repeat, activity.showFragment(repeat));
    }

    @Test
    public void mainPageIsTheBaseUrlWithOrWithoutQueryOrTheCmsHome() {
        // The base URL counts as the main page with the path / (a query is allowed),
        // /cms/index/view or //index.php; another path or another host does not.
        assertTrue(WebUtil.isMainPage(app, HOST + "/"));
        assertTrue(WebUtil.isMainPage(app, HOST + "/?utm_source=app"));
        assertTrue(WebUtil.isMainPage(app, HOST + "/cms/index/view"));
        assertTrue(WebUtil.isMainPage(app, HOST + "//index.php"));
        assertFalse(WebUtil.isMainPage(app, HOST + "/wishlist"));
        assertFalse(WebUtil.isMainPage(app, "https://www.example.org/"));
    }
}
