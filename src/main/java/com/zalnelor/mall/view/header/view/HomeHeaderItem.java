/*
 * Home header item with a search box, logo and cart button; taps send HEADER_ID_SEARCH,
 * HEADER_ID_LOGO or HEADER_ID_CART through sendHeaderEvent with a null URL, so the receiver
 * chooses the destination. It also shows the cart badge and a localized search hint.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.baseframeworks.constants.LocaleResource;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class HomeHeaderItem extends BaseHeaderItem {

    private EditText mEtSearch;

    public HomeHeaderItem(Context context) {
        super(context);
    }

    public HomeHeaderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation finishes, so lookups happen here rather than in a
        // constructor.
        mEtSearch = (EditText) findViewById(R.id.et_search);

        // The hint comes from LocaleResource under the key "Search" and is set again in
        // onLocaleChanged.
        mEtSearch.setHint(LocaleResource.instance().getString("Search"));
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.iv_title_logo).setOnClickListener(this);
        findViewById(R.id.ib_cart).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.layout_search:
            {
                // Tapping the search area does not read the field; it only reports
                // HEADER_ID_SEARCH.
                moveToSearch();
            }
                break;
            case R.id.iv_title_logo:
            {
                sendHeaderEvent(HeaderConstants.HEADER_ID_LOGO, null);
            }
                break;
            case R.id.ib_cart:
            {
                sendHeaderEvent(HeaderConstants.HEADER_ID_CART, null);
            }
                break;
        }
    }

    /**
     * move to search page
     */
    private void moveToSearch() {

        sendHeaderEvent(HeaderConstants.HEADER_ID_SEARCH, null);
    }

    /**
     * setting cart count
     *
     * @param count cart item count
     */
    @Override
    public void setCartCount(String count) {

        TextView textView = (TextView) findViewById(R.id.tv_cart_count);

        // Hides the badge for null, empty or "0"; INVISIBLE keeps its space in the layout.
        if (count == null || "0".equalsIgnoreCase(count) || count.length() <= 0) {

            findViewById(R.id.tv_cart_count).setVisibility(View.INVISIBLE);
        } else {

            textView.setVisibility(View.VISIBLE);
            // Three or more characters show as "99+": "7" shows "7", "150" shows "99+".
            textView.setText((count.length() > 2) ? "99+" : count);
        }
    }

    @Override
    public void onLocaleChanged() {
        mEtSearch.setHint(LocaleResource.instance().getString("Search"));
    }
}
