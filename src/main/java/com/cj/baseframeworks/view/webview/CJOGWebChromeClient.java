package com.cj.baseframeworks.view.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Base WebChromeClient. openFileChooser is the chooser call of web views before Android 5, which
 * subclasses answer; unanswered, the request is cancelled.
 */
public class CJOGWebChromeClient extends WebChromeClient {
    protected Context mContext;

    public CJOGWebChromeClient(Context context) {
        mContext = context;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMsg.onReceiveValue(null);
    }
}
