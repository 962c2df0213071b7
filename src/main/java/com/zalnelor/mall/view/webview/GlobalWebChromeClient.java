/*
 * Routes the page's requests to open new windows and to pick files into app UI. A new-window
 * request is classified by the URL under the tapped link, read from the hit test result. Share
 * links and share scripts open a share dialog, and http links off the app host go to an external
 * app. Everything else, including a null link, opens an in-app browser dialog that receives the
 * window message. Closing a window dismisses the dialog stored as that web view's tag, and
 * file-chooser requests go to a listener set after construction.
 */
package com.zalnelor.mall.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.cj.baseframeworks.activity.BrowserDialog;
import com.cj.baseframeworks.activity.ShareDialog;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.webview.CJOGWebChromeClient;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.webview.listener.OnWebChromeClientListener;

/**
 * 사용자 정의 WebChromeClient
 */
public class GlobalWebChromeClient extends CJOGWebChromeClient
{
    private final static String TAG = GlobalWebChromeClient.class.getSimpleName() ;

    Context mContext ;
    private GlobalWebView mWebView ;

    /**
     * Stays null until setOnWebChromeClientListener is called; while null, file-chooser requests
     * are not forwarded.
     */
    private OnWebChromeClientListener mOnWebChromeClientListener ;

    /**
     * The context must be a MainActivity, since both dialog branches of onCreateWindow cast it to
     * reach its support fragment manager.
     */
    public GlobalWebChromeClient(Context c, GlobalWebView webView) {
        super(c);

        mContext = c ;
        mWebView = webView ;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // requestFocusNodeHref fills this message's data with the focused link's details; only the
        // title entry is read, and it is used just for logging.
        Message message = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(message);

        String desc = message.getData().getString("title");
        // The hit test extra holds the URL or javascript: string under the last tap, and it alone
        // picks the branch below.
        WebView.HitTestResult result = view.getHitTestResult();
        String extra = result.getExtra();
        if (desc != null) desc = desc.toLowerCase();
        CJOGLog.d(">>>>> : " + extra + " :: " + desc);
        CJOGLog.d(">>>>> : " + extra);

        boolean bIsHandled = false;
        if (extra != null && (extra.startsWith("javascript:snsPopup") ||
                extra.startsWith("javascript:snsClick") ||
                extra.startsWith("javascript:facebookSnsClick();") ||
                extra.startsWith("javascript:facebookSnsClick();") ||
                extra.startsWith("https://www.facebook.com/dialog/share") ||
                extra.startsWith("https://www.facebook.com/sharer/sharer.php") ||
                extra.startsWith("https://plus.google.com/share") ||
                extra.startsWith("https://twitter.com/intent/tweet") ||
                extra.contains("//twitter.com/home/")))
        {
            ShareDialog share = new ShareDialog() ;
            // The dialog gets resultMsg so it can supply the new window's web view; returning true
            // tells the WebView the request is being served.
            share.show(((MainActivity)mContext).getSupportFragmentManager(), "share_dialog", resultMsg);
            bIsHandled = true;
        }else if(extra != null && extra.length() != 0 && extra.startsWith(URLManager.getHost(mContext)) == false)
        {
            // external links open in the system browser, and are dropped when there is none
            if(extra.startsWith(URLManager.getHost(mContext)) == false && extra.startsWith("http"))
            {
                // An extra such as "tel:123" skips this block, leaving bIsHandled false so the new
                // window is declined.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(extra));
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                bIsHandled = true;
            }
        }else
        {
            // Reached when extra is null, empty, or starts with the app host.
            BrowserDialog share = new BrowserDialog() ;
            share.show(((MainActivity)mContext).getSupportFragmentManager(), "browser_dialog", resultMsg);
            bIsHandled = true;
        }

        return bIsHandled ;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        // The closing view's tag is expected to be the DialogFragment hosting it; a tag of another
        // type makes this cast throw.
        DialogFragment dialogFragment = (DialogFragment)window.getTag() ;
        if(dialogFragment != null)
        {
            dialogFragment.dismiss();
        }
    }

    /**
     * With no listener the request is ignored here and uploadMsg is not called.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if(mOnWebChromeClientListener != null)
        {
            mOnWebChromeClientListener.openFileChooser(uploadMsg, acceptType);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is dropped; only the callback and accept type reach the listener.
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true hands filePathCallback to the listener, which must later deliver a result
        // to it; without a listener the base class decides.
        boolean retValue = false ;
        if(mOnWebChromeClientListener != null)
        {
            mOnWebChromeClientListener.onShowFileChooser(filePathCallback, fileChooserParams);
            retValue = true ;
        }else{
            retValue = super.onShowFileChooser(webView, filePathCallback, fileChooserParams) ;
        }

        return retValue ;
    }


    public void setOnWebChromeClientListener(OnWebChromeClientListener listener)
    {
        mOnWebChromeClientListener = listener ;
    }
}
