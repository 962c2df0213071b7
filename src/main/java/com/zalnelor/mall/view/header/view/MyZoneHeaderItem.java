/*
 * Header bar variant with a back button, a notification button with a count badge, a settings
 * button and a title. After inflation it binds these views and listens to the three buttons
 * itself, turning each tap into an inherited header event with an empty payload. setNotiCount
 * refreshes the badge and also shows or hides the settings button from the stored login flag. The
 * settings button therefore reflects login state only as of the last count update.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class MyZoneHeaderItem extends BaseHeaderItem {

	private LinearLayout mLayoutTitle;
	private AutoLocaleTextView mTvTitle;
	private ImageButton mIbPrev;

	public MyZoneHeaderItem(Context context) {
		super(context);
	}

	public MyZoneHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyZoneHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIbPrev = (ImageButton) findViewById(R.id.ib_prev);
		mTvTitle = (AutoLocaleTextView) findViewById(R.id.tv_title);
		mLayoutTitle = (LinearLayout) findViewById(R.id.layout_header_title);
		
		mIbPrev.setOnClickListener(this);

		findViewById(R.id.ib_noti).setOnClickListener(this);
		findViewById(R.id.ib_setting).setOnClickListener(this);
	}

	/**
	 * 상단 헤더뷰 전체 정보를 업데이트 한다.
	 */
	public void update() {
		super.update();

		String countString = MallSharedPreference.getCartCount(getContext());

		if ("0".equals(countString)) {
		}
	}

	/**
	 * 헤더 타이틀 값을 설정한다.
	 */
	public void setTitle(String title) {
		mTvTitle.setText(stringByStrippingHTML(title).toUpperCase());
	}

	/**
	 * 설정 > 알림함 카운트 값을 설정한다.
	 */
	@Override
	public void setNotiCount(String count) {
		// A null or "0" count hides the badge with INVISIBLE, which keeps its space. Any string
		// longer than two characters is capped, so "7" shows as 7 but "120" shows as 99+.
		if(count == null || "0".equalsIgnoreCase(count)) {
			findViewById(R.id.tv_noti_count).setVisibility(View.INVISIBLE);
		} else {
			TextView tvCartCount = (TextView) findViewById(R.id.tv_noti_count);
			tvCartCount.setVisibility(View.VISIBLE);
			tvCartCount.setText(count.length() > 2 ? "99+" : count);
		}
		// Settings is shown and enabled only when the stored login flag is set. Otherwise it is
		// hidden and disabled, so it cannot send a setting event.
		if (MallSharedPreference.getIsLogin(getContext())){
			findViewById(R.id.ib_setting).setVisibility(View.VISIBLE);
			findViewById(R.id.ib_setting).setEnabled(true);
		}
		else{
			findViewById(R.id.ib_setting).setVisibility(View.INVISIBLE);
			findViewById(R.id.ib_setting).setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_prev:
			sendHeaderEvent(HeaderConstants.HEADER_ID_BACK, "");
			break;

		case R.id.ib_noti:
			sendHeaderEvent(HeaderConstants.HEADER_ID_NOTI, "");
			break;
			
		case R.id.ib_setting:
			sendHeaderEvent(HeaderConstants.HEADER_ID_SETTING, "");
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
