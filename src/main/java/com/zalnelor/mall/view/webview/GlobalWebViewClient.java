/*
 * Routes WebView navigation and page lifecycle events between the shop's web pages and the native
 * app. In shouldOverrideUrlLoading, app-scheme URLs go to callAppFunction, which dispatches on the
 * URI host to update MallSharedPreference values, send global.event broadcasts or call the
 * optional OnWebViewClientListener. WhatsApp links and other non-http schemes open in external
 * apps through a chooser. For http URLs, a ___store parameter switches the resource locale before
 * the listener and then the superclass decide. Page start and finish toggle the loading bar, reset
 * title flags, sync cookies, reconcile the login flag with the isCustomerLogin cookie, and add or
 * remove a retry overlay for load errors.
 */
package com.zalnelor.mall.view.webview;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.util.AES256Util;
import com.cj.baseframeworks.util.StringUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;
import com.cj.baseframeworks.view.webview.CJOGWebViewClient;
import com.zalnelor.mall.GlobalApplication;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalWebViewClient extends CJOGWebViewClient {
    private static final String TAG = GlobalWebViewClient.class.getSimpleName();

    /**
     * Optional; every use is null-checked, and when it is null, URLs not claimed earlier fall
     * through to the superclass.
     */
    private OnWebViewClientListener mOnWebViewClientListener;

    public GlobalWebViewClient(Context context) {
        super(context);
    }

    /**
     * Shown on page start, hidden on page finish, and toggled by the LoadingBar host; when null,
     * no indicator is driven.
     */
    private ProgressBar mLoadingBar;

    public void setLoadingBar(ProgressBar bar) {
        mLoadingBar = bar;
    }

    public ProgressBar getLoadingBar() {
        return mLoadingBar;
    }

    /**
     * Set when the page pushes a title through HeaderTitle or DetailPage, and cleared on every
     * page start.
     */
    private boolean mIsUpdateTitle;

    /**
     * Set only by the DetailPage host; cleared on both page start and page finish.
     */
    private boolean mIsHeaderType;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        CJOGLog.d(TAG, "GlobalWebViewClient::shouldOverrideUrlLoading() url : " + url);
        // Each later branch is guarded by !processed, so the first matching rule wins and the
        // others are skipped.
        boolean processed = false;

        // Calls from the web page into the app
        if (url.startsWith("CJOGApp://") || url.startsWith("CJOGApp://".toLowerCase())) {
            callAppFunction(url);
            processed = true;
        }

        if (!processed && url.startsWith("whatsapp")) {
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, so the catch branch opens the store listing instead of the link.
                mContext.getPackageManager().getApplicationInfo("com.whatsapp", 0);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent chooserIntent = Intent.createChooser(intent, "");
                mContext.startActivity(chooserIntent);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                Intent chooserIntent = Intent.createChooser(sendIntent, "");
                mContext.startActivity(chooserIntent);
            }
            processed = true;
        }

        // Any other non-http scheme is handed to the chooser; https URLs also start with "http"
        // and stay in the WebView path.
        if (!processed && !url.startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent chooserIntent = Intent.createChooser(intent, "");
            mContext.startActivity(chooserIntent);
            processed = true;
        }

        if (!processed) {
            // The store parameter selects the app's resource locale
            if (url.contains("___store=default")) {
                LocaleResource.create((Application) mContext.getApplicationContext(), LocaleResource.ResourceLocale.ES);
            } else if (url.contains("___store=")) {
                LocaleResource.create((Application) mContext.getApplicationContext(), LocaleResource.ResourceLocale.NOMAL);
            }

            // After any store switch, base titles are reloaded and a locale-changed broadcast lets
            // other screens refresh their text.
            if (url.contains("___store=")) {
                TitleCacheManager.instance().loadBaseTitle();
                Intent mIntent = new Intent("global.event.ACTION_LOCALE_CHANGED");
                mContext.sendBroadcast(mIntent);
            }

            // The listener gets the first chance; the superclass is consulted only when there is
            // no listener or the listener returns false.
            processed = mOnWebViewClientListener != null && mOnWebViewClientListener.shouldOverrideUrlLoading(view, url);
            if (!processed) {
                processed = super.shouldOverrideUrlLoading(view, url);
            }
        }

        return processed;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        CJOGLog.d(TAG, "GlobalWebViewClient::onPageStarted() url : " + url);

        super.onPageStarted(view, url, favicon);

        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.VISIBLE);
        }

        // Cleared so that a title or header pushed by the previous page does not carry over to the
        // new one.
        mIsUpdateTitle = false;

        mIsHeaderType = false;

        if (mOnWebViewClientListener != null) {
            mOnWebViewClientListener.onPageStarted(view, url);
        }

        // A new load removes the retry overlay, and nulling the field lets onReceivedError inflate
        // a fresh one if this load fails too.
        if (mErrorView != null) {
            view.removeView(mErrorView);
            mErrorView = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        CJOGLog.d(TAG, "GlobalWebViewClient::onPageFinished() url : " + url);

        super.onPageFinished(view, url);

        if (mLoadingBar != null) {
            if (mLoadingBar.getVisibility() == View.VISIBLE) {
                mLoadingBar.setVisibility(View.GONE);
            }
        }

        mIsHeaderType = false;

        // !~ Cookie 강제 저장
        CookieSyncManager.getInstance().sync();

        // Cookies are read only after the sync above, so syncLoginState sees the values the page
        // just set.
        CJOGLog.d(TAG, "onPageFinished() cookies : " + GlobalApplication.getCookies());

        syncLoginState();

        if (mOnWebViewClientListener != null) {
            mOnWebViewClientListener.onPageFinished(view, url);
        }
    }

    /**
     * Makes the stored login flag follow the isCustomerLogin cookie. Stored true with a cookie
     * other than "1" (including a missing cookie) logs out locally: the flag is cleared, the cart
     * count is reset to "0" and ACTION_LOGOUT is broadcast. Stored false with cookie "1" only sets
     * the flag and broadcasts nothing.
     */
    private void syncLoginState() {
        String isLogin = GlobalApplication.getCookiesValue("isCustomerLogin");
        if (MallSharedPreference.getIsLogin(mContext)) {
            if (!"1".equals(isLogin)) {
                MallSharedPreference.setIsLogin(mContext, false);
                MallSharedPreference.setCartCount(mContext, "0");

                Intent mIntent = new Intent("global.event.ACTION_LOGOUT");
                mContext.sendBroadcast(mIntent);
            }
        } else {
            if ("1".equals(isLogin)) {
                MallSharedPreference.setIsLogin(mContext, true);
            }
        }
    }

    /**
     * Non-null while the retry overlay is attached, so repeated errors on one load do not inflate
     * it twice.
     */
    View mErrorView;

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
        CJOGLog.d("onReceivedError : " + errorCode);
        // SSL handshake failures return early and show no overlay.
        if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            return;
        }

        if (mErrorView == null) {
            final CJOGWebView webView = (CJOGWebView) view;
            // Passing the WebView as the root attaches the inflated layout to it; the field keeps
            // the layout_error child, which onPageStarted later removes.
            mErrorView = LayoutInflater.from(mContext).inflate(R.layout.view_retry_error, view).findViewById(R.id.layout_error);
            mErrorView.findViewById(R.id.tv_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reloads when the WebView already has a URL; otherwise it loads the URL that
                    // failed.
                    if (webView.getUrl() != null && webView.getUrl().length() > 0) {
                        webView.reload(true);
                    } else {
                        webView.loadUrl(failingUrl);
                    }
                }
            });
        }
    }

    protected void callAppFunction(String urlData) {
        if (TextUtils.isEmpty(urlData)) {
            return;
        }

        Uri uri = Uri.parse(urlData);
        String host = uri.getHost();

        CJOGLog.d(TAG, "CallAppFunction() host : " + host);

        if ("CartCount".equals(host)) {
            String count = uri.getQueryParameter("count");
            // A missing or empty count is stored and broadcast as "0".
            if (TextUtils.isEmpty(count)) {
                count = "0";
            }

            MallSharedPreference.setCartCount(mContext, count);

            Intent intent = new Intent("global.event.ACTION_CART_COUNT");
            intent.putExtra("extra_cart_count", count);
            mContext.sendBroadcast(intent);
        }

        else if ("LoginSuccess".equals(host)) {

            String encode = "";
            try {
                // The info parameter is URL-decoded and stored, and the login flag is set before
                // decryption is attempted, so both persist even if the steps below fail.
                encode = URLDecoder.decode(uri.getQueryParameter("info"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

                encode = uri.getQueryParameter("info");
            }
            MallSharedPreference.setUserInfo(mContext, encode);
            MallSharedPreference.setIsLogin(mContext, true);
            CJOGLog.d(TAG, "Userinfo encode : " + encode);

            // The user info arrives AES-encrypted
            String decoded = "";
            try {
                // A decryption failure leaves decoded empty, which skips the JSON parse and the
                // login broadcast.
                decoded = AES256Util.AES_Decode(encode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(decoded)) {
                JSONObject joResult = null;
                try {
                    joResult = new JSONObject(decoded);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (joResult != null) {
                    // optString returns "" for a missing key, so a missing cartCount falls back to
                    // "0" and a missing uid is stored as "".
                    String count = joResult.optString("cartCount");
                    if (TextUtils.isEmpty(count)) {
                        count = "0";
                    }
                    MallSharedPreference.setCartCount(mContext, count);

                    String cid = joResult.optString("uid");
                    MallSharedPreference.setAppCid(mContext, cid);

                    Intent intent = new Intent("global.event.ACTION_LOGIN");
                    intent.putExtra("success", true);
                    mContext.sendBroadcast(intent);
                }
            }
        }

        else if ("Logout".equals(host)) {

            // Clears every login-related preference: login flag, cart count, points and user info.
            MallSharedPreference.setIsLogin(mContext, false);
            MallSharedPreference.setCartCount(mContext, "0");
            MallSharedPreference.setPoint(mContext, 0);
            MallSharedPreference.setUserInfo(mContext, "");

            Intent intent = new Intent("global.event.ACTION_LOGOUT");
            mContext.sendBroadcast(intent);
        }

        else if ("ExternalOpen".equals(host)) {
            String callBack_url = uri.getQueryParameter("url");

            runExternalOpen(callBack_url);
        }

        //EventLayer
        else if ("EventLayer".equals(host)) {
            String popup_state = uri.getQueryParameter("state");

            String popup_return_url="";

            // The callback URL is read only when state is "1"; otherwise an empty string is
            // passed.
            if ("1".equals(popup_state))
            {
                popup_return_url = uri.getQueryParameter("callback");
            }

            if( mOnWebViewClientListener != null )
            {
                // The first argument is false here and true for EventPopupLayer, which is how the
                // listener tells the two hosts apart.
                mOnWebViewClientListener.onEventLayer(false, "1".equals(popup_state), popup_return_url);

            }
        }

        //EventPopupLayer
        else if ("EventPopupLayer".equals(host)) {
            String popup_state = uri.getQueryParameter("state");

            String popup_return_url = "";

            if ("1".equals(popup_state)) {
                popup_return_url = uri.getQueryParameter("callback");
            }

            if (mOnWebViewClientListener != null) {
                mOnWebViewClientListener.onEventLayer(true, "1".equals(popup_state), popup_return_url);

            }
        }

        else if ("LoadingBar".equals(host)) {
            if (mLoadingBar != null) {
                String state = uri.getQueryParameter("state");
                // Only state "1" shows the bar; any other or missing value hides it.
                int visible = "1".equals(state) ? View.VISIBLE : View.GONE;
                mLoadingBar.setVisibility(visible);
            }
        }

        else if ("HeaderTitle".equals(host)) {
            if (mOnWebViewClientListener != null) {
                String title = uri.getQueryParameter("title");

                title = StringUtil.urlDecoder(title, "UTF-8");

                mOnWebViewClientListener.onUpdateTitle(title);

                mIsUpdateTitle = true;
            }
        }

        else if ("PointAmount".equals(host)) {
            int point = 0;
            try {
                // A missing or non-numeric point makes parseInt throw NumberFormatException, so 0
                // is stored and broadcast.
                point = Integer.parseInt(uri.getQueryParameter("point"));
            } catch (NumberFormatException e) {

            }

            MallSharedPreference.setPoint(mContext, point);

            Intent intent = new Intent("global.event.ACTION_POINT");
            mContext.sendBroadcast(intent);
        }

        else if ("ReviewImageUpload".equals(host)) {
            if (mOnWebViewClientListener != null) {
                String callback = uri.getQueryParameter("callback");
                mOnWebViewClientListener.onImageUpload(callback);
            }
        }

        else if ("DetailPage".equals(host)) {
            if (mOnWebViewClientListener != null) {
                String title = uri.getQueryParameter("title");
                title = StringUtil.urlDecoder(title, "UTF-8");

                // Same title handling as HeaderTitle, but this host also sets the header flag.
                mOnWebViewClientListener.onUpdateTitle(title);

                mIsUpdateTitle = true;
                mIsHeaderType = true;
            }
        }

        else if ("NotiCount".equals(host)) {
            String count = uri.getQueryParameter("count");
            if (TextUtils.isEmpty(count)) {
                count = "0";
            }

            MallSharedPreference.setNotiCount(mContext, count);

            Intent intent = new Intent("global.event.ACTION_NOTI_COUNT");
            intent.putExtra("extra_noti_count", count);
            mContext.sendBroadcast(intent);
        }

        else if ("ListSelected".equals(host)) {
            String id = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(id)) {
                // A missing or empty id is reported as "0".
                id = "0";
            }

            if (mOnWebViewClientListener != null) {
                mOnWebViewClientListener.onListSelected(id);
            }
        }

    }

    /**
     * Opens the URL directly without a chooser; an empty URL does nothing, and if no app can
     * handle it the exception is caught and nothing opens.
     */
    private void runExternalOpen(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null turns off all listener callbacks and leaves URL handling to the superclass.
     */
    public void setOnWebViewClientListener(OnWebViewClientListener listener) {
        mOnWebViewClientListener = listener;
    }
}
