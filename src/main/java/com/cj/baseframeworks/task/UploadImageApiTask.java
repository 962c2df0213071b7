/*
 * Uploads a resized copy of an image to the photo upload API on a background thread and passes the
 * server's reply to JavaScript in a web view. doInBackground resizes the file through ImageUtil,
 * posts it as multipart through uploadFile, and reads the body with processEntity; any failure
 * leaves the result null. onPostExecute then runs on the UI thread and calls the page's callback
 * only when a non-empty reply came back.
 */
package com.cj.baseframeworks.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.ImageUtil;
import com.cj.baseframeworks.view.webview.CJOGWebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadImageApiTask extends AsyncTask<Void, Void, String> {

    // LogCat Tag
    public static final String TAG = UploadImageApiTask.class.getSimpleName();

    // Connect timeout (ms)
    public static final int CONNECT_TIMEOUT = 15000;

    // Read timeout (ms)
    public static final int READ_TIMEOUT = 15000;

    // Context
    private Context mContext = null;

    // Image path
    private String mImagePath = "";

    // Image upload callback
    private String mImageUploadCallBack = "";

    // Web view
    private CJOGWebView mWebView;

    /**
     * UploadImageApiTask constructor
     * @param context : Context
     * @param imagePath : Image file path
     * @param callBack : callback function name
     * @param webView : CJOGWebView
     */
    public UploadImageApiTask(Context context, String imagePath, String callBack, CJOGWebView webView) {
        mContext = context;
        mImagePath = imagePath;
        mImageUploadCallBack = callBack;
        mWebView = webView;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Image upload target url
        String url = URLManager.getAPIUrl(mContext.getApplicationContext(), URLManager.PHOTO_UPLOAD_API_URL);

        String result = null;
        try {
            // The resize step may throw. Its exceptions reach the catch blocks below and leave the
            // result null.
            File resizeBitmapFile = ImageUtil.getResizeBitmapFile(mContext, mImagePath);
            // uploadFile returns null on a non-200 status or an I/O failure, and then no body is
            // read.
            HttpEntity result_entity = uploadFile(resizeBitmapFile, url);

            if (result_entity != null) {
                result = processEntity(result_entity);
                CJOGLog.d(TAG, "doInBackground() : result : " + result);
            }
        } catch (FileNotFoundException e) {
            CJOGLog.e(TAG, "doInBackground() FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            CJOGLog.e(TAG, "doInBackground() IOException : " + e.getMessage());
        } catch (Exception e) {
            CJOGLog.e(TAG, "doInBackground() Exception : " + e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A null or empty result skips the call, so the page gets no callback on failure. The
        // callback text and the raw response are joined with nothing between them, so the callback
        // string must already form a script prefix that the response completes.
        if (!TextUtils.isEmpty(result)) {
            mWebView.loadUrl("javascript:" + mImageUploadCallBack + result);
        }
    }

    /**
     * Upload image file to targetUrl
     * @param file : Image file
     * @param targetUrl : target url
     *
     * @return HttpEntity
     */
    private HttpEntity uploadFile(File file, String targetUrl) {
        try {
            CJOGLog.d(TAG, "UploadImageApiTask.uploadFile() url : " + targetUrl);

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(targetUrl);

            MultipartEntity entity = new MultipartEntity();
            // The server receives the image in a multipart field named "file".
            entity.addPart("file", new FileBody(file));

            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);

            // Only status 200 counts as success. Other codes are logged, and the method then
            // returns null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return response.getEntity();
            } else {
                CJOGLog.e(TAG, "Http Error : " + response.getStatusLine().getStatusCode());
            }
        } catch (MalformedURLException e) {
            CJOGLog.e(TAG, "uplloadFile() MalformedURLException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            CJOGLog.e(TAG, "uplloadFile() UnsupportedEncodingException : " + e.getMessage());
        } catch (ClientProtocolException e) {
            CJOGLog.e(TAG, "uplloadFile() ClientProtocolException : " + e.getMessage());
        } catch (IOException e) {
            CJOGLog.e(TAG, "uplloadFile() IOException : " + e.getMessage());
        }

        return null;
    }

    /**
     * Parse returned entity value
     * @param entity : entity from server
     * @return String : parse result
     * @throws IOException
     */
    private String processEntity(HttpEntity entity) throws IOException {
        // BufferedHttpEntity holds the whole body in memory when the source stream is not
        // repeatable or its length is unknown, so the content length checked below is known even
        // for streamed replies.
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

        // An empty body, with length 0, yields null, which onPostExecute treats as a failure.
        if (bufHttpEntity != null && bufHttpEntity.getContent() != null && bufHttpEntity.getContentLength() > 0) {
            // The buffer is sized to the whole body, and the loop reads until read returns -1.
            // Example: a 512-byte reply gets a 512-byte buffer and is copied into os in one or
            // more chunks.
            int bufferSize = (int) bufHttpEntity.getContentLength();
            byte[] buf  = new byte[bufferSize];
            BufferedInputStream bis = new BufferedInputStream(bufHttpEntity.getContent());

            // Write to byte array
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int iReadSize;

            while ((iReadSize = bis.read(buf)) > 0) {
                os.write(buf, 0, iReadSize);
            }

            // Decodes with the platform's default charset and trims surrounding whitespace before
            // the text is appended to the script call.
            String result = os.toString().trim();
            // Logged at error level, but like every CJOGLog call it appears only when debug mode
            // is on.
            CJOGLog.e(TAG, "Http Result : " + result);

            return result;
        } else {
            CJOGLog.e(TAG, "Http Error (Entity)");
        }

        return null;
    }
}
