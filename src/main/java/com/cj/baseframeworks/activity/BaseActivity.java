/*
 * Abstract base activity that gives each screen a shared Volley request queue and HTTP helper,
 * keeps WebView cookie syncing running only while in the foreground, and routes fragment
 * navigation through a pager. GET and POST calls made without their own listeners fall back to
 * built-in ones that parse the body as JSON and pass it to the subclass's onReceive, or just log
 * errors. setFragmentViewPager must be called before showFragment, the dismiss methods or the go
 * methods, because they all work through mViewPager. showFragment ignores a repeat request for the
 * same url made within half a second.
 */
package com.cj.baseframeworks.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieSyncManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cj.baseframeworks.fragment.BaseFragment;
import com.cj.baseframeworks.fragment.BaseFragmentPagerAdapter;
import com.cj.baseframeworks.fragment.BaseFragmentViewPager;
import com.cj.baseframeworks.fragment.SubFragment;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.network.HttpManager;
import com.cj.baseframeworks.network.VolleySingleton;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public abstract class BaseActivity extends AppCompatActivity {
    protected RequestQueue mRequestQueue;
    private HttpManager mHttpManager;
    BaseFragmentPagerAdapter mFragmentPageAdapter;
    BaseFragmentViewPager mViewPager;

    BaseFragment recentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes from the singleton, so every activity shares one queue rather than creating its
        // own.
        mRequestQueue = VolleySingleton.getInstance(this).getRequestQueue();
        mHttpManager = HttpManager.getInstance(this);
        // The adapter exists from creation but is attached to a pager only when
        // setFragmentViewPager runs.
        mFragmentPageAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());

        // Must run before onResume, whose getInstance() call relies on this instance existing.
        CookieSyncManager.createInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Default success listener used when a caller passes a null listener to requestGet or
     * requestPost.
     */
    private Response.Listener<String> mListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            CJOGLog.d("Volley", "Response : " + response);
            JSONObject jo = null;
            try {
                jo = new JSONObject(response);
            } catch (JSONException e) {
                CJOGLog.d("Volley", "Response JSONException e: " + e.getMessage());
            }
            // If parsing failed, jo is still null here, so onReceive must accept a null argument.
            onReceive(jo);
        }
    };

    /**
     * Default error listener only logs, so onReceive is not called for failed requests.
     */
    private Response.ErrorListener mErrListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            CJOGLog.d("Volley", "requestHttp error : " + error);
        }
    };

    public void requestGet(String url, String tag, Response.Listener<String> listener, Response.ErrorListener errListener) {
        mHttpManager.requestHttp(Request.Method.GET,
                url,
                null,
                listener == null ? mListener : listener,
                errListener == null ? mErrListener : errListener,
                tag);
    }

    public void requestPost(String url, String tag, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errListener) {
        mHttpManager.requestHttp(Request.Method.POST,
                url,
                params,
                listener == null ? mListener : listener,
                errListener == null ? mErrListener : errListener,
                tag);
    }

    /**
     * Unlike GET and POST, no default listeners are substituted here; the given ones are passed on
     * as they are.
     */
    public void requestMultipart(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, File imageFile) {
        mHttpManager.multipartRequestHttp(url, listener, errorListener, imageFile);
    }

    /**
     * Gets the parsed response body, or null when the body was not valid JSON.
     */
    public abstract void onReceive(JSONObject res);

    /**
     * Hands the activity's adapter to the pager; every navigation method below depends on this
     * call.
     */
    public void setFragmentViewPager(BaseFragmentViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.setAdapter(mFragmentPageAdapter);
    }

    /**
     * Returns null when the request is skipped as a repeat, otherwise whatever the pager returns.
     * For example, tapping the same url twice within 500 ms shows it once; after 500 ms the record
     * is cleared and the same url opens again.
     */
    public BaseFragment showFragment(BaseFragment fragment) {
        if (recentFragment != null) {
            // Both fragments need a "url" argument, and the urls are compared without regard to
            // case.
            String url = fragment.getArguments().getString("url");
            if (url.equalsIgnoreCase(recentFragment.getArguments().getString("url"))) {
                // url is samething
                return null;
            }
        }
        // forget the last shown fragment after a short delay, so only quick repeats are ignored
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                recentFragment = null;
            }
        };

        // Each call schedules its own clear, so an earlier call's timer can clear a newer record
        // before that record's own 500 ms pass.
        handler.sendEmptyMessageDelayed(0, 500);
        recentFragment = fragment;
        // Sets the record before delegating, so even a fragment the pager declines still blocks
        // repeats for the delay.
        return mViewPager.showFragment(fragment);
    }

    public BaseFragment dismissFragment() {
        return mViewPager.dismissFragment();
    }

    public BaseFragment dismissFragment(boolean removeHistory) {
        return mViewPager.dismissFragment(removeHistory);
    }

    public void dismissAllFragment() {
        mViewPager.dismissAllFragment();
    }

    public void dismissAllFragment(boolean removeHistory) { mViewPager.dismissAllFragment(removeHistory); }

    public void goHome() {
        // Passes false, the same flag that dismissFragment and dismissAllFragment forward to the
        // pager.
        dismissAllFragment(false);
    }

    public void goMenu(){
        CategoryDialog category = new CategoryDialog();
        category.show(getSupportFragmentManager(), "category_dialog");
    }

    public void goSearch(){
        SearchDialog share = new SearchDialog();
        share.show(getSupportFragmentManager(), "search_dialog");
    }

    /**
     * A prefix match on the current page's url reloads the page in place instead of stacking a
     * duplicate, so subpages of the wish list also count as already shown. A different page opens
     * a new SubFragment through showFragment, which applies the repeat guard. If the current
     * WebView has no url yet, nothing happens.
     */
    public void goWish() {
        String url = URLManager.getWebUrl(this, URLManager.WISH_LIST_URL);
        String currentUrl = mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().getUrl();

        if(currentUrl !=null){
            if(currentUrl.startsWith(url)){
                mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().reload();
            }else{
                BaseFragment fragment = new SubFragment();
                Bundle args = new Bundle();
                args.putString("url", url);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }

    }

    /**
     * Works like goWish but with MY_ZONE_URL: reload when already there, push a new SubFragment
     * otherwise, and do nothing when the current url is null.
     */
    public void goMyZone() {
        String url = URLManager.getWebUrl(this, URLManager.MY_ZONE_URL);
        String currentUrl = mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().getUrl();

        if(currentUrl !=null){
            if(currentUrl.startsWith(url)){
                mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().reload();
            }else{
                BaseFragment fragment = new SubFragment();
                Bundle args = new Bundle();
                args.putString("url", url);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }



    }

    /**
     * Same behaviour as goWish, using CHECKOUT_URL.
     */
    public void goCart(){
        String url = URLManager.getWebUrl(this, URLManager.CHECKOUT_URL);
        String currentUrl = mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().getUrl();

        // A WebView that has not loaded anything yet reports a null url, and in that case the tap
        // does nothing.
        if(currentUrl == null){

        }else
            if(currentUrl !=null){
            if(currentUrl.startsWith(url)){
                mViewPager.getFragment(mViewPager.getCurrentItem()).getWebView().reload();
            }else{
                BaseFragment fragment = new SubFragment();
                Bundle args = new Bundle();
                args.putString("url", url);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }
    }

    /**
     * Turns swipe paging on or off on the attached pager.
     */
    public void setGesturePagingEnabled(boolean enabled){
        mViewPager.setPagingEnabled(enabled);
    }

}
