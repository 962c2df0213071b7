/*
 * Standalone sub-header with a back button, a cart button with a count badge and a clickable title
 * area. Unlike the header item classes, it does not send events itself. One private click listener
 * forwards back, cart and title taps to an OnHeaderItemListener that the host registers, passing
 * the checkout URL as the cart payload. The host drives it with setHeaderType to make the title
 * clickable or not, updateCartCount to refresh the badge from shared preferences, and updateTitle
 * to show or hide the title text.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class SubHeaderView extends BaseHeaderView {

    private static final String TAG = SubHeaderView.class.getSimpleName();

    /**
     * 헤더 타입
     */
    public enum TypeSubHeader {
        /**
         * Only NONE is distinguished by setHeaderType; every other value behaves the same there.
         */
        NONE, SELECT, LAYER, MYZONE, SEARCH, HOME
    }



    /**
     * Context kept from the constructor, used to read the stored cart count and to build the
     * checkout URL.
     */
    private Context mContext;

    private ImageButton mIbPrev;
    private FrameLayout mLayoutCart;
    private TextView mTvCartCount;
    private TextView mTvTitle;
    private LinearLayout mLayoutTitle;

    /**
     * Stays null until setOnHeaderItemClickListener is called, so taps before then are dropped.
     */
    private OnHeaderItemListener mOnHeaderItemListener;

    public SubHeaderView(Context context) {
        super(context);
        this.mContext = context;
    }

    public SubHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 전체 레이아웃을 초기화 및 상단 뷰 설정
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initLayout();
    }

    /**
     * 상단영역 버튼(장바구니, back) 클릭시 이벤트 처리를 위한 콜백 리스너 등록
     * @param listener
     */
    public void setOnHeaderItemClickListener(OnHeaderItemListener listener) {
        this.mOnHeaderItemListener = listener;
    }

    /**
     * 상단영역 초기화
     */
    private void initLayout() {
        mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
        mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);
        mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);

        // mButtonClickListener is set by a field initializer, which runs during construction, so
        // it already exists when inflation reaches this point.
        mIbPrev.setOnClickListener(mButtonClickListener);
        mLayoutTitle.setOnClickListener(mButtonClickListener);
        findViewById(R.id.ib_cart).setOnClickListener(mButtonClickListener);
    }

    /**
     * 뷰 타입에 따라서 상단 헤더 역할을 정한다.
     *
     * @param type
     *            Type.NONE 일 때는 상단 타이틀이 클릭되지 않게 한다.
     */
    public void setHeaderType(TypeSubHeader type) {
        View arrow = this.findViewById(R.id.v_title_down_arrow);
        // NONE makes the title unclickable and hides the arrow. The arrow view is optional in the
        // layout, hence the null checks.
        if (type == TypeSubHeader.NONE) {
            mLayoutTitle.setClickable(false);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
        } else {
            mLayoutTitle.setClickable(true);
            if (arrow != null) {
                arrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 장바구니 카운트 값 설정
     */
    public void updateCartCount() {
        String countString = MallSharedPreference.getCartCount(mContext);

        // Exactly "0" clears the badge and collapses it with GONE. Any other stored value is shown
        // as is, without a 99+ cap.
        if ("0".equals(countString)) {
            mTvCartCount.setText("");
            mTvCartCount.setVisibility(View.GONE);

        } else {
            mTvCartCount.setText(countString);
            mTvCartCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 상단 타이틀 변경
     */
    public void updateTitle(int viewType, String title) {
        setTitle(title);
    }

    /**
     * 상단 타이틀 설정, 빈 값이면 타이틀을 숨긴다.
     */
    private void setTitle(String title) {
        // A null or empty title hides the title view but leaves its previous text in place. No
        // markup stripping or uppercasing is applied here.
        if (TextUtils.isEmpty(title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 버튼 처리 콜백 리스너
     */
    private OnClickListener mButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.ib_prev:
                    // Each case checks the listener, since a tap can arrive before one is
                    // registered.
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_BACK, "");
                    }
                    break;

                case R.id.ib_cart:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_CART,
                                URLManager.getWebUrl(mContext.getApplicationContext(), URLManager.CHECKOUT_URL));
                    }
                    break;

                case R.id.layout_header_title:
                    if (mOnHeaderItemListener != null) {
                        mOnHeaderItemListener.onClick(HeaderConstants.HEADER_ID_TITLE, "");
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
