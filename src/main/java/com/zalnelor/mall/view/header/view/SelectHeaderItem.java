/*
 * Header bar whose title acts as a dropdown trigger, pairing the title with an arrow image, a back
 * button and a cart button with a count badge. After inflation it binds the views and listens to
 * back, cart and the title area, turning each tap into an inherited header event; cart carries the
 * checkout URL as its payload. setTitle shows the arrow only when there is title text. setSelected
 * switches the arrow image, so the host can mark the dropdown as open or closed.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class SelectHeaderItem extends BaseHeaderItem {

	private ImageButton mIbPrev;
	private AutoLocaleTextView mTvTitle;
	private LinearLayout mLayoutTitle;
	private ImageView mArrowView;

	public SelectHeaderItem(Context context) {
		super(context);
	}

	public SelectHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
		// Caps the title width at screen width minus 120dp. On a 1080 px screen with density 3.0,
		// that is 1080 - 360 = 720 px.
		mTvTitle.setMaxWidth((int)(getResources().getDisplayMetrics().widthPixels
				- TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics())));
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);
		mArrowView = (ImageView) findViewById(R.id.iv_title_down_arrow);

		mIbPrev.setOnClickListener(this);
		mLayoutTitle.setOnClickListener(this);

		findViewById(R.id.ib_cart).setOnClickListener(this);
		mLayoutTitle.setOnClickListener(this);
	}

	/**
	 * 헤더 타이틀 값을 설정한다.
	 */
	public void setTitle(String title) {
		String titleStr = stringByStrippingHTML(title).toUpperCase();
		mTvTitle.setText(titleStr);
		// The emptiness check uses the processed title text, not the raw argument.
		if(titleStr.length() == 0) {
			mArrowView.setVisibility(View.INVISIBLE);
		}
		else{
			mArrowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 설정 > 장바구니 카운트 값을 설정한다.
	 */
	public void setCartCount(String count) {
		// A null or "0" count hides the badge with INVISIBLE. Anything longer than two characters
		// shows 99+, so "100" becomes 99+.
		if(count == null || "0".equalsIgnoreCase(count)) {
			findViewById(R.id.tv_cart_count).setVisibility(View.INVISIBLE);
		} else {
			TextView tvCartCount = (TextView) findViewById(R.id.tv_cart_count);
			tvCartCount.setVisibility(View.VISIBLE);
			tvCartCount.setText(count.length() > 2 ? "99+" : count);
		}
	}

	@Override
	public void setSelected(boolean b) {
		// true shows the arrow02 image and false shows arrow01; only the arrow image changes here.
		if(b){
			mArrowView.setImageResource(R.drawable.top_img_navi_arrow02);
		}
		else{
			mArrowView.setImageResource(R.drawable.top_img_navi_arrow01);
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
