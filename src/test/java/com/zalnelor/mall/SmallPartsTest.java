/*
 * Checks smaller framework pieces under Robolectric, building a fresh MainActivity wherever a test
 * needs a live window. The pieces are the two-press back handler, cookie lookup in the WebView
 * cookie store, badge-reset broadcasts, the debug-only server mode, the decor-view loading
 * spinner, link handling on search result pages, and the header's more menu. Link following, pager
 * turns and web view access go through TestHost. CJOGLog._DEBUG_MODE is a static flag, so the test
 * that sets it restores it in a finally block.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.follow;
import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ProgressBar;

import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.SearchResultFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.BackPressCloseHandler;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderMoreView;
import com.zalnelor.mall.view.header.view.HeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the smaller public parts, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    /**
     * Host the app's URLs resolve to outside debug mode, as the check on URLManager.getHost below
     * shows; cookies set for it are the ones BaseApplication reads back.
     */
    private static final String HOST = "https://www.storefront.example";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // The activity is fully set up so that isFinishing reflects the finish() the handler
        // calls.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BackPressCloseHandler back = new BackPressCloseHandler(activity);
        // The first press only shows the app_end toast and leaves the activity running.
        back.onBackPressed();
        assertEquals(app.getString(R.string.app_end), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No looper time passes between the two presses, so this second press falls inside the
        // window and finishes the activity.
        back.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cookieValuesAreReadFromTheHostsCookies() {
        // With no cookies at all, an absent name yields a single space, not an empty string; a
        // cookie stored with an empty value yields "" instead, as the coupon check shows.
        assertEquals("no cookies", " ", BaseApplication.getCookiesValue("isCustomerLogin"));
        // isCustomerLoginTime begins with the name isCustomerLogin, so getting "1" and not "5"
        // below shows the lookup matches whole names, not prefixes.
        CookieManager.getInstance().setCookie(HOST, "isCustomerLoginTime=5");
        CookieManager.getInstance().setCookie(HOST, "frontend=abc");
        CookieManager.getInstance().setCookie(HOST, "isCustomerLogin=1");
        CookieManager.getInstance().setCookie(HOST, "coupon=");
        assertEquals("1", BaseApplication.getCookiesValue("isCustomerLogin"));
        assertEquals("abc", BaseApplication.getCookiesValue("frontend"));
        assertEquals("a cleared cookie", "", BaseApplication.getCookiesValue("coupon"));
        assertEquals("not there", " ", BaseApplication.getCookiesValue("cart"));
        // getCookies gives the whole raw cookie string for the host.
        assertTrue(BaseApplication.getCookies().contains("frontend=abc"));

        // addCookie writes to the domain from URLManager.getCookieDomain, so the check reads that
        // domain straight from CookieManager.
        BaseApplication.addCookie(app, "store", "es");
        assertTrue(CookieManager.getInstance().getCookie(URLManager.getCookieDomain(app)).contains("store=es"));
    }

    @Test
    public void badgeResetBroadcastsOnlyWhenTheCountIsNotAlreadyZero() {
        // The first reset after launch broadcasts because the count is not yet known to be zero;
        // the second finds it zero and sends nothing; after the count is set to 4 the third sends
        // again, so two broadcasts are expected.
        BaseApplication.badgeReset();
        BaseApplication.badgeReset();
        BaseApplication.setApplicationBadgeCount(4);
        BaseApplication.badgeReset();
        int resets = 0;
        // The shadow keeps every broadcast the app sent, so only the badge action is counted.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                // The default of -1 would show up if the badge_count extra were missing.
                assertEquals(0, intent.getIntExtra("badge_count", -1));
                resets++;
            }
        }
        assertEquals("the first reset after launch and the one after a new count", 2, resets);
    }

    @Test
    public void serverModeCountsOnlyInDebugMode() {
        // Mode 3 is stored in preferences, but while debug mode is off getServerMode answers 1 and
        // the host stays HOST.
        BaseApplication.setServerMode(app, 3);
        assertEquals(3, MallSharedPreference.getServerMode(app));
        assertEquals(1, BaseApplication.getServerMode(app));
        assertEquals(HOST, URLManager.getHost(app));
        // The flag is static and shared by every test in the JVM, hence the finally that turns it
        // off even when an assertion fails.
        CJOGLog._DEBUG_MODE = true;
        try {
            assertEquals(3, BaseApplication.getServerMode(app));
            assertEquals("https://www-dev.storefront.example", URLManager.getHost(app));
        } finally {
            CJOGLog._DEBUG_MODE = false;
        }
    }

    @Test
    public void loadingProgressShowsOneSpinnerAnActivityUntilDismissed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The baseline child count: two show calls add a single ProgressBar at that index, and
        // dismiss takes the count back to the baseline.
        int children = decor.getChildCount();
        BaseLoadingProgressView.show(activity);
        BaseLoadingProgressView.show(activity);
        assertEquals(children + 1, decor.getChildCount());
        assertTrue(decor.getChildAt(children) instanceof ProgressBar);
        BaseLoadingProgressView.dismiss(activity);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void searchResultPagesOpenAnotherOnlyForAnotherFirstSegment() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // open puts the url into the fragment's arguments, shows the fragment and lets the pager
        // turn finish.
        BaseFragment results = TestHost.open(activity, new SearchResultFragment(), HOST + "/catalogsearch/result?q=tenis");
        assertEquals(HOST + "/catalogsearch/result?q=tenis", shadowOf(web(results)).getLastLoadedUrl());
        HeaderView header = results.getView().findViewById(R.id.layout_header);
        assertEquals(HeaderView.TypeHeader.SEARCH_RESULT, header.getHeaderType());
        // Gives the web view a hit test result of type 0 (HitTestResult.UNKNOWN_TYPE) with no
        // extra, for the links followed below.
        shadowOf(web(results)).setHitTestResult(ShadowWebView.createHitTestResult(0, null));

        // A link with the page's own first segment, or with no path at all, returns false, so the
        // web view loads it itself and the results page stays on top.
        assertFalse("the same first segment stays", follow(results, HOST + "/catalogsearch/advanced"));
        assertFalse("no path stays", follow(results, HOST));
        assertSame(results, top(activity));
        // The login path is taken by the app and shown as a dialog tagged login_dialog, not as a
        // page; it is dismissed so it does not cover the next step.
        assertTrue(follow(results, HOST + "/customer/account/login"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login_dialog"));
        ((LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("login_dialog")).dismiss();
        // A different first segment opens a new SearchResultFragment on top, which loads that url.
        assertTrue(follow(results, HOST + "/tenis-blancos.html"));
        assertTrue(top(activity) instanceof SearchResultFragment);
        assertEquals(HOST + "/tenis-blancos.html", shadowOf(web(top(activity))).getLastLoadedUrl());
    }

    @Test
    public void moreMenuReportsEachItemWithItsPage() {
        // The menu view is built on a set-up activity so its layout and click handlers exist.
        HeaderMoreView more = new HeaderMoreView(Robolectric.buildActivity(MainActivity.class).setup().get());
        final List<String> clicks = new ArrayList<>();
        more.setOnHeaderItemClickListener(new OnHeaderItemListener() {
            @Override
            public void onClick(int buttonId, String linkUrl) {
                clicks.add(buttonId + " " + linkUrl);
            }

            @Override
            public void onChangedSearchText(String keyword) {
            }

            @Override
            public void onSearch(String keyword) {
            }
        });
        // Clicks run in this order, and each one records the button id and url handed to the
        // listener.
        for (int id : new int[] {R.id.tv_more_home, R.id.tv_more_category, R.id.tv_more_cart,
                R.id.tv_more_order_tracking, R.id.tv_more_myzone, R.id.layout_more}) {
            more.findViewById(id).performClick();
        }
        // Category and the menu's own layout report an empty url; home, cart, order tracking and
        // account report paths on HOST.
        assertEquals(java.util.Arrays.asList("1017 " + HOST + "/", "1018 ", "1021 " + HOST + "/checkout/cart",
                "1019 " + HOST + "/sales/order/view/order_id/2", "1020 " + HOST + "/customer/account", "1022 "), clicks);
    }
}
