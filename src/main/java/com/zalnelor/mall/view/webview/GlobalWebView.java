/*
 * Sets up a WebView for the mall pages and turns its events into app callbacks. Every constructor
 * runs init, which rewrites the user agent through WebUtil, installs a GlobalWebViewClient and a
 * GlobalWebChromeClient bound to this view, and exposes a JavaScript object named cjoglobal. Pages
 * call its postMessage with a JSON command, which is turned on the UI thread into a CJOGApp URI
 * and passed to the view client's callAppFunction. Touches and scroll changes become drag-start,
 * scroll, drag-end and scroll-end calls on an optional OnScrollListener, with scroll end found by
 * a 100 ms idle timer.
 */
package com.zalnelor.mall.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.util.WebUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GlobalWebView Class
 * 1.add javascript interface function
 * 2.add useragent
 * 3.GlobalWebViewClient, GlobalWebChromeClient전달처리..
 */
public class GlobalWebView extends CJOGWebView
{
    private final static String TAG = GlobalWebView.class.getSimpleName() ;
    private GlobalWebViewClient mGlobalWebViewClient ;
    private GlobalWebChromeClient mGlobalWebChromeClient ;

    public GlobalWebView(Context context) {
        super(context);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GlobalWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init()
    {
        // mContext is the context field inherited from the base view; the current user agent is
        // the input WebUtil builds the replacement from.
        WebSettings settings = getSettings() ;
        String userAgent = settings.getUserAgentString() ;
        String newUserAgent = WebUtil.getWebUserAgent(mContext, userAgent) ;
        settings.setUserAgentString(newUserAgent);

        // Both clients are kept in fields so the getters and postMessage can reach them; the
        // chrome client gets this view as its owner.
        mGlobalWebViewClient = new GlobalWebViewClient(mContext) ;
        mGlobalWebChromeClient = new GlobalWebChromeClient(mContext, this) ;

        setWebViewClient(mGlobalWebViewClient) ;
        // The interface registered below makes window.cjoglobal.postMessage(json) available to
        // loaded pages, reaching AppBridgeInterface.postMessage.
        setWebChromeClient(mGlobalWebChromeClient);

        //javascript interface
        addJavascriptInterface(new AppBridgeInterface(), "cjoglobal");
    }

    /**
     * Gesture state shared by onTouchEvent, onScrollChanged and the idle handler: a finger-down
     * not yet followed by a scroll change, a scroll whose end is unreported, and a drag whose
     * release is unreported.
     */
    boolean bIsFirstScrolling = false;
    boolean bIsScrolling = false;
    boolean bIsDragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-down only arms the flag; drag start is reported by the next scroll change, so a
        // tap without scrolling produces no callbacks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            bIsFirstScrolling = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // onEndDragging fires once per drag at the release position; scrolling may go on
            // afterwards, and its end comes later from the idle timer.
            if (bIsDragging) {
                if (mScrollListener != null) {
                    mScrollListener.onEndDragging(this.getScrollX(), this.getScrollY());
                }
                bIsDragging = false;
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mScrollListener != null) {
            // Example: after a finger-down, scroll changes at 0, 16 and 32 ms give one
            // onStartDragging, three onScroll calls and, with no further change, onEndScroll near
            // 132 ms.
            if (bIsFirstScrolling) {
                // A new touch can start while the previous scroll is still moving; that earlier
                // scroll's end is reported first, so start and end calls stay paired.
                if (bIsScrolling) {
                    mScrollListener.onEndScroll(this.getScrollX(), this.getScrollY());
                }
                bIsFirstScrolling = false;
                mScrollListener.onStartDragging(l, t);
                bIsScrolling = true;
                bIsDragging = true;
            }

            mScrollListener.onScroll(l, t);

            // report the end of scrolling once no scroll change arrives for 100 ms
            postEndScrollingChecker.removeMessages(0);
            // Removing the pending message first keeps at most one timer queued, so each change
            // pushes the deadline back.
            postEndScrollingChecker.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * ScrollHeight
     * @return total vertical scroll range
     */
    public int getScrollHeight() {
        // computeVerticalScrollRange gives the full content height in pixels, not the visible
        // height.
        return computeVerticalScrollRange();
    }

    /**
     * Bound to the main looper so onEndScroll arrives on the UI thread like the other scroll
     * callbacks; clearing bIsScrolling stops the next touch from reporting this end again.
     */
    Handler postEndScrollingChecker = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bIsScrolling = false;

            if (mScrollListener != null) {
                mScrollListener.onEndScroll(GlobalWebView.this.getScrollX(), GlobalWebView.this.getScrollY());
            }
        }
    };

