package com.zalnelor.mall.view.webview.listener;

import android.webkit.WebView;

/**
 * Hooks for a host to react to page loads, alerts, image uploads, title changes and list picks;
 * shouldOverrideUrlLoading shares WebViewClient's signature.
 */
public interface OnWebViewClientListener {

    // 페이지 시작시
    void onPageStarted(WebView view, String url);

    // 페이지가 끝났을때
    void onPageFinished(WebView view, String url);

    /**
     * 이벤트에 따른 얼럿 처리
     *
     * @param isEvent     얼럿 필요 여부
     * @param isCancel    취소 처리 가능 여부
     * @param message     메시지 내용
     */
    void onEventLayer(boolean isEvent, boolean isCancel, String message);

    /**
     * 이미지 업로드 다이얼로그 호출
     */
    void onImageUpload(String messageID);

    /**
     * 타이틀 명 변경
     */
    void onUpdateTitle(String title);

    // 리다이렉트 처리
    boolean shouldOverrideUrlLoading(WebView view, String url);

    // 리스트 호출
    void onListSelected(String numbers);
}
