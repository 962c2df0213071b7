/*
 * Sends one file to the server as a multipart POST through Volley. The constructor builds the
 * multipart entity once. Volley then reads the content type and body from that same entity, so the
 * boundary in the header matches the one in the bytes. The reply is decoded to text and passed to
 * the listener on delivery.
 */
package com.cj.baseframeworks.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * POSTs one image file as the multipart part "file" and hands the answer on as text.
 */
public class PhotoMultipartRequest extends Request<String> {
    private final Response.Listener<String> mListener;
    private final HttpEntity mEntity;

    public PhotoMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mEntity = MultipartEntityBuilder.create().addBinaryBody("file", file).build();
    }

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            // Volley lets getBody throw only AuthFailureError, so a failed write is wrapped in
            // one.
            throw new AuthFailureError("multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the charset named in the headers is not supported, the platform default charset
            // is used.
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the reply is then dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
