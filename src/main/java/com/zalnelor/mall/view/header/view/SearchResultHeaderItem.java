/*
 * Header bar for a results screen with a back button, a search button and a title. After inflation
 * it binds these views and listens to the two buttons itself. Both taps become inherited header
 * events with empty payloads, so the search button asks the host to act rather than running a
 * query here.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class SearchResultHeaderItem extends BaseHeaderItem {

	private ImageButton mIbPrev;
	private FrameLayout mLayoutCart;
	private AutoLocaleTextView mTvTitle;
	private LinearLayout mLayoutTitle;

	public SearchResultHeaderItem(Context context) {
		super(context);
	}

	public SearchResultHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mLayoutCart = (FrameLayout) findViewById(R.id.layout_cart);
		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);

		mIbPrev.setOnClickListener(this);
		findViewById(R.id.ib_search).setOnClickListener(this);
	}

	/**
	 * 상단 헤더뷰 전체 정보를 업데이트 한다.
	 */
	public void update() {
		super.update();
	}

	/**
	 * 헤더 키워드 값을 설정한다.
	 */
	public void setTitle(String title) {
		// The title goes through the inherited stripping helper and is then uppercased with the
		// default locale before display.
		mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_prev:
			sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
			break;

		case R.id.ib_search:
			sendHeaderEvent(HeaderConstants.HEADER_ID_SEARCH, "");
			break;

			default:
				break;
		}
	}

	@Override
	public void onLocaleChanged() {
		// The null check covers a locale change that arrives before inflation has bound the title.
		if(mTvTitle != null) mTvTitle.onLocaleChanged();
	}
}
