/*
 * Loads the push target URL in a popup web view and hands the first navigation away from the
 * loading page back to the caller. onCreate reads extra_push_target_url, initLayout wires the
 * header buttons and a listener on the GlobalWebView's client, and loadPage starts the load. The
 * listener keeps the URL of the page that is currently loading. A navigation to that same URL
 * loads in place. Any other URL is put in the result under "url" with RESULT_OK, and the activity
 * finishes.
 */
package com.zalnelor.mall.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelor.mall.GlobalApplication;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.webview.GlobalWebView;
import com.zalnelor.mall.view.webview.GlobalWebViewClient;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;

public class PushPopupWebviewActivity extends Activity {

    private static final String TAG = PushPopupWebviewActivity.class.getSimpleName();

    /**
     * Public request code for starting this popup; the "url" result reaches a caller only if it
     * was started with startActivityForResult.
     */
    public static final int REQUEST_CODE = 5000;

    private GlobalWebView mWebView;
    private ImageButton mIbPrev;
    private TextView mTvTitle;
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalApplication.addActivity(this);

        mUrl = getIntent().getStringExtra("extra_push_target_url");
        initLayout();
        loadPage();
    }

    private void initLayout() {
        setContentView(R.layout.activity_popup_webview);

        mWebView = (GlobalWebView) findViewById(R.id.wv_body);
        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mIbPrev.setOnClickListener(mHeaderButtonClickListener);
        findViewById(R.id.ib_close).setOnClickListener(mHeaderButtonClickListener);

        GlobalWebViewClient wvClient = mWebView.getCJWOWWebViewClient();
        // Without a client from the web view no listener is set, so the title, the previous button
        // and the URL handoff are never updated.
        if (wvClient != null) {
            wvClient.setOnWebViewClientListener(new OnWebViewClientListener() {

                // Holds the URL from the latest onPageStarted until onPageFinished clears it; null
                // means no page is loading.
                String redirectUrlCheck = null;

                @Override
                public void onUpdateTitle(String title) {
                    mTvTitle.setText(title.toUpperCase());
                }

                @Override
                public void onListSelected(String id) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean bReturn = true;

                    // Example: after onPageStarted with URL A, a request for A (case ignored)
                    // returns false and the web view loads it itself; a request for B returns
                    // true, so B is not loaded here but is returned to the caller.
                    if (redirectUrlCheck != null && redirectUrlCheck.equalsIgnoreCase(url)) {
                        bReturn = false;
                    } else {
                        // Clears the check so no stale URL can match after the result has been
                        // set.
                        redirectUrlCheck = null;

                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    return bReturn;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    redirectUrlCheck = url;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The previous button is visible only while the web view has history to go
                    // back to.
                    if (mWebView.canGoBack()) {
                        mIbPrev.setVisibility(View.VISIBLE);
                    } else {
                        mIbPrev.setVisibility(View.GONE);
                    }
                    redirectUrlCheck = null;
                }

                @Override
                public void onEventLayer(boolean bDisableTouch, boolean bHide, String img64) {

                }

                @Override
                public void onImageUpload(final String callbackUrl) {
                    // 팝업웹뷰에서는 사용하지 않음.
                }
            });
        }
    }

    private void loadPage() {
        // With a null or empty URL nothing is loaded and the popup stays blank.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web view history first and leaves the activity only when there is
        // none; the previous header button also calls this.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GlobalApplication.removeActivity(this);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////
    // BUTTON EVENT..
    // //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 공통 헤더 버튼 리스너.
     */
    private View.OnClickListener mHeaderButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_prev: { // 뒤로가기.
                    onBackPressed();
                    break;
                }
                case R.id.ib_close: { // 닫기.
                    finish();
                    break;
                }
            }
        }
    };

}
