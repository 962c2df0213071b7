/*
 * Full-screen dialog that hosts a WebView for a window a page asks to open, through the Message
 * whose obj is a WebView.WebViewTransport. A caller passes that message to show, and onCreateView
 * later gives the dialog's WebView to the transport and sends it, so the opener loads the new
 * window here. Header buttons close the dialog or step back in its history, and the back button is
 * enabled only when the WebView can go back. On detach, the page is told to close its window.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.webview.GlobalWebView;
import com.zalnelor.mall.view.webview.GlobalWebViewClient;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

@SuppressWarnings("ALL")
public class BrowserDialog extends DialogFragment implements OnHeaderItemListener {
    private HeaderView mHeaderView;
    GlobalWebView mWebView;
    Message mResultMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Material light theme needs API 21; older devices fall back to the device default
        // light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Changes the window's attributes in place so the custom enter and exit animation applies.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Callers must use this overload and not the plain show, or mResultMsg stays null and the
     * dialog dismisses itself at once.
     */
    public void show(FragmentManager manager, String tag, Message resultMsg) {
        this.mResultMsg = resultMsg;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_browser, container);
        mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setOnHeaderItemClickListener(this);
        mWebView = (GlobalWebView) view.findViewById(R.id.wv_body);
        // Lets code that holds only the WebView reach this dialog through getTag().
        mWebView.setTag(this);
        // Together with the next line, this stops the popup from opening further windows of its
        // own.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        setWebViewInterfaceListener();
        // The transport is completed only after mWebView exists; sending the message makes the
        // opener load the new window into it. A dialog recreated after rotation or a restore has
        // no message left, so it closes.
        if (mResultMsg == null) {
            dismiss();
            return view;
        }
        WebView.WebViewTransport transport = (WebView.WebViewTransport)mResultMsg.obj;
        transport.setWebView(mWebView);
        mResultMsg.sendToTarget();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView != null){
            // Runs the page's own window.close(), so scripts in the popup see the window end when
            // the dialog goes.
            mWebView.loadUrl("javascript:window.close();");
        }
    }

    private void setWebViewInterfaceListener() {

        // If the view has no client, no listener is set, so the progress view and back button are
        // never updated.
        GlobalWebViewClient webViewClient = mWebView.getCJWOWWebViewClient();

        if (webViewClient != null) {
            webViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every url itself.
                    return false;
                }

                @Override
                public void onImageUpload(String callbackUrl) {

                }

                @Override
                public void onUpdateTitle(String title) {

                }

                @Override
                public void onListSelected(String param) {

                }


                @Override
                public void onEventLayer(boolean layerActive, boolean isDim, String title) {

                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    BaseLoadingProgressView.show(getActivity());
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    BaseLoadingProgressView.dismiss(getActivity());
                    // Checked after each page finishes, so the back button matches the WebView's
                    // history.
                    if (mWebView.canGoBack()) {
                        mHeaderView.setEnableBackButton(true);
                    } else {
                        mHeaderView.setEnableBackButton(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(int id, String linkUrl) {
        // Any header id other than close and back is ignored.
        switch (id) {
            case HeaderConstants.HEADER_ID_CLOSE: {
                dismiss();
                break;
            }
            case HeaderConstants.HEADER_ID_BACK: {
                mWebView.goBack();
                break;
            }
        }
    }

    @Override
    public void onSearch(String str) {

    }

    @Override
    public void onChangedSearchText(String str) {

    }
}
