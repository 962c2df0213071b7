/*
 * Text view whose background is an image loaded through a Volley ImageLoader. setDefaultImageResId
 * sets the placeholder and setRound asks for a circular crop. setBackgroundUrl cancels any pending
 * load, shows the placeholder, then swaps in the bitmap when it arrives. The pending container is
 * kept so that a reused view does not get the image for an earlier URL.
 */
package com.zalnelor.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Keyword text over an image fetched from a URL; the default image shows until it arrives.
 */
public class RecommendImageTextView extends TextView {
    /**
     * Placeholder resource; it is 0 until set, and setBackgroundResource(0) leaves no background.
     */
    private int mDefaultImageResId;
    private boolean mRound;
    private ImageLoader.ImageContainer mImageContainer;

    public RecommendImageTextView(Context context) {
        super(context);
    }

    public RecommendImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDefaultImageResId(int resId) {
        mDefaultImageResId = resId;
        setBackgroundResource(resId);
    }

    public void setRound(boolean round) {
        mRound = round;
    }

    public void setBackgroundUrl(final String url, ImageLoader imageLoader) {
        // Cancels the earlier request so its late reply cannot replace the background for this new
        // URL.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        setBackgroundResource(mDefaultImageResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // On a cache miss, Volley first calls back at once with a null bitmap; the
                // placeholder stays until a later call brings the bitmap. mRound is read at that
                // time, not when the request is made.
                if (bitmap == null) {
                    return;
                }
                if (mRound) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    drawable.setCircular(true);
                    setBackground(drawable);
                } else {
                    setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
