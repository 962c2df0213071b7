/*
 * Shows a web page from the "url" argument in a scroll-aware web view with a search-result header
 * and a footer, and decides which link taps stay in this page. Taps whose first path segment
 * matches the page's own first segment load in place; other links open a new SearchResultFragment,
 * and login URLs open a login dialog instead. onLogin closes that dialog and either reloads the
 * page or removes the fragment. The cached login flag lets onVirtualResume reload the page when
 * the login state changed while the fragment was hidden. Scroll and drag events from the web view
 * are passed on to the header and footer.
 */
package com.cj.baseframeworks.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.log.CJOGLog;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.webview.GlobalWebChromeClient;
import com.zalnelor.mall.view.webview.GlobalWebView;
import com.zalnelor.mall.view.webview.GlobalWebViewClient;
import com.zalnelor.mall.view.webview.listener.OnWebChromeClientListener;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements GlobalWebView.OnScrollListener {

    /**
     * Kept across onCreateView calls so a recreated view hierarchy reuses the same inflated root
     * and web view, not a fresh page load.
     */
    View mRootView;
    GlobalWebView mWebView;
    private HeaderView mHeaderView;
    private FooterView mFooterView;
    private String mPathSegment;
    /**
     * Login state seen when the page was last loaded; onVirtualResume compares it with the stored
     * preference to decide whether to reload.
     */
    boolean bIsLogin = false;

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        int res = R.layout.fragment_webview_sub;
        // The layout resource id is reused as the root view's id, so a root is inflated only when
        // none exists or the cached one is not this layout; otherwise the existing root, and the
        // page it shows, is returned unchanged.
        if(mRootView == null || R.layout.fragment_webview_sub != mRootView.getId()) {

            mRootView = inflater.inflate(res, container, false);
            mRootView.setId(R.layout.fragment_webview_sub);
            mWebView = mRootView.findViewById(R.id.wv_body);
            // The "url" argument must be supplied by whoever creates the fragment; it is also read
            // again in onLogin after a successful login.
            String url = getArguments().getString("url");

            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            if(segments.size() != 0) {
                mPathSegment = segments.get(0);
            }
            bIsLogin = MallSharedPreference.getIsLogin(getContext());

            mWebView.loadUrl(url);
            mWebView.setOnScrollListener(this);
            mHeaderView = mRootView.findViewById(R.id.layout_header);
            mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH_RESULT);
            mFooterView = mRootView.findViewById(R.id.layout_footer);
            // Must run after mWebView is assigned, since it reads the web view's client objects.
            setWebViewInterfaceListener();
        }
        return mRootView;
    }

    @Override
    public WebView getWebView() {

        return mWebView;
    }

    @Override
    public void onResume() {

        if(mWebView != null) {

            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        if(mWebView != null) {

            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onVirtualResume() {

        super.onVirtualResume();
        if(mWebView != null) {

            mWebView.onResume();
        }

        boolean newIsLogin = MallSharedPreference.getIsLogin(getContext());
        if(bIsLogin != newIsLogin) {
            bIsLogin = newIsLogin;
            mWebView.reload();
        }
    }

    @Override
    public void onVirtualPause() {

        super.onVirtualPause();
        if(mWebView != null) {

            mWebView.onPause();
        }
    }

    /**
     * Installs link and file-chooser handling on the web view's own client objects; each step is
     * skipped when the web view has no client of that kind.
     */
    private void setWebViewInterfaceListener() {

        GlobalWebViewClient webViewClient = mWebView.getCJWOWWebViewClient();
        if (webViewClient != null) {
            webViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // The hit test and original URL are read only for logging and do not affect
                    // the decision below.
                    WebView.HitTestResult hitResult = mWebView.getHitTestResult();
                    String link = hitResult.getExtra();

                    String originalUrl = view.getOriginalUrl();
                    CJOGLog.d(" >>>>> : " + link);
                    CJOGLog.d(" >>>>> : " + originalUrl);

                    // Login pages are never loaded inside the web view; returning true at the end
                    // cancels the navigation while the dialog is shown.
                    if(url.contains("/customer/account/login")) {

                        // add popup login page
                        LoginDialog login = new LoginDialog();
                        // Remembered so onLogin can recognise and dismiss this dialog by its
                        // "login_dialog" tag.
                        mOpenWindow = login;
                        login.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                    } else {

                        boolean ret = false;
                        Uri newUri = Uri.parse(url);
                        List<String> segments = newUri.getPathSegments();
                        if(segments.size() == 0) {
                            return ret;
                        }

                        String newSegment = newUri.getPathSegments().get(0);
                        // With mPathSegment "catalog", a link to "/Catalog/item/5" loads in place,
                        // while "/product/123" falls through and opens a new fragment; if
                        // mPathSegment is null the comparison is false, so every link with a path
                        // opens a new fragment.
                        if(newSegment.equalsIgnoreCase(mPathSegment)) {
                            return ret;
                        }

                        BaseFragment fragment = new SearchResultFragment();
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        fragment.setArguments(args);

                        ((BaseActivity)getActivity()).showFragment(fragment);
                    }

                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onListSelected(String url) {

                }

                @Override
                public void onImageUpload(String url) {

                }

                @Override
                public void onEventLayer(boolean set, boolean show, String id) {

                }

                @Override
                public void onUpdateTitle(String title) {

                }
            });
        }

        GlobalWebChromeClient webChromeClient = mWebView.getCJWOWWebChromeClient();
        if (webChromeClient != null) {
            webChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener() {
                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // Request code 2 marks results from the single-Uri chooser callback, while 3
                    // below marks the Uri-array variant; both restrict the picker to images.
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), 2);
                }

                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), 3);
                }
            });
        }
    }

    /**
     * Each scroll callback forwards the web view's coordinates to the header and footer; the null
     * checks cover events arriving before onCreateView has found those views.
     */
    @Override
    public void onStartDragging(int x,int y) {

        if(mHeaderView != null ){

            mHeaderView.onStartDragging(x,y);
        }
        if(mFooterView != null) {

            mFooterView.onStartDragging(x,y);
        }
    }

    @Override
    public void onScroll(int x,int y) {

        if(mHeaderView != null ){

            mHeaderView.onScroll(x,y);
        }
        if(mFooterView != null) {

            mFooterView.onScroll(x,y);
        }
    }

    @Override
    public void onEndDragging(int x,int y) {


        if(mHeaderView != null ){

            mHeaderView.onEndDragging(x,y);
        }
        if(mFooterView != null) {

            mFooterView.onEndDragging(x,y);
        }
    }

    @Override
    public void onEndScroll(int x,int y) {

        if(mHeaderView != null ){

            mHeaderView.onEndScroll(x,y);
        }
        if(mFooterView != null) {

            mFooterView.onEndScroll(x,y);
        }
    }

    @Override
    public void onLogin(Context context, Intent intent) {

        super.onLogin(context, intent);

        // Only reacts when the window opened from shouldOverrideUrlLoading is the login dialog;
        // other open windows are left alone.
        if(mOpenWindow != null && mOpenWindow.getTag() != null) {

            if(mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {

                mOpenWindow.dismiss();
                mOpenWindow = null;

                boolean bSuccess = intent.getBooleanExtra("success", false);
                if(bSuccess) {

                    // After a successful login the original argument URL is loaded again, not the
                    // login URL that was intercepted.
                    mWebView.loadUrl(getArguments().getString("url"));
                } else {

                    // A blank or missing title is taken to mean nothing was ever shown, so a
                    // cancelled login removes the fragment instead of leaving an empty page.
                    if(mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0) {

                        ((BaseActivity)getActivity()).dismissFragment();
                    }
                }
            }
        }
    }
}
