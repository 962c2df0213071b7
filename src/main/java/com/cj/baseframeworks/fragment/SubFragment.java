/*
 * Shows one web page in a GlobalWebView with a shared header and footer around it, and decides how
 * they behave from the page's URL. onCreateView loads the "url" argument, chooses a header type
 * and writes visibility flags into mFragmentState. The web-client callbacks keep those flags
 * current as pages load, layers open and links are followed. onVirtualResume reads the flags back
 * to restore the header and footer. Link clicks either load in place or push a new SubFragment,
 * open a login dialog, or return to the main page. mFooterView comes only from setFooterView, and
 * several paths use it without a null check, so the host must set it before the fragment is shown
 * or a layer opens.
 */
package com.cj.baseframeworks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.activity.LoginDialog;
import com.cj.baseframeworks.activity.SearchDialog;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.TitleCacheManager;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.MenuCategoryData;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the WebView's scroll listener, so the four drag and scroll callbacks below
 * slide the header and footer as the page moves.
 */
public class SubFragment extends com.cj.baseframeworks.fragment.BaseFragment implements GlobalWebView.OnScrollListener
{
    SwipeRefreshLayout mRefreshLayout;

    View 	   mRootView;
    GlobalWebView 	mWebView;
    /**
     * Login state read when the view was built; onVirtualResume compares it with the stored value
     * and reloads the page when they differ, and onLogin sets it after a successful login.
     */
    boolean    bIsLogin = false;

    private SelectLayerFragment mSelectLayer = null;
    private HeaderView mHeaderView;
    private FooterView mFooterView;
    private View mLoadView;

    /**
     * Raw list of category items, taken from the first top-level category in the stored menu data.
     * Elements are cast to MenuCategoryData.Item or CategoryItem. While it is non-null the header
     * title follows category selection; while it is null, page titles are used instead (see
     * onUpdateTitle).
     */
    private ArrayList mCategories;
    /**
     * Position in mCategories of the category shown in the header; it is passed to the select
     * layer and updated by taps there and by onListSelected.
     */
    int iCurrentCategoryIndex = 0;

    private String mPathSegment; // 주소에서 path 부분만 따로 얻어냄
    private String mLastPathSegment; // 주소에서 pathSegment 마지막 부분만 따로 얻어냄
    /**
     * Set by onPageStarted to a URL whose path differs from this fragment's page. When
     * shouldOverrideUrlLoading later sees exactly that URL, it loads it in place instead of
     * opening a new fragment. It is cleared when a page finishes and after each override decision.
     */
    private String mRedirectCheckUrl = null;

