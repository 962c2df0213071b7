/*
 * Robolectric tests of the login dialog that opens when the home page follows the account login
 * link. The first test follows a Google OAuth link out to a sign-in activity and feeds its result
 * back, so the dialog loads the social-connect URL. It then logs in through a cookie and an
 * encrypted loginSuccess message, which close the dialog and refresh home. The second test checks
 * the dialog's back and close buttons, and that a home page load without the login cookie logs the
 * user out. Both tests read and write login state in MallSharedPreference and CookieManager.
 */
package com.zalnelor.mall;

import static com.zalnelor.mall.TestHost.follow;
import static com.zalnelor.mall.TestHost.top;
import static com.zalnelor.mall.TestHost.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.util.AES256Util;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.webview.GlobalWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;

/** Job 8: login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Store URLs are built on this base, and the assertions expect the app to treat it as its own
     * host.
     */
    private static final String HOST = "https://www.storefront.example";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Finds the dialog by its fragment tag; it is null once the dialog has been dismissed, which
     * is how the tests check that it closed.
     */
    private static LoginDialog login(MainActivity activity) {
        return (LoginDialog) activity.getSupportFragmentManager().findFragmentByTag("login_dialog");
    }

    /**
     * Needs the dialog's view to exist, so call it only while the dialog is shown.
     */
    private static GlobalWebView page(LoginDialog login) {
        return login.getView().findViewById(R.id.wv_body);
    }

    @Test
    public void googleSignInLeadsToTheSocialConnectPageAndLoginReloadsHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment home = top(activity);
        follow(home, HOST + "/customer/account/login");
        LoginDialog login = login(activity);
        GlobalWebView page = page(login);
        assertEquals("INICIAR SESIÓN", ((TextView) login.getView().findViewById(R.id.tv_title)).getText().toString());

        // True means the dialog's client takes the Google link over instead of loading it, and its
        // state value must reach the connect URL unchanged.
        assertTrue(page.getCJWOWWebViewClient().shouldOverrideUrlLoading(page,
                "https://accounts.google.com/o/oauth2/auth?client_id=mall&state=st-42"));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // The same intent is handed back as the result data, so this is the code the app should
        // read from the result.
        String code = signIn.intent.getStringExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        // Runs the work posted on the main thread, so the connect page load has happened before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        // For a code c the expected URL is HOST/socialconnect/google/connect?code=<c
        // URL-encoded>&state=st-42.
        assertEquals(HOST + "/socialconnect/google/connect?code=" + URLEncoder.encode(code, "utf-8") + "&state=st-42",
                shadowOf(page).getLastLoadedUrl());

        // Set before the loginPost load, because the login state is synced from this cookie when
        // that page loads.
        CookieManager.getInstance().setCookie(HOST, "isCustomerLogin=1");
        TestHost.load(page, HOST + "/customer/account/loginPost");
        assertTrue("the login cookie syncs the state", MallSharedPreference.getIsLogin(app));

        // The info payload is AES-encoded and then URL-encoded inside the message; its cartCount
        // of 4 is what the header badge must show.
        String info = AES256Util.AES_Encode("{\"cartCount\":\"4\",\"uid\":\"u-1\"}");
        TestHost.postMessage(page, "{\"method\":\"loginSuccess\",\"info\":\"" + URLEncoder.encode(info, "UTF-8") + "\"}");

        assertNull("the login broadcast closes the dialog", login(activity));
        assertEquals("and reloads the page the login began on", HOST + "/", shadowOf(web(home)).getLastLoadedUrl());
        TextView badge = home.getView().findViewById(R.id.layout_header).findViewById(R.id.tv_cart_count);
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void closeBackAndTheMissingCookieEndLoginOrSession() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseFragment home = top(activity);
        follow(home, HOST + "/customer/account/login");
        LoginDialog login = login(activity);
        GlobalWebView page = page(login);

        TestHost.load(page, HOST + "/customer/account/login");
        assertEquals(View.GONE, login.getView().findViewById(R.id.ib_prev).getVisibility());
        shadowOf(page).setCanGoBack(true);
        TestHost.load(page, HOST + "/customer/account/forgotpassword");
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.ib_prev).getVisibility());
        // The back button drives the web view's history: one click gives one goBack.
        login.getView().findViewById(R.id.ib_prev).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // Closing without logging in dismisses the dialog once the main looper runs, and the login
        // flag stays false.
        login.getView().findViewById(R.id.ib_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login(activity));
        assertFalse(MallSharedPreference.getIsLogin(app));

        // Seeds a logged-in state with a cart count of 3 and sets the login cookie to 0, so the
        // home load must reset both.
        MallSharedPreference.setIsLogin(app, true);
        MallSharedPreference.setCartCount(app, "3");
        CookieManager.getInstance().setCookie(HOST, "isCustomerLogin=0");
        TestHost.load(home, HOST + "/");
        assertFalse("a page without the login cookie logs out", MallSharedPreference.getIsLogin(app));
        assertEquals("0", MallSharedPreference.getCartCount(app));
        TextView badge = home.getView().findViewById(R.id.layout_header).findViewById(R.id.tv_cart_count);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }
}
