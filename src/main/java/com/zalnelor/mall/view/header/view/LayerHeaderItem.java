/*
 * Header bar variant with a title, a back button and a close button. Once inflation finishes, it
 * binds the child views and registers itself as their click listener, so each tap becomes an
 * inherited header event with an empty payload. setTitle, setEnableBackButton and onLocaleChanged
 * then adjust the bound views.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class LayerHeaderItem extends BaseHeaderItem {

	private AutoLocaleTextView mTvTitle;
	private ImageButton mPrevButton;

	public LayerHeaderItem(Context context) {
		super(context);
	}

	public LayerHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayerHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
		// These fields are only assigned here, so setTitle and setEnableBackButton must not run
		// before inflation finishes.
		mPrevButton = (ImageButton) findViewById(R.id.ib_prev);
		mPrevButton.setOnClickListener(this);

		findViewById(R.id.ib_close).setOnClickListener(this);
	}
	
	@Override
	public void setEnableBackButton(boolean b) {
		if(b){
			mPrevButton.setVisibility(View.VISIBLE);
		}
		else{
			// GONE rather than INVISIBLE, so the hidden back button takes no space in the layout.
			mPrevButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 상단 헤더뷰 전체 정보를 업데이트 한다.
	 */
	public void update() {
		super.update();
	}

	/**
	 * 헤더 타이틀 값을 설정한다.
	 */
	public void setTitle(String title) {
		// Uppercasing uses the JVM default locale, so the same title can render differently
		// depending on the device language.
		mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_prev:
			sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
			break;

		case R.id.ib_close:
			sendHeaderEvent(HeaderConstants.HEADER_ID_CLOSE, "");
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
