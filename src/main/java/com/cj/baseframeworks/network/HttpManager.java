package com.cj.baseframeworks.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cj.baseframeworks.BaseApplication;
import com.cj.baseframeworks.log.CJOGLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP connection manager
 */
public class HttpManager {

    // LogCat tag
    private static final String TAG = HttpManager.class.getSimpleName();

    // Timeout (ms)
    private static final int TIMEOUT = 10000;

    // Context
    private Context mContext;

    // HttpManager
    private static HttpManager mInstance;

    /**
     * Singleton
     */
    private HttpManager(Context context) {
        mContext = context;
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpManager(context);
        }
        return mInstance;
    }

    /**
     * Open HTTP connection
     * @param method - pass request method (GET, POST)
     * @param url - pass target url
     * @param listener - pass Listener object to get response
     * @param errListener - pass Listener object to get error
     * @param params - pass request parameters
     */
    public void requestHttp(int method, String url, final Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errListener, String tag) {
        CJOGLog.d(TAG, "requestHttp() url : " + url);

        StringRequest stringReq = new StringRequest(method, url, listener, errListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerParams = new HashMap<String, String>();
                String cookie = BaseApplication.getCookies();

                if (!TextUtils.isEmpty(cookie)) {
                    headerParams.put("Cookie", cookie);
                }

                return headerParams;
            }
        };

        stringReq.setShouldCache(false);
        stringReq.setTag(tag);

        // set timeout & retry policy
        stringReq.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // start HTTP connection
        try {
            VolleySingleton.getInstance(mContext).addToRequestQueue(stringReq);
        } catch (Exception e) {
            CJOGLog.e(TAG, "volley exception msg : " + e.getMessage());
        }
    }

    /**
     * Request multipartRequest with params and files
     */
    public void multipartRequestHttp(String url, Response.Listener<String> listener, Response.ErrorListener errListener, File file) {
        PhotoMultipartRequest imageUploadReq = new PhotoMultipartRequest(url, errListener, listener, file);
        VolleySingleton.getInstance(mContext).addToRequestQueue(imageUploadReq);
    }
}
