/*
 * Home header bar with a logo and a search box, driven directly by its own listener rather than
 * through a BaseHeaderItem. After inflation it finds its views, wires the logo, search and clear
 * buttons, shows the clear button only while the field has text and treats the keyboard's search
 * action like the search button. A search reads the field, hides the keyboard and sends
 * HEADER_ID_SEARCH with the search URL plus the encoded keyword, or shows a toast when the field
 * is empty. Without a listener the logo and search send nothing.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.util.StringUtil;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;

public class HomeHeaderView extends BaseHeaderView {

    private Context mContext;
    private static final String TAG = HomeHeaderView.class.getSimpleName();

    /** Click Listener */
    private OnHeaderItemListener mOnHeaderItemListener;

    private ImageView mIvLogo;
    private LinearLayout mLayoutSearch;
    private EditText mEtSearch;
    private ImageButton mIbSearchClear, mIbSearch;

    public HomeHeaderView(Context context) {
        super(context);
        mContext = context;
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // initLayout must come first: the next two calls use mEtSearch and mIbSearchClear, which
        // it fills.
        initLayout();
        setEditTextFields();
        keyboardSearch();
    }

    /** setting listener */
    public void setOnHeaderItemClickListener(OnHeaderItemListener listener){
        // Replaces any earlier listener; null stops logo and search events.
        mOnHeaderItemListener = listener;
    }

    /** initialize UI of layout  */
    private void initLayout(){

        mIvLogo = (ImageView) findViewById(R.id.iv_title_logo);
        mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIbSearchClear = (ImageButton) findViewById(R.id.ib_search_clear);
        mIbSearch = (ImageButton) findViewById(R.id.ib_search);
        mLayoutSearch = (LinearLayout) findViewById(R.id.layout_search);

        mIvLogo.setOnClickListener(mButtonClickListener);
        mIbSearch.setOnClickListener(mButtonClickListener);
        mIbSearchClear.setOnClickListener(mButtonClickListener);
    }

    private void setEditTextFields() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                // Before the first edit the clear button's visibility comes from the layout; GONE
                // also frees its space.
                if (len > 0) {
                    mIbSearchClear.setVisibility(VISIBLE);
                } else {
                    mIbSearchClear.setVisibility(GONE);
                }
            }
        });
    }

    private void keyboardSearch() {
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the search action is consumed; returning false for others keeps the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    moveToSearch();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard() {
        // keyboard hide
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
    }

    /**
     * button click listener
     **/
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ib_search_clear:
                    // 지우기
                    mEtSearch.getText().clear();
                    break;

                case R.id.ib_search: {
                    moveToSearch();
                }
                break;
                case R.id.iv_title_logo: {

                    if(mOnHeaderItemListener != null) {
                        // move to Main
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_LOGO,
                                URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.BASE_URL));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    /**
     * move to search page
     */
    private void moveToSearch() {
        String keyword = mEtSearch.getText().toString();
        // The keyword, empty or not, is written to the debug log before the check.
        CJOGLog.d(TAG, "moveToSearch() keyword : " + keyword);
        // TextUtils.isEmpty checks only for length zero, so a keyword of spaces is still sent.
        if (!TextUtils.isEmpty(keyword)) {

            // The keyboard is hidden before the listener check, so it closes even when nothing
            // receives the URL.
            hideKeyboard();

            //검색 KEYWORD WEB URL
            String url = URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.SEARCH_URL) + StringUtil.urlEncoder(keyword, "UTF-8");
            // The URL is the search URL with the keyword appended after UTF-8 encoding by
            // StringUtil.urlEncoder.
            if(mOnHeaderItemListener != null) {
                mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_SEARCH, url);
            }
        } else {

            // No event is sent for an empty field; the toast text is the search_txt_no string.
            Toast.makeText(mContext, R.string.search_txt_no, Toast.LENGTH_SHORT).show();

        }
    }
}
