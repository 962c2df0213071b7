/*
 * Shows a login web page in a full-screen dialog and hands its Google sign-in step to the native
 * Google Play services flow. show stores the page address that onCreateView loads, and the web
 * view client listener updates the header title, back button and loading overlay. When the page
 * navigates to the Google OAuth address, the request's state parameter is kept and the native
 * sign-in activity is started. onActivityResult then loads the site's social-connect URL with the
 * returned server auth code and that state. Closing or cancelling broadcasts a login event with
 * success set to false.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.BaseLoadingProgressView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.webview.GlobalWebView;
import com.zalnelor.mall.view.webview.GlobalWebViewClient;
import com.zalnelor.mall.view.webview.listener.OnWebViewClientListener;
import com.zalnelor.mall.view.header.constants.HeaderConstants;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginDialog extends DialogFragment implements OnHeaderItemListener {
    private HeaderView mHeaderView;
    GoogleApiClient mGoogleApiClient;
    /**
     * OAuth state taken from the intercepted Google address. It must be set before
     * onActivityResult encodes it into the connect URL.
     */
    String mState;
    String mRequestUrl;
    GlobalWebView mWebView;
    LoginResultListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    public void setOnResultListener(LoginResultListener listener) {
        mListener = listener;
    }

    /**
     * Open the dialog through this overload: it sets mRequestUrl, which onCreateView loads as the
     * first page.
     */
    public void show(FragmentManager manager, String tag, String url) {
        mRequestUrl = url;
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_login, container);

        mHeaderView = (HeaderView)view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setTitle("CUSTOMER LOGIN");
        mHeaderView.setOnHeaderItemClickListener(this);

        mWebView = (GlobalWebView)view.findViewById(R.id.wv_body);
        setWebViewInterfaceListener();

        // Pop-up windows opened from script are disabled, so the login flow stays in this single
        // web view.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.loadUrl(mRequestUrl);

        mWebView.setTag(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView != null) {
            // Runs window.close() in the page as the fragment detaches from its activity.
            mWebView.loadUrl("javascript:window.close();");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancelling, for example with the back key, reports a failed login through the same
        // broadcast the close button sends.
        Intent intent = new Intent("global.event.ACTION_LOGIN");
        intent.putExtra("success", false);
        getActivity().sendBroadcast(intent);
    }

    private void setWebViewInterfaceListener() {
        GlobalWebViewClient cjwowWebViewClient = mWebView.getCJWOWWebViewClient();
        if(cjwowWebViewClient != null) {
            cjwowWebViewClient.setOnWebViewClientListener(new OnWebViewClientListener() {
                @Override
                public void onImageUpload(String callbackUrl) {

                }

                @Override
                public void onUpdateTitle(String title) {
                    mHeaderView.setTitle(title);
                }

                @Override
                public void onListSelected(String id) {

                }

                @Override
                public void onEventLayer(boolean isTitle, boolean isScheme, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean isNeedLoading = false;
                    // Google OAuth pages are handled by the native sign-in flow instead of the web view
                    if (url.contains("https://accounts.google.com/o/oauth2/auth")) {
                        Uri uri = Uri.parse(url);
                        // Keeps the state query parameter of the OAuth address so it can be sent
                        // back unchanged with the auth code in onActivityResult.
                        mState = uri.getQueryParameter("state");
                        CJOGLog.d("STATE : " + mState);
                        
                        // Requests email, profile and a server auth code. That code, not an ID
                        // token, is what gets passed back to the web page afterwards.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestEmail()
                                .requestProfile()
                                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                .build();

                        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                .addScope(new Scope(Scopes.EMAIL))
                                .addScope(new Scope(Scopes.PROFILE))
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .build();
                        mGoogleApiClient.connect();

                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        // Starts the Google account picker with request code 100. Returning true
                        // stops the web view from loading the OAuth page itself; any other URL
                        // returns false and loads normally.
                        startActivityForResult(signInIntent, 100);
                        isNeedLoading = true;
                    }
                    return isNeedLoading;
                }

                @Override
                public void onPageStarted(WebView view, String url) {
                    // Shows the loading overlay over the dialog's decor view; onPageFinished and
                    // dismiss remove it.
                    BaseLoadingProgressView.show(getActivity(), (ViewGroup) getDialog().getWindow().getDecorView());

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (getActivity() != null) {
                        BaseLoadingProgressView.dismiss(getActivity());
                    }

                    // The header back button is enabled only while the web view has history, which
                    // is what the HEADER_ID_BACK handler steps through.
                    if (mWebView.canGoBack()) {
                        mHeaderView.setEnableBackButton(true);
                    } else {
                        mHeaderView.setEnableBackButton(false);
                    }

                    // Any page address containing logoutSuccess closes the dialog.
                    if(url.contains("logoutSuccess")) {
                        LoginDialog.this.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(int id, String linkUrl) {
        switch (id) {
            case HeaderConstants.HEADER_ID_CLOSE:
                Intent intent = new Intent("global.event.ACTION_LOGIN");
                intent.putExtra("success", false);
                getActivity().sendBroadcast(intent);
                dismiss();
                break;
            case HeaderConstants.HEADER_ID_BACK:
                mWebView.goBack();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Removes the loading overlay before dismissing so none is left over the activity. This
        // step is skipped once the fragment has no activity.
        if (getActivity() != null) {
            BaseLoadingProgressView.dismiss(getActivity());
        }
        super.dismiss();
    }

    @Override
    public void onSearch(String keyword) {

    }

    @Override
    public void onChangedSearchText(String keyword) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CJOGLog.d("RESULT : " + (data != null ? data.getDataString() : null));
        // Only a successful result is handled; a cancelled sign-in leaves the web view on its
        // current page.
        if (resultCode == Activity.RESULT_OK) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            try {
                // Builds the social-connect URL with code and state as URL-encoded query
                // parameters. UTF-8 is a charset every Java platform must support, so the catch is
                // not reached in practice.
                mWebView.loadUrl(URLManager.getWebUrl(getActivity(), URLManager.SOCIAL_CONNECT_URL) + "?code=" + URLEncoder.encode(result.getSignInAccount().getServerAuthCode(), "utf-8") + "&state=" + URLEncoder.encode(mState, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Signs the Google client out after the code has been handed over; the callback
            // ignores the returned status.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                        }
                    });
        }
    }

    public interface LoginResultListener {
        public void onResult(int resultCode);
    }
}
