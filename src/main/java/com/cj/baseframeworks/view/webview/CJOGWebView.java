/*
 * Base web view for the mall's pages. All four constructors call init, which keeps the context and
 * turns on scripts and DOM storage. It also lets scripts open windows and turns on multiple
 * windows, so new windows go to the chrome client.
 */
package com.cj.baseframeworks.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Base web view of the mall's pages: scripts, DOM storage and new windows on.
 */
public class CJOGWebView extends WebView {
    protected Context mContext;

    public CJOGWebView(Context context) {
        super(context);
        init(context);
    }

    public CJOGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument WebView constructor exists only from API 21.
     */
    public CJOGWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        mContext = context;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows on, window.open and links that target a new window reach
        // WebChromeClient.onCreateWindow instead of loading in this view.
        settings.setSupportMultipleWindows(true);
    }

    /**
     * Reloads the page, first dropping the cache when asked to.
     */
    public void reload(boolean clearCache) {
        if (clearCache) {
            clearCache(true);
        }
        reload();
    }
}
