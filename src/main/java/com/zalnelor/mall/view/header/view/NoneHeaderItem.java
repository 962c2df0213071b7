/*
 * Header bar variant with a back button, a title and a cart button carrying a count badge. After
 * inflation it binds the views and listens to the back and cart buttons itself. A cart tap sends a
 * header event whose payload is the checkout web URL, looked up with the application context. The
 * badge can be refreshed two ways: update reads the count stored in shared preferences, while
 * setCartCount takes a count from the caller.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class NoneHeaderItem extends BaseHeaderItem {

	private ImageButton mIbPrev;
	private FrameLayout mLayoutCart;
	private TextView mTvCartCount;
	private AutoLocaleTextView mTvTitle;
	private LinearLayout mLayoutTitle;

	public NoneHeaderItem(Context context) {
		super(context);
	}

	public NoneHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoneHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);
		mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);

		mIbPrev.setOnClickListener(this);
		findViewById(R.id.ib_cart).setOnClickListener(this);
	}

	/**
	 * 상단 헤더뷰 전체 정보를 업데이트 한다.
	 */
	public void update() {
		super.update();

		String countString = MallSharedPreference.getCartCount(getContext());

		// Only the exact string "0" hides the badge, clearing its text and collapsing it with
		// GONE. Any other stored value is shown verbatim, with no 99+ cap.
		if ("0".equals(countString)) {
			mTvCartCount.setText("");
			mTvCartCount.setVisibility(View.GONE);
		} else {
			mTvCartCount.setText(countString);
			mTvCartCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 헤더 타이틀 값을 설정한다.
	 */
	public void setTitle(String title) {
		// Uppercasing uses the JVM default locale, so the same title can render differently
		// depending on the device language.
		mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
	}

	/**
	 * 설정 > 장바구니 카운트 값을 설정한다.
	 */
	public void setCartCount(String count) {
		// Unlike update, this hides the badge with INVISIBLE and caps by length: "3" shows as 3,
		// while "250" shows as 99+.
		if(count == null || "0".equalsIgnoreCase(count)) {
			findViewById(R.id.tv_cart_count).setVisibility(View.INVISIBLE);
		} else {
			TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
			tvCartCount.setVisibility(View.VISIBLE);
			tvCartCount.setText(count.length() > 2 ? "99+" : count);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_prev:
			sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
			break;

		case R.id.ib_cart:
			sendHeaderEvent(HeaderConstants.HEADER_ID_CART, URLManager.getWebUrl(getContext().getApplicationContext(), URLManager.CHECKOUT_URL));
			break;

		case R.id.layout_header_title:
			sendHeaderEvent(HeaderConstants.HEADER_ID_TITLE, "");
			break;

			default:
				break;
		}
	}

	@Override
	public void onLocaleChanged() {
		if(mTvTitle != null) mTvTitle.onLocaleChanged();
	}
}
