/*
 * Base fragment for pages of a BaseActivity. It tracks whether it is the visible page (bIsActive,
 * switched by the pager's virtual pause and resume) and whether a layer popup is open, which turns
 * off the activity's gesture paging. It caches one inflated root view keyed by layout id. Activity
 * results for the web file choosers and the image upload are handed back to stored page callbacks,
 * and broadcast actions go to empty hooks that subclasses override. Navigation calls are passed to
 * the host, which must be a BaseActivity or the cast throws.
 */
package com.cj.baseframeworks.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BaseActivity;
import com.cj.baseframeworks.task.UploadImageApiTask;
import com.cj.baseframeworks.util.CommonUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

/**
 * 기본 프래그먼트 구현 클래스
 */
public class BaseFragment extends Fragment {

    static final public String REQUEST_URL = "url";


    DialogFragment mOpenWindow = null;

    View mRootView = null;

    /**
     * True from showLayer until dismissLayer; the pager's goBack reads it through isShowingLayer
     * to close the layer before leaving the page.
     */
    boolean bIsShowLayer = false;
    /**
     * Set on view creation and then switched by BaseFragmentViewPager as pages scroll in and out,
     * while the fragment itself stays attached.
     */
    boolean bIsActive = false;

    Bundle mFragmentState = new Bundle();

    // the page's file chooser callbacks, answered in onActivityResult
    ValueCallback<Uri>   filePathCallbackNormal;
    ValueCallback<Uri[]> filePathCallbackLollipop;

    // the page's callback for a review image upload, answered in onActivityResult
    String mImageUploadCallback;


    public BaseFragment() {

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        bIsActive = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Called by the pager when scrolling leaves this page, not by the fragment lifecycle.
     */
    public void onVirtualPause(){
        bIsActive = false;
    }

    public void onVirtualResume(){
        bIsActive = true;
    }

    /**
     * A layer opened while this page is not the active one leaves paging on; dismissLayer turns it
     * back on whatever the state.
     */
    public void showLayer() {
        bIsShowLayer = true;
        if(bIsActive) {
            ((BaseActivity)getActivity()).setGesturePagingEnabled(false);
        }
    }

    public void dismissLayer() {
        bIsShowLayer = false;
        ((BaseActivity)getActivity()).setGesturePagingEnabled(true);
    }



    public View getView(LayoutInflater inflater, int res) {
        return getView(inflater,res,false);
    }

    /**
     * The layout id is stored as the root's id, so a call with another layout re-inflates: layout
     * A, then B, then A inflates three times. Inflating with a null parent ignores the root's XML
     * layout params.
     */
    public View getView(LayoutInflater inflater, int res, boolean bRefresh) {
        if (bRefresh || mRootView == null || (mRootView.getId() != res)) {
            mRootView = inflater.inflate(res, null, false);
            mRootView.setId(res);
        }
        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 answers openFileChooser, 3 answers onShowFileChooser, 4 startImageUpload.
        if (requestCode == 2) {
            // No pending chooser means there is nothing to answer.
            if (null == filePathCallbackNormal) return;
            // A cancelled or empty pick answers null, so the page still learns the chooser closed.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallbackNormal.onReceiveValue(result);
            // Cleared so the same callback is never answered twice.
            filePathCallbackNormal = null;
        } else if (requestCode == 3) {
            if (null == filePathCallbackLollipop) return;
            // parseResult yields null on cancel, which the page takes as no selection.
            filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallbackLollipop = null;
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            // A Uri that resolves to no path skips the upload.
            String imagePath = CommonUtil.getImageNameToUri(getActivity(), data.getData());
            if (imagePath != null) {
                // getWebView is null here; subclasses hosting a page override it to give the task
                // its view.
                new UploadImageApiTask(getActivity(), imagePath, mImageUploadCallback, (CJOGWebView) getWebView()).execute();
            }
        }
    }

    /**
     * Lets the user pick a review image; onActivityResult uploads it and hands the answer to the
     * page's callback.
     */
    public void startImageUpload(String callback) {
        // Kept for later, because the answer arrives in onActivityResult under request code 4.
        mImageUploadCallback = callback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), 4);
    }

    public WebView getWebView(){
        return null;
    }

    public boolean isShowingLayer() {
        return bIsShowLayer;
    }

    /**
     * The activity's dismissFragment does the stepping back.
     */
    public void goBack() {
        ((BaseActivity)getActivity()).dismissFragment();
    }
    public void goHome() {
        ((BaseActivity)getActivity()).goHome();
    }
    public void goMenu() {
        ((BaseActivity)getActivity()).goMenu();
    }
    public void goSearch() {
        ((BaseActivity)getActivity()).goSearch();
    }
    public void goWish() {
        ((BaseActivity)getActivity()).goWish();
    }
    public void goMyZone() {
        ((BaseActivity)getActivity()).goMyZone();
    }
    public void goCart() {
        ((BaseActivity)getActivity()).goCart();
    }

    /**
     * Called by BaseFragmentViewPager for every fragment in its history, visible or not. Actions
     * match case-insensitively; at most one hook runs, and unknown actions are ignored.
     */
    public void onReceive(Context context, Intent intent){
        if(intent.getAction().equalsIgnoreCase("global.event.ACTION_NOTI_COUNT")){
            onNotiCount(context,intent);
        }else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_CART_COUNT")){
            onCartCount(context,intent);
        }else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGIN")){
            onLogin(context,intent);
        }else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOGOUT")){
            onLogout(context,intent);
        }else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_LOCALE_CHANGED")){
            onLocaleChanged();
        }else if(intent.getAction().equalsIgnoreCase("global.event.ACTION_ERROR")){
            onError(context,intent);
        }
    }

    /**
     * Empty by default; subclasses override only the events they need.
     */
    public void onLogin(Context context, Intent intent){}
    public void onLogout(Context context, Intent intent){}
    public void onCartCount(Context context, Intent intent){}
    public void onNotiCount(Context context, Intent intent){}
    public void onError(Context context, Intent intent){}
    public void onSearch(Context context, Intent intent){}
    public void onLocaleChanged() {}
}
