/*
 * Tests how MainActivity and its web views handle deep links, new windows, file choosers, the
 * error view and header/footer scrolling. The shadows from WebEngineShadows give WebView a
 * main-looper handler and parse chooser results, which onCreateWindow and the chooser callbacks
 * below depend on. Most steps call a chrome or view client directly, then idle the main looper so
 * that posted work and fragment transactions run before the asserts. The window helper is shared
 * by the new-window test: it sets the opener's hit-test link, asks for a window and returns the
 * transport that receives the new view.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cj.baseframeworks.activity.BrowserDialog;
import com.cj.baseframeworks.activity.SchemeActivity;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.SubFragment;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.webview.GlobalWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Jobs 12 to 15: deep link, new windows, file chooser and error view, scrolling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WebEngineShadows.WebViewWithHandler.class, WebEngineShadows.ChooserResult.class})
public class WindowsTest {
    // The app's own host: addresses on it stay inside the app, while other hosts open elsewhere or
    // are dropped.
    private static final String HOST = "https://www.storefront.example";
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deepLinkOpensItsPageInMainActivity() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cjwowshop://web|" + HOST + "/wishlist"));
        // The manifest resolves the cjwowshop scheme to SchemeActivity, which only forwards the
        // link to MainActivity.
        assertEquals(SchemeActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(SchemeActivity.class, link).create();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class, started).setup();
        MainActivity activity = running.get();
        // Lets queued page changes run, so top() returns the page the link opened.
        TestHost.turnPages(activity);
        assertTrue(top(activity) instanceof SubFragment);
        assertEquals(HOST + "/wishlist", shadowOf(web(top(activity))).getLastLoadedUrl());

        // A new intent to the running activity with extra_webview_url loads that address in the
        // top page.
        running.newIntent(new Intent(app, MainActivity.class).putExtra("extra_webview_url", HOST + "/checkout/cart"));
        TestHost.turnPages(activity);
        assertEquals(HOST + "/checkout/cart", shadowOf(web(top(activity))).getLastLoadedUrl());

        // The app's host appears only in the query string, so the link is dropped, and nothing is
        // started.
        Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("cjwowshop://web|https://www.example.org/?next=" + HOST + "/wishlist"))).create();
        assertNull("an address off the app's host is dropped", shadowOf(app).getNextStartedActivity());

        // Installs a second package so createPackageContext succeeds and the broadcast comes from
        // another app's context.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        try {
            app.createPackageContext(other.packageName, 0).sendBroadcast(
                    new Intent("global.event.ACTION_EVENT").putExtra("extra_webview_url", "https://www.example.org/"));
        } catch (PackageManager.NameNotFoundException e) {
            // Thrown only if the package install above did not take.
            throw new AssertionError(e);
        }
        TestHost.turnPages(activity);
        // The top page keeps the cart address loaded before the broadcast.
        assertEquals("another app's event opens no page", HOST + "/checkout/cart", shadowOf(web(top(activity))).getLastLoadedUrl());
    }

    // The chrome client takes the new window's link from the opener's hit-test result, so that is
    // set first. The message targets a main-looper handler and carries the transport, and the idle
    // afterwards lets the dialog or outside launch happen.
    private static WebView.WebViewTransport window(GlobalWebView opener, String link) {
        shadowOf(opener).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        assertTrue(opener.getCJWOWWebChromeClient().onCreateWindow(opener, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        shadowOf(Looper.getMainLooper()).idle();
        return transport;
    }

    @Test
    public void newWindowsOpenShareBrowserOrOutsideViewer() {
        org.robolectric.android.controller.ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = running.get();
        GlobalWebView home = web(top(activity));

        // A sharer link opens ShareDialog, whose wv_body view becomes the new window.
        WebView.WebViewTransport share = window(home, "https://www.facebook.com/sharer/sharer.php?u=x");
        ShareDialog shareDialog = (ShareDialog) activity.getSupportFragmentManager().findFragmentByTag("share_dialog");
        assertSame(shareDialog.getView().findViewById(R.id.wv_body), share.getWebView());
        shareDialog.dismiss();

        // A link off the app's host is handed to an outside viewer through an activity whose data
        // is the link.
        window(home, "https://www.example.org/promo");
        assertEquals("https://www.example.org/promo", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities on, a start that nothing resolves fails, so the second open must
        // drop the window instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        window(home, "https://www.example.org/promo");
        assertNull("with no browser the window is dropped", shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).checkActivities(false);

        // A link on the app's own host opens BrowserDialog, whose wv_body view is the new window.
        WebView.WebViewTransport own = window(home, HOST + "/popup/terms");
        BrowserDialog browser = (BrowserDialog) activity.getSupportFragmentManager().findFragmentByTag("browser_dialog");
        GlobalWebView popup = browser.getView().findViewById(R.id.wv_body);
        assertSame(popup, own.getWebView());
        shadowOf(popup).setCanGoBack(true);
        // The back button calls goBack when the popup can go back: one click gives one call.
        browser.getView().findViewById(R.id.ib_prev).performClick();
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        // Closing the window through the opener's chrome client removes the dialog once the looper
        // idles.
        home.getCJWOWWebChromeClient().onCloseWindow(popup);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("browser_dialog"));

        // A window opened before recreate has no opener after it, so its dialog is gone.
        window(home, HOST + "/popup/terms");
        running.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a recreated window has no opener left and closes",
                running.get().getSupportFragmentManager().findFragmentByTag("browser_dialog"));
    }

    // The home page goes through onShowFileChooser with a Uri[] callback, and a sub page goes
    // through the older openFileChooser with a single Uri. In both cases, the result handed to the
    // activity reaches the page's callback.
    @Test
    public void fileChoosersOnHomeAndSubPagesHandThePickToThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalWebView home = web(top(activity));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Holds the array the callback receives, since anonymous classes capture only effectively
        // final locals.
        final Uri[][] many = new Uri[1][];
        assertTrue(home.getCJWOWWebChromeClient().onShowFileChooser(home, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                many[0] = value;
            }
        }, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).peekNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        // The chooser wraps a GET_CONTENT request for any image type.
        assertEquals("image/*", content.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, many[0]);

        BaseFragment sub = TestHost.open(activity, HOST + "/review/write");
        // Starts as the picked URI, so a null afterwards proves the callback ran with null.
        final Uri[] one = {picked};
        web(sub).getCJWOWWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                one[0] = value;
            }
        }, "image/*", "");
        chooser = shadowOf(activity).peekNextStartedActivityForResult();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled pick hands null", one[0]);
    }

    @Test
    public void errorViewRetriesAndGoesWithTheNextPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalWebView home = web(top(activity));
        // An SSL handshake error shows no error layout.
        home.getCJWOWWebViewClient().onReceivedError(home, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "ssl", HOST + "/");
        assertNull(home.findViewById(R.id.layout_error));

        // A host lookup failure shows the error layout.
        home.getCJWOWWebViewClient().onReceivedError(home, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOST + "/");
        assertNotNull(home.findViewById(R.id.layout_error));
        int reloads = shadowOf(home).getReloadInvocations();
        // Retry reloads once more than before and clears the cache.
        home.findViewById(R.id.tv_retry).performClick();
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
        assertTrue(shadowOf(home).wasClearCacheCalled());

        // A successful load of the next page removes the error layout.
        TestHost.load(home, HOST + "/");
        assertNull(home.findViewById(R.id.layout_error));
    }

    // Idles one 16 ms frame so that the view's scroll handling runs before the next step.
    private static void scroll(GlobalWebView web, int y) {
        web.scrollTo(0, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    // Header and footer move against the scroll at half its distance, capped at 10 px per step,
    // and stop once fully hidden. When the finger lifts, they snap either fully hidden or fully
    // shown.
    @Test
    public void headerAndFooterFollowScrollingAtHalfSpeedInTenPixelStepsAndSnap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalWebView home = web(top(activity));
        HeaderView header = top(activity).getView().findViewById(R.id.layout_header);
        FooterView footer = activity.findViewById(R.id.layout_footer);
        int height = header.getHeight();
        assertTrue(height > 0);

        long now = SystemClock.uptimeMillis();
        home.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll(home, 1);
        float before = header.getTranslationY();
        float footerBefore = footer.getTranslationY();
        // A jump of 2*height px would move the header by height at half speed, but one step moves
        // it by at most 10 px. The footer moves 10 px down.
        scroll(home, height * 2 + 1);
        assertEquals("one step is at most 10 px", before - 10, header.getTranslationY(), 0.01f);
        assertEquals(footerBefore + 10, footer.getTranslationY(), 0.01f);
        // Steps of 20 px move the header 10 px each, until it rests at -height and the footer at
        // its own height.
        for (int y = height * 2 + 21; y < height * 10; y += 20) {
            scroll(home, y);
        }
        assertEquals("hidden by its height at most", -height, header.getTranslationY(), 0.01f);
        assertEquals(footer.getHeight(), footer.getTranslationY(), 0.01f);

        int bottom = height * 10;
        home.onTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Scrolling 20 px back up shows 10 px of the header.
        scroll(home, bottom - 20);
        float hidden = header.getTranslationY();
        scroll(home, bottom - 40);
        assertEquals("half the scroll: 20 px up shows 10 px", hidden + 10, header.getTranslationY(), 0.01f);
        home.onTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        // 300 ms lets the snap finish after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("snaps to hidden", -height, header.getTranslationY(), 0.01f);

        home.onTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Near the top of the page, the header snaps open instead of hidden.
        scroll(home, height);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("near the top it snaps open", 0f, header.getTranslationY(), 0.01f);

        MainActivity scrolled = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalWebView page = web(top(scrolled));
        // The page is scrolled before any touch, so the first drag must start from the shown
        // header at 0.
        scroll(page, height * 5);
        page.onTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll(page, height * 5 + 2);
        assertEquals("a first drag down the page starts from the shown header",
                0f, top(scrolled).getView().findViewById(R.id.layout_header).getTranslationY(), 0.01f);
    }
}