    /**
     * JavaScript expression the page supplies when it opens a layer; dismissLayer runs it in the
     * page so the page can close its own layer.
     */
    private String layerCloseCallback = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        bIsActive = true;
        // On first creation mLoadView is null, so the layout is inflated and the page loaded here.
        // A later call with the view kept skips all setup and returns the same view, so the loaded
        // page survives.
        if (mLoadView == null || mLoadView.getId() != R.layout.fragment_webview_sub)
        {
            mLoadView = getView(inflater, R.layout.fragment_webview_sub);
            mWebView = (GlobalWebView) mLoadView.findViewById(R.id.wv_body);

            // The "url" argument must be present; goUrl and shouldOverrideUrlLoading always put it
            // there.
            String url = getArguments().getString("url");
            Uri urlData = Uri.parse(url);
            urlData.getPathSegments();

            mLastPathSegment = urlData.getLastPathSegment();
            if (mLastPathSegment == null)
            {
                mLastPathSegment = "";
            }
            mPathSegment = urlData.getPath();
            // The trailing slash is removed so this path compares equal to the trimmed path in
            // shouldOverrideUrlLoading; for example, "/a/b/" becomes "/a/b".
            if (mPathSegment.endsWith("/")) mPathSegment = mPathSegment.substring(0, mPathSegment.length() - 1);

            bIsLogin = MallSharedPreference.getIsLogin(getContext());

            mWebView.loadUrl(url);
            mWebView.setOnScrollListener(this);

            mHeaderView = (HeaderView)mLoadView.findViewById(R.id.layout_header);

            // These are the default flags. The branches below override some of them, and
            // onVirtualResume applies them to the header and footer each time the fragment becomes
            // visible again.
            mFragmentState.putBoolean("show_header", true);
            mFragmentState.putBoolean("fixed_header", false);
            mFragmentState.putBoolean("show_footer", true);
            mFragmentState.putBoolean("fixed_footer", false);
            mFragmentState.putBoolean("enable_header", true);
            mFragmentState.putBoolean("enable_footer", true);

            // The header type comes from the first rule that matches, in this order: a host
            // outside the app host gives no header; then the search page; then the my-zone page;
            // then an "onair" page; then a root-category URL. Any other URL falls to the last
            // branch.
            if (!URLManager.getHost(getActivity()).contains(urlData.getHost()))
            {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
            }
            else if (URLManager.getWebUrl(getActivity(), URLManager.SEARCH_URL).contains(mLastPathSegment))
            {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH_RESULT);
            }
            else if (URLManager.getWebUrl(getActivity(), URLManager.MY_ZONE_URL).endsWith(mLastPathSegment))
            {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.MYZONE);
                mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
            }
            else if(mLastPathSegment.contains("onair"))
            {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
                mHeaderView.setFixedHeader(true);
                mFragmentState.putBoolean("fixed_header", true);
            }
            else if (url.contains(URLManager.rootCategoryPath()))
            {
                mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                mFragmentState.putBoolean("fixed_header", true);

                Gson gson = new Gson();
                // The menu is stored as JSON. Gson returns null when nothing is stored, which
                // skips the title lookup and leaves the header without a category title.
                MenuCategoryData menuCategoryData = gson.fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);

                if (menuCategoryData != null && menuCategoryData.categories.size()>0 )
                {
                    mCategories = menuCategoryData.categories.get(0).items;

                    for (int i=0; i<mCategories.size(); i++)
                    {
                        MenuCategoryData.CategoryItem item = (MenuCategoryData.CategoryItem)mCategories.get(i);

                        if (url.startsWith(item.url))
                        {
                            iCurrentCategoryIndex = i;
                            break;
                        }

                        if (item.items != null)
                        {
                            for (int j=0; j<item.items.size(); j++)
                            {
                                MenuCategoryData.CategoryItem subItem = (MenuCategoryData.CategoryItem)item.items.get(j);
                                if (url.startsWith(subItem.url))
                                {
                                    iCurrentCategoryIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    // If no item matches, the index stays at its initial 0, and the first
                    // category's name is shown.
                    mHeaderView.setTitle(((MenuCategoryData.CategoryItem)mCategories.get(iCurrentCategoryIndex)).name);
                }
            }
            else
            {
                boolean bIsContainCategory = false;
                String categoryName = "";
                Gson gson = new Gson();
                MenuCategoryData mMenuCategoryData = gson.fromJson(MallSharedPreference.getCategoryData(getActivity()), MenuCategoryData.class);

                if (mMenuCategoryData != null && mMenuCategoryData.categories.size()>0)
                {
                    mCategories = mMenuCategoryData.categories.get(0).items;

                    for (int i=0; i<mCategories.size(); i++)
                    {
                        MenuCategoryData.CategoryItem item = (MenuCategoryData.CategoryItem)mCategories.get(i);

                        if (url.startsWith(item.url))
                        {
                            iCurrentCategoryIndex = i;
                            break;
                        }

                        if (item.items != null)
                        {
                            int j = 0;
                            for (j=0; j<item.items.size(); j++)
                            {
                                MenuCategoryData.CategoryItem subItem = (MenuCategoryData.CategoryItem)item.items.get(j);
                                if (url.startsWith(subItem.url))
                                {
                                    iCurrentCategoryIndex = i;
                                    break;
                                }
                            }
                        }
                    }

                    MenuCategoryData.CategoryItem subItem = (MenuCategoryData.CategoryItem)mCategories.get(iCurrentCategoryIndex);

                    categoryName = subItem.name;
                }
                if (bIsContainCategory)
                {
                    mHeaderView.setHeaderType(HeaderView.TypeHeader.SELECT);
                    mHeaderView.setTitle(categoryName);
                    mFragmentState.putBoolean("fixed_header", true);
                }
                else
                {
                    // Clearing the list makes onUpdateTitle put page titles into the header, and
                    // makes onListSelected ignore selection events on this page.
                    mCategories = null;

                    mHeaderView.setHeaderType(HeaderView.TypeHeader.NONE);
                    // This is the product-detail test: an ".html" last segment that is outside the
                    // root category, or a URL with "product/view/id". For example,
                    // "/catalog/shoe-123.html" hides the footer and fixes it in place. The same
                    // test is repeated in onEventLayer, onPageFinished and the layout listener, so
                    // all four copies must change together.
                    if (    (mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !url.contains(URLManager.rootCategoryPath()))
                            ||
                            (url != null && url.contains("product/view/id"))
                    ) // 상품상세화면 처리
                    {
                        mFragmentState.putBoolean("show_footer", false);
                        mFragmentState.putBoolean("fixed_footer", true);
                    }
                    else
                    {
                        mFragmentState.putBoolean("fixed_header", false);
                    }
                }
                mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
            }

            // Dispatches header taps by item id. Ids not listed here are ignored.
            mHeaderView.setOnHeaderItemClickListener(new OnHeaderItemListener()
            {
                @Override
                public void onClick(int id, String url)
                {
                    switch (id)
                    {
                        case HeaderConstants.HEADER_ID_SEARCH :
                        {
                            // The search dialog is shown through the activity's fragment manager
                            // under the tag "search_dialog".
                            SearchDialog f = new SearchDialog();
                            f.show(getActivity().getSupportFragmentManager(), "search_dialog", true);
                            break;
                        }
                        case HeaderConstants.HEADER_ID_BACK :
                        {
                            goBack();
                            break;
                        }
                        case HeaderConstants.HEADER_ID_CART :
                        {
                            goCart();
                            break;
                        }
                        case HeaderConstants.HEADER_ID_TITLE : // 타이틀 버튼
                        {
                            // The header stays marked as selected while the layer is open; both
                            // onItemClick and onCancel clear the mark. The layer is given
                            // mCategories, which is null on every page without a SELECT header.
                            mHeaderView.setSelected(true);
                            mSelectLayer = new SelectLayerFragment();
                            mSelectLayer.setDatas(mCategories, iCurrentCategoryIndex);
                            mSelectLayer.setOnEventListener(new SelectLayerFragment.OnEventListener()
                            {
                                @Override
                                public void onItemClick(int position, long id)
                                {
                                    iCurrentCategoryIndex = position;

                                    // A CategoryItem navigates to its url. Any other item stays on
                                    // the page and calls the page's selectOnairChannel function
                                    // with the item id. In both cases the title shows the item's
                                    // name.
                                    MenuCategoryData.Item item = (MenuCategoryData.Item)mCategories.get(position);

                                    if (item instanceof MenuCategoryData.CategoryItem)
                                        mWebView.loadUrl(((MenuCategoryData.CategoryItem)item).url);
                                    else // 추천 ON-air 처리
                                    {
                                        mWebView.loadUrl("javascript:selectOnairChannel('"+item.id+"')");
                                    }

                                    mHeaderView.setTitle(item.name);
                                    mHeaderView.setSelected(false);
                                }

                                @Override
                                public void onCancel()
                                {
                                    mHeaderView.setSelected(false);
                                }
                            }) ;

                            // The layer is added to the activity's R.id.layout_layer container
                            // with the activity's fragment manager, so it is drawn over the whole
                            // screen and not inside this fragment.
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.add(R.id.layout_layer, mSelectLayer);
                            transaction.commit();
                            break;
                        }
                        case HeaderConstants.HEADER_ID_NOTI :
                        {
                            goUrl(URLManager.getWebUrl(getActivity(), URLManager.MESSAGE_CENTER_URL));
                            break;
                        }
                        case HeaderConstants.HEADER_ID_SETTING :
                        {
                            goUrl(URLManager.getWebUrl(getActivity(), URLManager.SETTING_URL));
                            break;
                        }
                    }
                }

                @Override
                public void onSearch(String keyword)
                {
                }

                @Override
                public void onChangedSearchText(String txt)
                {

                }
            });
            setWebViewInterfaceListener();
        }

        return mLoadView;
    }

    /**
     * Opens the URL as a new SubFragment on the activity's stack. The host activity must be a
     * BaseActivity.
     */
    private void goUrl(String url)
    {
        BaseFragment f = new SubFragment();

        Bundle argument = new Bundle();
        argument.putString("url", url);
        f.setArguments(argument);

        ((BaseActivity)getActivity()).showFragment(f);
    }

    @Override
    public WebView getWebView()
    {
        return mWebView;
    }

    /**
     * Passes the fragment's resume and pause to the WebView, so its own processing starts and
     * stops with the fragment.
     */
    @Override
    public void onResume()
    {
        if (mWebView != null)
            mWebView.onResume();
        super.onResume();
    }

    @Override
    public void onPause()
    {
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    /**
     * Runs when the fragment is shown again. It resumes the WebView and attaches the layout
     * listener, reloads the page if the login state changed, refreshes the cart and notice counts,
     * and reapplies the header and footer flags from mFragmentState.
     */
    @Override
    public void onVirtualResume()
    {
        super.onVirtualResume();

        if (mWebView != null)
        {
            mWebView.onResume();
        }

        // The listener is attached here and removed in onVirtualPause, so only the visible
        // fragment reacts to layout changes.
        mWebView.addOnLayoutChangeListener(mOnLayoutChangeListener);

        boolean bCurrentLogin = MallSharedPreference.getIsLogin(getContext());

        if (bIsLogin != bCurrentLogin)
        {
            bIsLogin = bCurrentLogin;

            mWebView.reload(true);
        }

        mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));

        // onCreateView always leaves mLastPathSegment non-null, so this guard passes whenever the
        // view was built first.
        if (mLastPathSegment != null)
        {
            if (mFragmentState.getBoolean("show_header"))
            {
                mHeaderView.show();
            }
            else
            {
                mHeaderView.hide();
            }
            mHeaderView.setFixedHeader(mFragmentState.getBoolean("fixed_header"));
            mHeaderView.setEnabled(mFragmentState.getBoolean("enable_header"));

            if (mFragmentState.getBoolean("show_footer"))
            {
                mFooterView.show();
            }
            else
            {
                mFooterView.hide();
            }
            mFooterView.setFixedFooter(mFragmentState.getBoolean("fixed_footer"));
            mFooterView.setEnabled(mFragmentState.getBoolean("enable_footer"));
        }
    }

    @Override
    public void onVirtualPause()
    {
        super.onVirtualPause();
        if (mWebView != null)
        {
            mWebView.onPause();
            mWebView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    /**
     * The footer is shared and owned by the host. It must be set before onVirtualResume, the
     * layout listener or a non-full layer uses it.
     */
    public void setFooterView(FooterView view)
    {
        mFooterView = view;
    }

    private void setWebViewInterfaceListener()
    {
        GlobalWebViewClient webViewClient = mWebView.getCJWOWWebViewClient();

        if (webViewClient != null)
        {
            webViewClient.setOnWebViewClientListener(new OnWebViewClientListener()
            {
                @Override
                public void onImageUpload(String callbackUrl)
                {
                    startImageUpload(callbackUrl);
                }

                @Override
                public void onUpdateTitle(String title)
                {
                    // Titles reported by the page are used only on pages without a category list,
                    // and only when they are non-empty. Each title is cached by URL path, so
                    // onPageStarted and onLocaleChanged can show it before the page reports it
                    // again.
                    if (mCategories == null && !TextUtils.isEmpty(title))
                    {
                        mHeaderView.setTitle(title);
                        Uri uri = Uri.parse(mWebView.getUrl());
                        TitleCacheManager.instance().setTitle(uri.getPath(), title);
                    }
                }

                @Override
                public void onListSelected(String id)
                {
                    // The page reports the selected id. It is matched, ignoring case, first
                    // against top-level ids and then against sub-item ids. A sub-item match shows
                    // its parent's name and index; for example, a shoes id under "Women" shows
                    // "Women".
                    if (mCategories != null)
                    {
                        for (int i = 0; i < mCategories.size(); i++)
                        {
                            MenuCategoryData.Item item = (MenuCategoryData.Item) mCategories.get(i);
                            if (id.equalsIgnoreCase(item.id))
                            {
                                iCurrentCategoryIndex = i;
                                mHeaderView.setTitle(item.name);
                                break;
                            }

                            if (item instanceof MenuCategoryData.CategoryItem &&
                                ((MenuCategoryData.CategoryItem) item).items != null)
                            {
                                for (int j=0; j<((MenuCategoryData.CategoryItem) item).items.size(); j++)
                                {
                                    MenuCategoryData.Item subItem = ((MenuCategoryData.CategoryItem)item).items.get(j);
                                    if (id.equalsIgnoreCase(subItem.id))
                                    {
                                        iCurrentCategoryIndex = i;
                                        mHeaderView.setTitle(item.name);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onEventLayer(boolean isFull, boolean sbOpen, String call)
                {
                    // A full-screen layer hides the header and footer and records them as hidden
                    // and fixed. Closing it restores them by header type and by the product test.
                    // A partial layer disables header and footer taps instead of hiding them.
                    if (isFull)
                    {
                        if (sbOpen)
                        {
                            if (mHeaderView != null)
                            {
                                mHeaderView.setFixedHeader(true);
                                mHeaderView.hide();
                            }
                            if (mFooterView != null && bIsActive)
                            {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                            }
                            // The callback is stored before showLayer because dismissLayer reads
                            // it to close the layer in the page.
                            layerCloseCallback = call;
                            showLayer();
                            mFragmentState.putBoolean("show_header", false);
                            mFragmentState.putBoolean("fixed_header", true);
                            mFragmentState.putBoolean("show_footer", false);
                            mFragmentState.putBoolean("fixed_footer", true);
                        }
                        else
                        {
                            if (mHeaderView != null)
                            {
                                // When the layer closes, SELECT and on-air pages keep a fixed
                                // header, as onCreateView set up for them.
                                if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT || mWebView.getUrl().contains("onair"))
                                {
                                    mHeaderView.setFixedHeader(true);
                                    mFragmentState.putBoolean("fixed_header", true);
                                }
                                else
                                {
                                    mHeaderView.setFixedHeader(false);
                                    mFragmentState.putBoolean("fixed_header", false);
                                }
                                mHeaderView.show();
                                mFragmentState.putBoolean("show_header", true);
                            }
                            if (mFooterView != null && bIsActive)
                            {
                                if (     (mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !mWebView.getUrl().contains(URLManager.rootCategoryPath()))
                                        ||
                                        (mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id"))
                                        ) // 상품상세화면 처리
                                {
                                    mFooterView.setFixedFooter(true);
                                    mFooterView.hide();
                                    mFragmentState.putBoolean("show_footer", false);
                                    mFragmentState.putBoolean("fixed_footer", true);
                                }
                                else
                                {
                                    mFooterView.setFixedFooter(false);
                                    mFooterView.show();
                                    mFragmentState.putBoolean("show_footer", true);
                                    mFragmentState.putBoolean("fixed_footer", false);
                                }
                            }
                            // The callback is cleared before dismissLayer, so a close started by
                            // the page does not call the page's close function a second time.
                            layerCloseCallback = null;
                            dismissLayer();
                        }
                    }
                    else
                    {
                        if (sbOpen)
                        {
                            layerCloseCallback = call;
                            showLayer();

                            // A partial layer blocks header and footer taps; dismissLayer enables
                            // them again and resets the flags.
                            mHeaderView.setEnabled(false);
                            mFooterView.setEnabled(false);
                            mFragmentState.putBoolean("enable_header", false);
                            mFragmentState.putBoolean("enable_footer", false);
                        }
                        else
                        {
                            layerCloseCallback = null;
                            dismissLayer();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returns false to let the WebView load the URL in place. It returns true when
                    // the URL is handled here: by the login dialog, by returning to the main page,
                    // or by opening a new fragment.
                    Uri newUrl = Uri.parse(url);

                    // Login and logout paths open a LoginDialog with the URL and do not load the
                    // page. The dialog is kept in mOpenWindow so onLogin can find it by its
                    // "login_dialog" tag and dismiss it.
                    if (newUrl.getPath().contains("/customer/account/login") ||
                            newUrl.getPath().contains("/customer/account/logout"))
                    {
                        if (getActivity() != null)
                        {
                            LoginDialog f = new LoginDialog();
                            mOpenWindow = f;
                            f.show(getActivity().getSupportFragmentManager(), "login_dialog", url);
                        }
                    }
                    else if (WebUtil.isMainPage(getContext(), url))
                    {
                        ((BaseActivity)getActivity()).dismissAllFragment(false);
                    }
                    else if (url.startsWith(URLManager.getHost(getActivity())) || !url.startsWith(URLManager.getHost(getActivity(), true)))
                    {
                        // URLs that reach this point are loaded in place or opened in a new
                        // SubFragment. A URL with no path segments always loads in place.
                        List<String> paths = newUrl.getPathSegments();

                        if (paths.size() == 0)
                        {
                            layerCloseCallback = null;
                            mRedirectCheckUrl = null;
                            return false;
                        }

                        // The path is trimmed the same way as mPathSegment, so "/a/b/" and "/a/b"
                        // count as the same page.
                        String path = newUrl.getPath();
                        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);

                        // The URL loads in place in three cases: it is the URL onPageStarted
                        // stored, its path equals this page's path, or its path holds the root
                        // category key. Example: on "/women/dress.html", a link to
                        // "/women/dress.html?color=red" has the same path and stays in this
                        // fragment.
                        if ((mRedirectCheckUrl != null && mRedirectCheckUrl.equalsIgnoreCase(url))
                                || path.equalsIgnoreCase(mPathSegment)
                                || path.contains(URLManager.rootCategoryKey()))
                        {
                            layerCloseCallback = null;
                            mRedirectCheckUrl = null;
                            // An in-place load while a layer is showing brings the header back; on
                            // a non-SELECT page the header is also unpinned.
                            if (isShowingLayer())
                            {
                                if(mHeaderView != null)
                                {
                                    if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT)
                                    {
                                        mHeaderView.show();
                                        mFragmentState.putBoolean("show_header", true);
                                    }
                                    else
                                    {
                                        mHeaderView.show();
                                        mHeaderView.setFixedHeader(false);
                                        mFragmentState.putBoolean("show_header", true);
                                        mFragmentState.putBoolean("fixed_header", false);
                                    }
                                }
                            }
                            return false;
                        }
                        else
                        {
                            // Moving between checkout pages stays in one fragment; for example,
                            // "/checkout/cart" to "/checkout/onepage" loads in place.
                            if (mPathSegment.contains("checkout") && path.contains("checkout"))
                            {
                                return false;
                            }

                            // A layer left open on this page is closed, and its page callback run,
                            // before the new fragment is pushed.
                            if (isShowingLayer())
                            {
                                if (layerCloseCallback != null)
                                {
                                    dismissLayer();
                                    mWebView.loadUrl("javascript:" + layerCloseCallback + ";");
                                }
                            }

                            BaseFragment     f = new SubFragment();
                            Bundle    argument = new Bundle();
                            argument.putString("url", url);
                            f.setArguments(argument);

                            if (getActivity() != null)
                            {
                                ((BaseActivity) getActivity()).showFragment(f);
                            }
                        }
                    }
                    else
                    {
                        return false;
                    }

                    // Every handled branch ends here and returns true, so the WebView does not
                    // load the URL itself.
                    mRedirectCheckUrl = null;
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url)
                {
                    // A start on a different path stores the exact URL, so a matching override
                    // request for it loads in place rather than in a new fragment.
                    Uri newUrl = Uri.parse(url);

                    if (!newUrl.getPath().equalsIgnoreCase(mPathSegment))
                    {
                        mRedirectCheckUrl = url;
                    }

                    // A title cached for this path is shown at once, before the page reports its
                    // own title.
                    if (TitleCacheManager.instance().hasPath(newUrl.getPath()))
                    {
                        mHeaderView.setTitle(TitleCacheManager.instance().getTitle(newUrl.getPath()));
                    }

                    // A load that starts while a layer is showing resets every flag to the plain
                    // state: header and footer shown, unpinned and enabled.
                    if (isShowingLayer())
                    {
                        mFragmentState.putBoolean("show_header", true);
                        mHeaderView.show();
                        if (mHeaderView.getHeaderType() == HeaderView.TypeHeader.SELECT)
                        {
                            mFragmentState.putBoolean("fixed_header", false);
                            mHeaderView.setFixedHeader(false);
                        }
                        else
                        {
                            mFragmentState.putBoolean("fixed_header", false);
                            mHeaderView.setFixedHeader(false);
                        }

                        mFragmentState.putBoolean("show_footer", true);
                        mFragmentState.putBoolean("fixed_footer", false);
                        mFragmentState.putBoolean("enable_header", true);
                        mFragmentState.putBoolean("enable_footer", true);
                    }

                    // The progress view shown here is dismissed in onPageFinished.
                    BaseLoadingProgressView.show(getActivity());

                    if (url.contains("ajaxSetNotification")) // 알림설정 처리로 시작하는 경우
                    {
                        if (getActivity() != null)
                        {
                            // After 10000 ms, a broadcast of "global.event.ACTION_REQUEST" is
                            // sent. The activity is checked again when the message arrives,
                            // because the fragment may have been detached by then.
                            Handler handler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    super.handleMessage(msg);
                                    if (getActivity() != null)
                                    {
                                        getActivity().sendBroadcast(new Intent("global.event.ACTION_REQUEST"));
                                    }
                                }
                            };

                            handler.sendEmptyMessageDelayed(0, 10000);
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // The footer rule is applied again when the page finishes, except for URLs
                    // that contain "#max-widget".
                    BaseLoadingProgressView.dismiss(getActivity());
                    if (getActivity() != null && !url.contains("#max-widget"))
                    {
                        if ((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !mWebView.getUrl().contains(URLManager.rootCategoryPath()))
                                ||
                                (mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id")))
                        {
                            // The footer itself changes only while this fragment is active, but
                            // the flags are written either way, so onVirtualResume applies them
                            // later.
                            if (bIsActive && mFooterView != null)
                            {
                                mFooterView.setFixedFooter(true);
                                mFooterView.hide();
                                ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                            }
                            mFragmentState.putBoolean("show_footer", false);
                            mFragmentState.putBoolean("fixed_footer", true);
                        }
                        else
                        {
                            if (bIsActive && mFooterView != null)
                            {
                                mFooterView.setFixedFooter(false);
                                mFooterView.show();
                                ((BaseActivity) getActivity()).setGesturePagingEnabled(true);
                            }
                            mFragmentState.putBoolean("show_footer", true);
                            mFragmentState.putBoolean("fixed_footer", false);
                        }
                    }

                    // The redirect check lasts for one load only; a finished page ends it.
                    mRedirectCheckUrl = null;
                }
            });
        }

        GlobalWebChromeClient webChromeClient = mWebView.getCJWOWWebChromeClient();

        if (webChromeClient != null)
        {
            webChromeClient.setOnWebChromeClientListener(new OnWebChromeClientListener()
            {
                @Override
                public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
                {
                    // The callback is stored in a field inherited from the base class, and an
                    // openable-image chooser is started. This path uses request code 3, while the
                    // single-Uri path below uses request code 2.
                    filePathCallbackLollipop = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 3);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
                {
                    filePathCallbackNormal = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
                }
            });
        }
    }

    /**
     * If a layer is showing and the page gave a close callback, the callback runs first. A call
     * form is used as it stands, so "close('x')" becomes "javascript:close('x');", while a bare
     * name gets "()" appended. The base dismissal then runs, and header and footer taps are
     * enabled again. A callback containing "chatWindowCheck" returns early, which skips the base
     * dismissal and the re-enabling.
     */
    @Override
    public void dismissLayer()
    {
        if (bIsShowLayer && layerCloseCallback != null)
        {
            if(layerCloseCallback.contains("chatWindowCheck"))
                return;
            if (layerCloseCallback.endsWith(")"))
            {
                CJOGLog.d("layerCloseCallback : "+layerCloseCallback);
                mWebView.loadUrl("javascript:" + layerCloseCallback + ";");
            }
            else
            {
                mWebView.loadUrl("javascript:" + layerCloseCallback + "();");
            }
        }

        super.dismissLayer();

        if (mHeaderView != null)
        {
            mHeaderView.setEnabled(true);
            mFragmentState.putBoolean("enable_header", true);
        }
        if (mFooterView != null)
        {
            mFooterView.setEnabled(true);
            mFragmentState.putBoolean("enable_footer", true);
        }
    }

    /**
     * Each scroll event is passed on to the header and footer, which check for null because either
     * may be missing.
     */
    @Override
    public void onStartDragging(int dx, int dy)
    {
        if (mHeaderView != null) mHeaderView.onStartDragging(dx, dy);
        if (mFooterView != null) mFooterView.onStartDragging(dx, dy);
    }

    @Override
    public void onScroll(int dx, int dy)
    {
        if (mHeaderView != null) mHeaderView.onScroll(dx, dy);
        if (mFooterView != null) mFooterView.onScroll(dx, dy);
    }

    @Override
    public void onEndDragging(int dx, int dy)
    {
        if (mHeaderView != null) mHeaderView.onEndDragging(dx, dy);
        if (mFooterView != null) mFooterView.onEndDragging(dx, dy);
    }

    /**
     * After a scroll ends, the remainder is computed as scroll height minus view height minus
     * header height. Example: 3000 − 1800 − 120 = 1080. When dy is at least that remainder, and
     * the footer is not fixed and is moved down (translationY > 0), the footer is shown.
     */
    @Override
    public void onEndScroll(int dx, int dy)
    {
        if (mHeaderView != null) mHeaderView.onEndScroll(dx, dy);
        if (mFooterView != null)
        {
            mFooterView.onEndScroll(dx, dy);
            CJOGLog.d("TT :" + ( mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight()));
            if (
                   (mWebView.getScrollHeight() - mWebView.getHeight() - mHeaderView.getHeight()<=dy)
                    && (!mFooterView.getFixedFooter()) && mFooterView.getTranslationY()>0
                    )
            {
                mFooterView.show();
            }
        }
    }

    /**
     * Runs when the WebView's layout changes height from a non-zero old height. If the bottom grew
     * by more than the footer height, the product test decides whether the footer is shown.
     * Otherwise the footer is hidden and fixed. Example: old 0..1000, footer 150, new bottom 1600
     * exceeds 1150, so the footer is shown unless this is a product page; a new bottom of 900
     * hides it.
     */
    View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            int nChangedHeight = oldBottom - oldTop;
            if (nChangedHeight > 0 && v.getHeight() != nChangedHeight)
            {
                if (bottom > oldBottom + mFooterView.getHeight())
                {
                    if ( (!isShowingLayer())
                        &&
                            ((mLastPathSegment.contains(".html") && !mLastPathSegment.contains(URLManager.rootCategoryKey()) && !mWebView.getUrl().contains(URLManager.rootCategoryPath()))
                                    ||
                                    (mWebView.getUrl() != null && mWebView.getUrl().contains("product/view/id"))))
                    {
                        mFooterView.setFixedFooter(true);
                        mFooterView.hide();
                    }
                    else
                    {
                        mFooterView.setFixedFooter(false);
                        mFooterView.show();
                    }
                }
                else
                {
                    mFooterView.setFixedFooter(true);
                    mFooterView.hide();
                }
            }
        }
    };

    /**
     * Acts only on a login dialog this fragment opened. On success it loads the original "url"
     * argument again. On failure it closes the fragment if the page never got a title. The cart
     * and notice counts are refreshed in every case.
     */
    @Override
    public void onLogin(Context context, Intent intent)
    {
        super.onLogin(context, intent);

        if (mOpenWindow != null && mOpenWindow.getTag() != null && mOpenWindow.getTag().equalsIgnoreCase("login_dialog"))
        {
            mOpenWindow.dismiss();
            mOpenWindow = null;
            if (intent.getBooleanExtra("success", false))
            {
                bIsLogin = true;
                mWebView.loadUrl(getArguments().getString("url"));
            }
            else
            {
                if (mWebView.getTitle() == null || mWebView.getTitle().trim().length() == 0)
                {
                    ((BaseActivity) getActivity()).dismissFragment(true);
                }
            }
        }
        mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
    }

    @Override
    public void onLogout(Context context, Intent intent)
    {
        super.onLogout(context, intent);

        mHeaderView.setCartCount(MallSharedPreference.getCartCount(getActivity()));
        mHeaderView.setNotiCount(MallSharedPreference.getNotiCount(getActivity()));
    }

    /**
     * A count broadcast without the extra leaves the header's current count unchanged; the notice
     * handler below works the same way.
     */
    @Override
    public void onCartCount(Context context, Intent intent)
    {
        super.onCartCount(context, intent);

        String txt = intent.getStringExtra("extra_cart_count");

        if (txt != null)
            mHeaderView.setCartCount(txt);
    }

    @Override
    public void onNotiCount(Context context, Intent intent)
    {
        super.onNotiCount(context, intent);

        String txt = intent.getStringExtra("extra_noti_count");

        if (txt != null)
            mHeaderView.setNotiCount(txt);
    }

    @Override
    public void onLocaleChanged()
    {
        // After a locale change the title cached for the current path is shown again. A path with
        // no cached title keeps the title it shows.
        Uri uri = Uri.parse(mWebView.getUrl());
        if (TitleCacheManager.instance().hasPath(uri.getPath()))
            mHeaderView.setTitle(TitleCacheManager.instance().getTitle(uri.getPath()));
    }

}
