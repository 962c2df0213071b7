/*
 * Menu panel whose entries each report a HEADER_ID_MORE_* constant to an OnHeaderItemListener. The
 * panel inflates view_more into itself and routes the background and five entries to one click
 * listener. Entries with a target page pass a URL from URLManager built with the application
 * context; the background and category pass an empty string. Taps are ignored while no listener is
 * set.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cj.baseframeworks.manager.URLManager;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;

public class HeaderMoreView extends LinearLayout {

    private Context mContext;
    private static final String TAG = HeaderMoreView.class.getSimpleName();

    /** Click Listener */
    private OnHeaderItemListener mOnHeaderItemListener;

    public HeaderMoreView(Context context) {
        super(context);
        mContext = context;
        // mButtonClickListener is a field initializer, which runs before this body, so it is
        // already set when initLayout wires it.
        initLayout();
    }

    public HeaderMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout();
    }

    /** initialize UI of layout  */
    private void initLayout() {
        // Passing this as root attaches the inflated children, so the findViewById calls below
        // find them.
        inflate(mContext, R.layout.view_more, this);

        findViewById(R.id.layout_more).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_home).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_category).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_cart).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_order_tracking).setOnClickListener(mButtonClickListener);
        findViewById(R.id.tv_more_myzone).setOnClickListener(mButtonClickListener);
    }

    /**
     * setting listener
     **/
    public void setOnHeaderItemClickListener(OnHeaderItemListener listener) {
        // Replaces any earlier listener; passing null stops all events.
        mOnHeaderItemListener = listener;
    }

    /**
     * button click listener
     **/
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatch is by view ID, so each entry's ID in view_more must stay distinct for its
            // case to be reached.
            switch (v.getId()) {

                // The background reports MORE_ELSE with an empty URL, leaving the receiver to act
                // on the ID alone.
                case R.id.layout_more:
                    // CLOSE
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_ELSE, "");
                    }
                    break;

                case R.id.tv_more_home:
                    // HOME
                    if (mOnHeaderItemListener != null) {
                        // URLs are looked up on each tap, not stored in this view.
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_HOME, URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.BASE_URL));
                    }
                    break;
                case R.id.tv_more_cart:
                    // Cart
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_CART,  URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.CHECKOUT_URL));
                    }
                    break;
                case R.id.tv_more_category:
                    // CATEGORY
                    if (mOnHeaderItemListener != null) {
                        // Category has no URL; the receiver must pick the page from
                        // HEADER_ID_MORE_CATEGORY.
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_CATEGORY, "");
                    }
                    break;
                case R.id.tv_more_order_tracking:
                    // ORDER TRACKING
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_ORDER_TRACKING, URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.ORDER_DETAIL_URL));
                    }
                    break;
                case R.id.tv_more_myzone:
                    // MY ZONE
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_MORE_MYZONE, URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.MY_ZONE_URL));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
