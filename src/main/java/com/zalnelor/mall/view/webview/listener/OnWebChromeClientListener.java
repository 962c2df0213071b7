package com.zalnelor.mall.view.webview.listener;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * @desc   : WebChromeClinet 회조 기능
 */

public interface OnWebChromeClientListener {

    /**
     * 파일 선택 팝업 호출
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    /**
     * 파일 선택 팝업 호출
     */
    void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType);

}
