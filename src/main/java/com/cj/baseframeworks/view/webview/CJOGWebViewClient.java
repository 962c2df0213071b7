package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient that keeps the context it works in.
 */
public class CJOGWebViewClient extends WebViewClient {
    protected Context mContext;

    public CJOGWebViewClient(Context context) {
        mContext = context;
    }
}
