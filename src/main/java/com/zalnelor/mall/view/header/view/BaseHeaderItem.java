/*
 * Base view for swappable header contents: subclasses override the empty hooks and report taps
 * through sendHeaderEvent, which forwards to the registered OnHeaderItemListener.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;

public class BaseHeaderItem extends RelativeLayout implements View.OnClickListener {

    /** Click Listener */
    private OnHeaderItemListener mOnHeaderItemListener;

    public BaseHeaderItem(Context context) {
        super(context);
    }

    public BaseHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setOnHeaderItemListener(OnHeaderItemListener l) {
        mOnHeaderItemListener = l;
    }

    /**
     * No-op hooks; HeaderView calls these on whatever item is current, so subclasses override only
     * the ones they support.
     */
    public void setEnableBackButton(boolean enable) {
    }

    @Override
    public void onClick(View view) {
    }
    public void setTitle(String str) {};
    public void setCartCount(String str) {};
    public void setNotiCount(String str) {};

    public void update() { };

    /**
     * A tap is dropped when no listener is set or this item is disabled, so
     * HeaderView.setEnabled(false) silences it.
     */
    public void sendHeaderEvent(int buttonId, String linkUrl) {
        if (mOnHeaderItemListener != null && isEnabled()) {
            mOnHeaderItemListener.onClick(buttonId, linkUrl);
        }
    }

    /**
     * Unlike sendHeaderEvent, this and onChangedSearchKeyword skip the enabled check.
     */
    public void onSearch(String keyword) {
        if (mOnHeaderItemListener != null) {
            mOnHeaderItemListener.onSearch(keyword);
        }
    }

    public void onChangedSearchKeyword(String keyword) {
        if (mOnHeaderItemListener != null) {
            mOnHeaderItemListener.onChangedSearchText(keyword);
        }
    }

    /**
     * On API 24 and up this uses FROM_HTML_MODE_LEGACY, and below that the one-argument form;
     * toString drops the markup, so "<b>Sale</b>" yields "Sale".
     */
    public String stringByStrippingHTML(String target) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(target,Html.FROM_HTML_MODE_LEGACY).toString() : Html.fromHtml(target).toString();
    }

    public void onLocaleChanged() {};

}