    /**
     * AppBridgeInterface
     */
    private class AppBridgeInterface
    {
        /**
         * Page JavaScript calls this on a WebView background thread, so the work is posted to this
         * view's UI thread; the page always receives null back.
         */
        @JavascriptInterface
        public String postMessage(final String json)
        {
            // Without a view client the message is dropped.
            if(mGlobalWebViewClient != null)
            {
                post(new Runnable() {
                    @Override
                    public void run() {
                        CJOGLog.d("postMessage1 : " + json + System.currentTimeMillis());
                        try {
                            Uri.Builder builder = new Uri.Builder();
                            builder = builder.scheme("CJOGApp");

                            // Malformed JSON or a missing key makes getString throw JSONException,
                            // caught below, so no app function is called; method names match
                            // ignoring case, and an unknown method does nothing.
                            JSONObject msg = new JSONObject(json);
                            String method = msg.getString("method");
                            if ("cartCount".equalsIgnoreCase(method)) {
                                builder = builder.authority("CartCount");
                                builder = builder.appendQueryParameter("count", msg.getString("count"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("loginSuccess".equalsIgnoreCase(method)) {
                                builder = builder.authority("LoginSuccess");
                                builder = builder.appendQueryParameter("info", msg.getString("info"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("logout".equalsIgnoreCase(method)) {
                                builder = builder.authority("Logout");
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("externalOpen".equalsIgnoreCase(method)) {
                                builder = builder.authority("ExternalOpen");
                                builder = builder.appendQueryParameter("url", msg.getString("url"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("eventLayer".equalsIgnoreCase(method)) {
                                builder = builder.authority("EventLayer");
                                builder = builder.appendQueryParameter("state", msg.getString("state"));
                                // Both state and callback are required; if either key is absent no
                                // URI is sent.
                                builder = builder.appendQueryParameter("callback", msg.getString("callback"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("eventPopupLayer".equalsIgnoreCase(method)) {
                                builder = builder.authority("EventPopupLayer");
                                builder = builder.appendQueryParameter("state", msg.getString("state"));
                                builder = builder.appendQueryParameter("callback", msg.getString("callback"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("loadingBar".equalsIgnoreCase(method)) {
                                builder = builder.authority("LoadingBar");
                                builder = builder.appendQueryParameter("state", msg.getString("state"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("headerTitle".equalsIgnoreCase(method)) {
                                builder = builder.authority("HeaderTitle");
                                builder = builder.appendQueryParameter("title", msg.getString("title"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("pointAmount".equalsIgnoreCase(method)) {
                                builder = builder.authority("PointAmount");
                                builder = builder.appendQueryParameter("point", msg.getString("point"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("reviewImageUpload".equalsIgnoreCase(method)) {
                                builder = builder.authority("ReviewImageUpload");
                                // The page's url value is sent under the parameter name callback.
                                builder = builder.appendQueryParameter("callback", msg.getString("url"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if ("detailPage".equalsIgnoreCase(method)) {
                                builder = builder.authority("DetailPage");
                                builder = builder.appendQueryParameter("title", msg.getString("title"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else  if ("notiCount".equalsIgnoreCase(method)) {
                                builder = builder.authority("NotiCount");
                                builder = builder.appendQueryParameter("count", msg.getString("count"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            } else if("listSelected".equalsIgnoreCase(method)){
                                builder = builder.authority("ListSelected") ;
                                builder = builder.appendQueryParameter("id", msg.getString("id"));
                                mGlobalWebViewClient.callAppFunction(builder.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return null ;
        }
    }

    /**
     * While null, all scroll tracking in onScrollChanged is skipped.
     */
    private OnScrollListener mScrollListener ;

    public void setOnScrollListener(OnScrollListener l)
    {
        mScrollListener = l ;
    }

    /**
     * Coordinates are scroll offsets in pixels; onStartDragging and onScroll get the new offsets,
     * while the end callbacks read the current scroll position.
     */
    public interface OnScrollListener
    {
        public void onStartDragging(int l, int t);
        public void onEndDragging(int l, int t);
        public void onScroll(int l, int t);
        public void onEndScroll(int l, int t);
    }


    /**
     * Returns the client created in init; this class sets the field nowhere else.
     */
    public GlobalWebViewClient getCJWOWWebViewClient()
    {
        return mGlobalWebViewClient ;
    }

    public GlobalWebChromeClient getCJWOWWebChromeClient()
    {
        return mGlobalWebChromeClient ;
    }
}
