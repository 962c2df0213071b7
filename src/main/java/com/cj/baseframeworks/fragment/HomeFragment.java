/*
 * Shows the shop's home page in a GlobalWebView inside a SwipeRefreshLayout, with a header and a
 * footer that react to scrolling. onCreateView builds the view once and caches it in mLoadView.
 * Header and footer visibility, fixed and enabled flags are stored in mFragmentState. onEventLayer
 * and onPageStarted write those flags, and onVirtualResume applies them again. The web view client
 * listener sends login and logout links to a LoginDialog and loads main-page links in place. Other
 * links on the app hosts open a SubFragment, and any remaining link goes to the system.
 */
package com.cj.baseframeworks.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.webview.GlobalWebChromeClient;
import com.zalnelor.mall.view.webview.GlobalWebView;
import com.zalnelor.mall.view.webview.GlobalWebViewClient;
import com.zalnelor.mall.view.webview.listener.OnWebChromeClientListener;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class HomeFragment extends BaseFragment implements GlobalWebView.OnScrollListener {

    /**
     * Bundle key under which a URL is passed to a SubFragment; onLogin reads the same key back
     * from this fragment's own arguments.
     */
    public static final String REQUEST_URL = "url";


    GlobalWebView mWebView;
    private HeaderView mHeaderView;
    private FooterView mFooterView;
    private View mLoadView;
    /**
     * Login state when the page was last loaded; onVirtualResume compares it with the stored
     * preference to decide whether to reload.
     */
    boolean bIsLogin = false;

    /**
     * Set by the web view's touch listener: true at the start of a gesture and false once the
     * finger drifts sideways more than 30 px, which blocks pull-to-refresh for the rest of that
     * gesture.
     */
    private boolean bIsEnableRefresh;

    /**
     * Set to the callback passed to onEventLayer when a layer opens, and reset to null when the
     * layer closes.
     */
    private String layerCloseCallback = null;

    SwipeRefreshLayout mRefreshLayout;

    /**
     * The header's search button opens the search dialog, its cart button the cart and its logo home.
     */
    OnHeaderItemListener mOnHeaderItemListener = new OnHeaderItemListener() {
        @Override
        public void onClick(int which, String link) {
            // Header ids other than search, cart and logo are ignored.
            switch (which) {
                case HeaderConstants.HEADER_ID_SEARCH:
                    SearchDialog share = new SearchDialog();
                    share.show(getActivity().getSupportFragmentManager(), "search_dialog", true);
                    break;

                case HeaderConstants.HEADER_ID_CART:
                    goCart();
                    break;

                case HeaderConstants.HEADER_ID_LOGO:
                    goHome();
                    break;

            }
        }

        @Override
        public void onSearch(String text) {

        }

        @Override
        public void onChangedSearchText(String text) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Marks the fragment active on every call, including when the cached view is returned.
        bIsActive = true;
        int resId = R.layout.fragment_webview_home;

        // The view is built only once; later calls return the same view, so the page is not
        // inflated or loaded again.
        if (mLoadView != null) {
            return mLoadView;
        } else {
            // Starts the 10-minute window that onVirtualResume checks before forcing a reload.
            reloadCheckTime = System.currentTimeMillis();
            // Default header and footer flags: both shown, enabled and not fixed. onVirtualResume
            // applies them to the views.
            mFragmentState.putBoolean("show_header", true);
            mFragmentState.putBoolean("fixed_header", false);
            mFragmentState.putBoolean("show_footer", true);
            mFragmentState.putBoolean("fixed_footer", false);
            mFragmentState.putBoolean("enable_header", true);
            mFragmentState.putBoolean("enable_footer", true);

            mLoadView = getView(inflater, resId);

            mWebView = (GlobalWebView) mLoadView.findViewById(R.id.wv_body);
            // History and cache are cleared before the first loadUrl, so the home page starts with
            // no back stack and fetches fresh content.
            mWebView.clearHistory();

            mWebView.clearCache(true);
            mRefreshLayout = (SwipeRefreshLayout) mLoadView.findViewById(R.id.swiperefresh);

            mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                    // Returning true blocks pull-to-refresh. It is blocked when the page is
                    // scrolled away from the top, when a sideways swipe is in progress, or when a
                    // layer is showing. For example, with scrollY 0, bIsEnableRefresh true and no
                    // layer, the result is false and refresh is allowed.
                    return mWebView.getScrollY() != 0 || !bIsEnableRefresh || isShowingLayer();
                }
            });

            mWebView.setOnTouchListener(new View.OnTouchListener() {
                float initDownPositionX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The x position of the finger going down is the reference point for the
                    // sideways-drift check.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        initDownPositionX = event.getX();
                        bIsEnableRefresh = true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Event coordinates are in pixels. A finger that goes down at x=100 and
                        // moves to x=135 has drifted 35, which is more than 30, so refresh stays
                        // disabled until the gesture ends.
                        if (bIsEnableRefresh && Math.abs(initDownPositionX - event.getX()) > 30) {
                            bIsEnableRefresh = false;
                        }
                    } else {
                        // Any other action, such as up or cancel, ends the gesture and allows
                        // refresh again.
                        bIsEnableRefresh = true;
                        // A cancel, for example when the refresh layout takes over the gesture, is
                        // replayed to the web view as a move shifted back to the starting x and
                        // then as a cancel. The web view therefore sees the pointer return to
                        // where it began. Returning true consumes the original event.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            // The event is changed in place, so its action is set back to
                            // ACTION_CANCEL before the second dispatch.
                            event.setAction(MotionEvent.ACTION_MOVE);
                            event.offsetLocation(initDownPositionX - event.getX(), 0);
                            mWebView.onTouchEvent(event);
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            mWebView.onTouchEvent(event);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // The spinner is scaled and travels from 40 dp to 100 dp, converted to pixels for the
            // current screen.
            mRefreshLayout.setProgressViewOffset(true, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));

            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden at once; while the page loads, onPageStarted shows the
                    // loading progress view instead.
                    mRefreshLayout.setRefreshing(false);
                    // Reloads the current page if the web view already has a URL; otherwise it
                    // loads the base URL.
                    if (mWebView.getUrl() != null && mWebView.getUrl().length() > 0) {
                        mWebView.reload();
                    } else
                        mWebView.loadUrl(URLManager.getWebUrl(getContext(), URLManager.BASE_URL));
                }
            });

            // Records the login state that the first load is made with, for the check in
            // onVirtualResume.
            bIsLogin = MallSharedPreference.getIsLogin(getContext());
            mWebView.loadUrl(URLManager.getWebUrl(getContext(), URLManager.BASE_URL));
            // Scroll events from the web view come back to this fragment, which passes them on to
            // the header and footer.
            mWebView.setOnScrollListener(this);

            mHeaderView = (HeaderView) mLoadView.findViewById(R.id.layout_header);
            mHeaderView.setHeaderType(HeaderView.TypeHeader.HOME);
            mHeaderView.setOnHeaderItemClickListener(mOnHeaderItemListener);
            mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            // The home page uses its own background for the header's search box.
            mHeaderView.findViewById(R.id.layout_search).setBackgroundResource(R.drawable.bg_home_search_input);

            // Attaches the page-navigation, layer and file-chooser callbacks to the web view's
            // clients.
            setWebViewInterfaceListener();

            return mLoadView;
        }
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * The footer comes from outside this fragment. Most methods here check it for null, but
     * onVirtualResume calls it directly, so it must be set before that runs.
     */
    public void setFooterView(FooterView view) {
        mFooterView = view;
    }

    @Override
    public void onResume() {
        // The web view is resumed and paused together with the fragment.
        if (mWebView != null)
            mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    /**
     * Time of the last page start, in milliseconds; both onCreateView and onPageStarted reset it.
     */
    long reloadCheckTime;

    @Override
    public void onVirtualResume() {
        super.onVirtualResume();
        if (mWebView != null) {
            mWebView.onResume();
        }

        boolean bNewIsLogin = MallSharedPreference.getIsLogin(getContext());
        long time = System.currentTimeMillis();

        // Reloads when the login state has changed or when 600000 ms (10 minutes) have passed
        // since the last page start. For a page started at T, a resume at T+600000 or later
        // reloads it.
        if (bIsLogin != bNewIsLogin || reloadCheckTime + 10 * 60 * 1000 <= time) {
            bIsLogin = bNewIsLogin;
            mWebView.reload(true);
        }

        // The cart count is read again, because it may have changed while the fragment was hidden.
        mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        // Applies the stored header flags to the header view, so a layer state set while the
        // fragment was away takes effect.
        if (mFragmentState.getBoolean("show_header"))
            mHeaderView.show();
        else
            mHeaderView.hide();
        mHeaderView.setFixedHeader(mFragmentState.getBoolean("fixed_header"));
        mHeaderView.setEnabled(mFragmentState.getBoolean("enable_header"));

        // Applies the stored footer flags the same way as the header flags.
        if (mFragmentState.getBoolean("show_footer"))
            mFooterView.show();
        else
            mFooterView.hide();
        mFooterView.setFixedFooter(mFragmentState.getBoolean("fixed_footer"));
        mFooterView.setEnabled(mFragmentState.getBoolean("enable_footer"));
    }

    @Override
    public void onVirtualPause() {
        super.onVirtualPause();
        if (mWebView != null)
            mWebView.onPause();
    }

    @Override
    public void showLayer() {
        super.showLayer();
        if (mRefreshLayout != null) {
        }
    }

    @Override
    public void dismissLayer() {
        super.dismissLayer();
        if (mRefreshLayout != null) {
        }
    }

    private void setWebViewInterfaceListener() {
        // If a client getter returns null, that client gets no listener and its callbacks here
        // never run.
        GlobalWebViewClient cjwowWebViewClient = mWebView.getCJWOWWebViewClient();
        if (cjwowWebViewClient != null) {
            cjwowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // Login and logout paths open a LoginDialog with the URL, and the web view
                    // does not navigate. The dialog is kept in mOpenWindow under the tag
                    // "login_dialog" so that onLogin can find and dismiss it.
                    if (path != null && (path.contains("/customer/account/login") || path.contains("/customer/account/logout"))) {
                        if (getActivity() != null) {
                            LoginDialog login = new LoginDialog();
                            mOpenWindow = login;
                            login.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        }
                    } else if (WebUtil.isMainPage(getContext(), url)) {
                        // Returning false lets the web view load a main-page URL itself.
                        return false;
                    } else {
                        // Links on either app host open in a new SubFragment that receives the URL
                        // under REQUEST_URL. Any other link is handed to the system with
                        // ACTION_VIEW, and dropped when no app can view it.
                        if (url.startsWith(URLManager.getHost(getActivity()) + "/") || url.startsWith(URLManager.getHost(getActivity(), true) + "/")) {
                            if (getActivity() != null) {
                                BaseFragment fragment = new SubFragment();
                                Bundle args = new Bundle();
                                args.putString(REQUEST_URL, url);
                                fragment.setArguments(args);
                                ((BaseActivity) getActivity()).showFragment(fragment);
                            }
                        } else if (getActivity() != null) {
                            // Links outside the app hosts are opened with ACTION_VIEW; an
                            // ActivityNotFoundException is only printed.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                getActivity().startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Every URL except a main-page URL is handled here, so the web view does not
                    // load it.
                    return true;
                }

                @Override
                public void onImageUpload(String id) {
                    startImageUpload(id);
                }

                @Override
                public void onUpdateTitle(String title) {

                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    // The loading progress view is shown only after the splash view has been
                    // removed.
                    if (getActivity().findViewById(R.id.splash) == null)
                        BaseLoadingProgressView.show(getActivity());
                    // A page start restarts the 10-minute reload window.
                    reloadCheckTime = System.currentTimeMillis();

                    // When a new page starts while a layer is showing, all header and footer flags
                    // go back to their defaults. Only the header view is updated at once; the
                    // footer picks up its flags at the next onVirtualResume. The layer itself is
                    // not dismissed here.
                    if (isShowingLayer()) {
                        mFragmentState.putBoolean("show_header", true);
                        mHeaderView.show();
                        mFragmentState.putBoolean("fixed_header", false);
                        mHeaderView.setFixedHeader(false);
                        mFragmentState.putBoolean("show_footer", true);
                        mFragmentState.putBoolean("fixed_footer", false);

                        mFragmentState.putBoolean("enable_header", true);
                        mFragmentState.putBoolean("enable_footer", true);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The progress view is dismissed before the null check on the activity.
                    BaseLoadingProgressView.dismiss(getActivity());
                    if (getActivity() == null)
                        return;
                    // Gesture paging is enabled again only while this fragment is active.
                    if (bIsActive && getActivity() != null) {
                        ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                    }

                    // The splash view is removed when the first page finishes. On later page
                    // starts it is no longer found, so the progress view is shown.
                    final View splash = getActivity().findViewById(R.id.splash);
                    if (splash != null) {
                        ((ViewGroup) splash.getParent()).removeView(splash);
                    }
                }

                @Override
                public void onListSelected(String id) {

                }

                // Handles four cases. A fullscreen layer that opens hides and fixes the header and
                // footer; when it closes, they are shown and unfixed again. A modal layer that
                // opens disables the header and footer; when it closes, they are enabled again. In
                // fullscreen mode the footer is changed only while the fragment is active. Each
                // change is also written to mFragmentState, so onVirtualResume can restore it.
                @Override public void onEventLayer(boolean isFullScreen, boolean showLayer, final String callback) {
                    // display fullscreen
                    if (isFullScreen == true) {
                        // show fullscreen
                        if (showLayer == true) {
                            // fixed header, footer
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(true);
                                mHeaderView.hide();
                            }

                            if (mFooterView != null && HomeFragment.this.bIsActive == true) {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                            }

                            // The callback is kept only while the layer is open.
                            layerCloseCallback = callback;
                            showLayer();

                            mFragmentState.putBoolean("show_header", false);
                            mFragmentState.putBoolean("fixed_header", true);

                            mFragmentState.putBoolean("show_footer", false);
                            mFragmentState.putBoolean("fixed_footer", true);
                        }
                        // dismiss fullscreen
                        else {
                            // not fixed header, footer
                            if (mHeaderView != null) {
                                mHeaderView.setFixedHeader(false);
                                mHeaderView.show();
                            }

                            if (mFooterView != null && HomeFragment.this.bIsActive == true) {
                                mFooterView.setFixedFooter(false);
                                mFooterView.show();
                            }

                            layerCloseCallback = null;
                            dismissLayer();

                            mFragmentState.putBoolean("show_header", true);
                            mFragmentState.putBoolean("fixed_header", false);

                            mFragmentState.putBoolean("show_footer", true);
                            mFragmentState.putBoolean("fixed_footer", false);
                        }
                    }
                    // display modal
                    else {
                        // show modal
                        if (showLayer == true) {
                            layerCloseCallback = callback;
                            showLayer();
                            mHeaderView.setEnabled(false);
                            if (mFooterView != null) {
                                mFooterView.setEnabled(false);
                            }
                            // Only the enabled flags change for a modal; visibility and fixed
                            // flags keep their values.
                            mFragmentState.putBoolean("enable_header", false);
                            mFragmentState.putBoolean("enable_footer", false);
                        }
                        // dismiss modal
                        else {
                            layerCloseCallback = null;
                            mHeaderView.setEnabled(true);

                            if (mFooterView != null) {
                                mFooterView.setEnabled(true);
                            }
                            dismissLayer();
                            mFragmentState.putBoolean("enable_header", true);
                            mFragmentState.putBoolean("enable_footer", true);
                        }
                    }
                }
            });
        }

        GlobalWebChromeClient cjwowWebChromeClient = mWebView.getCJWOWWebChromeClient();
        if (cjwowWebChromeClient != null) {
            cjwowWebChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener() {
                @Override
                public void openFileChooser(ValueCallback<Uri> mUploadMessage, String acceptType) {
                    // The callback is kept in filePathCallbackNormal, and an image chooser is
                    // started with request code 2.
                    filePathCallbackNormal = mUploadMessage;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    // Only image content is offered.
                    i.setType("image/*");
                    HomeFragment.this.startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            2);
                }

                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    // The Uri-array variant is kept in filePathCallbackLollipop and uses request
                    // code 3.
                    filePathCallbackLollipop = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    HomeFragment.this.startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            3);
                }
            });
        }

    }

    @Override
    public void onStartDragging(int l, int t) {
        // Each drag and scroll callback is passed to the header and then to the footer, whichever
        // of them is set.
        if (mHeaderView != null)
            mHeaderView.onStartDragging(l, t);
        if (mFooterView != null)
            mFooterView.onStartDragging(l, t);
    }

    @Override
    public void onScroll(int l, int t) {
        if (mHeaderView != null)
            mHeaderView.onScroll(l, t);
        if (mFooterView != null)
            mFooterView.onScroll(l, t);
    }

    @Override
    public void onEndDragging(int l, int t) {
        if (mHeaderView != null)
            mHeaderView.onEndDragging(l, t);
        if (mFooterView != null)
            mFooterView.onEndDragging(l, t);
    }

    @Override
    public void onEndScroll(int l, int t) {
        if (mHeaderView != null)
            mHeaderView.onEndScroll(l, t);
        if (mFooterView != null) {
            mFooterView.onEndScroll(l, t);
            // Near the bottom of the page, a footer that is hidden but not fixed is shown again.
            // For a scroll height of 3000, a view height of 1800 and a header height of 120, the
            // threshold is 1080. At t=1100 the footer is shown if its translationY is greater than
            // 0.
            if (((mWebView.getScrollHeight() - mWebView.getHeight()) - mHeaderView.getHeight()) <= t && mFooterView.getFixedFooter() == false) {
                if (mFooterView.getTranslationY() > 0) {
                    mFooterView.show();
                }
            }
        }
    }

    @Override
    public void onLogin(Context context, Intent intent) {
        super.onLogin(context, intent);
        // Only acts when the open window is the dialog tagged "login_dialog", as set in
        // shouldOverrideUrlLoading.
        if (mOpenWindow != null) {
            if (mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog")) {
                mOpenWindow.dismiss();
                mOpenWindow = null;
                // After a successful login, the page loads the URL from this fragment's
                // REQUEST_URL argument and the login state is recorded.
                if (intent.getBooleanExtra("success", false)) {
                    mWebView.loadUrl(getArguments().getString(REQUEST_URL));
                    bIsLogin = true;
                } else {
                    // If login failed and the page has no title or a blank one, this fragment is closed.
                    if (mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0)
                        ((BaseActivity) getActivity()).dismissFragment();

                }
                // Cart and notification counts are read again after either outcome.
                mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
                mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
            }
        }
    }

    @Override
    public void goHome() {
        // Here goHome reloads the current page in the web view.
        if (this instanceof HomeFragment) {
            mWebView.reload();
        } else super.goHome();
    }

    @Override
    public void onLogout(Context context, Intent intent) {
        super.onLogout(context, intent);
        // The count is passed as the string "0", the same form read from preferences.
        mHeaderView.setCartCount("0");
        bIsLogin = false;
    }

    @Override
    public void onCartCount(Context context, Intent intent) {
        super.onCartCount(context, intent);
        String cartCount = intent.getStringExtra("extra_cart_count");
        // A broadcast without the extra_cart_count extra leaves the header count unchanged.
        if (cartCount != null)
            mHeaderView.setCartCount(cartCount);
    }

    @Override
    public void onLocaleChanged() {
        // A locale change is passed only to the header.
        mHeaderView.onLocaleChanged();
    }
}
