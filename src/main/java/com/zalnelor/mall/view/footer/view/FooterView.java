/*
 * A bottom navigation bar that slides off and back on as a GlobalWebView scrolls, and that reports
 * tab taps. As the web view's OnScrollListener it records a start point in onStartDragging, moves
 * by translationY in onScroll, and in onEndScroll snaps to fully shown or hidden with a 100 ms
 * animation. activeRect, captured on the first drag after reset(), sets the movement limit.
 * setFixedFooter(true) stops scroll-driven movement and show(). Taps are forwarded with a
 * FooterConstants ID only while the view is enabled, and a disabled footer is drawn under a dark
 * overlay.
 */
package com.zalnelor.mall.view.footer.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.view.AutoLocaleTextView;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.footer.constants.FooterConstants;
import com.zalnelor.mall.view.footer.listener.OnFooterItemClickListener;
import com.zalnelor.mall.view.webview.GlobalWebView;

public class FooterView extends RelativeLayout implements GlobalWebView.OnScrollListener {
	private final static String TAG = FooterView.class.getSimpleName();

	// UI Component..
	private ImageButton mIbMenu;
	private TextView mTvCartCount;
	private FrameLayout mLayoutCart;
	Paint disablePaint;


	// Event
	private OnFooterItemClickListener mOnFooterItemClickListener;
	private Context mContext;

	public FooterView(Context context) {
		super(context);
		mContext = context;
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Footer 리스너 설정.
	 */
	public void setOnFooterItemClickListener(OnFooterItemClickListener listener) {
		mOnFooterItemClickListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findViewById(R.id.rl_footer_home).setOnClickListener(mButtonClickListener);
		findViewById(R.id.rl_footer_category).setOnClickListener(mButtonClickListener);
		findViewById(R.id.rl_footer_search).setOnClickListener(mButtonClickListener);
		findViewById(R.id.rl_footer_wish).setOnClickListener(mButtonClickListener);
		findViewById(R.id.rl_footer_myzone).setOnClickListener(mButtonClickListener);
		// Only the cart badge view is kept, and updateCartCount needs it, so that method must not
		// run before inflation finishes.
		mTvCartCount = (TextView) findViewById(R.id.tv_cart_count);
	}

	public void reset() {
		// The next onStartDragging then resets the translation to 0 and captures the movement
		// limit again.
		activeRect = null;
	}

	public void updateCartCount() {
		String cartCount = MallSharedPreference.getCartCount(mContext);
		// Only the exact string "0" hides the badge; any other value is shown as it is.
		if ("0".equals(cartCount)) {
			mTvCartCount.setText("");
			mTvCartCount.setVisibility(View.GONE);
		} else {
			mTvCartCount.setText(cartCount);
			mTvCartCount.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onStartDragging(int x, int y) {

		if (fixedFooter) return;

		// On the first drag after reset, the footer is shown and its drawing rect is captured to
		// serve as the movement limit.
		if (activeRect == null) {
			setTranslationY(0);
			activeRect = new Rect();
			getDrawingRect(activeRect);
		}

		// The baseline is the current translation, so a drag that begins with the footer partly
		// hidden continues from that position.
		initPositionY = (int)getTranslationY();
		prevExpectY = initPositionY;
		startScrollY = y;
	}

	/**
	 * prevExpectY is the last applied translation, startScrollY is the scroll y at drag start and
	 * initPositionY is the translation at drag start; onScroll combines all three.
	 */
	int prevExpectY = 0;
	int movePositionY = 0;
	int startScrollY = 0;
	int initPositionY = 0;
	/**
	 * When true, scroll callbacks and show() leave the footer where it is, but hide() still runs.
	 */
	boolean fixedFooter = false;

	boolean bIsAnimation = false;

	Rect activeRect = null;
	int offsetScroll = 20;

	@Override
	public void onScroll(int x, int y) {

		if (fixedFooter) return;
		// No movement happens before the first onStartDragging has captured activeRect.
		if (activeRect == null) return;

		// footer는 스크롤 거리의 절반만 이동
		movePositionY = (y - startScrollY) / 2;

		// Clamped to the range from 0 up to activeRect.bottom.
		int expectY = initPositionY + movePositionY;
		if (expectY < 0) {
			expectY = 0;
		} else {
			if (expectY >= activeRect.bottom) {
				expectY = activeRect.bottom;
			}
		}

		// 한 번에 최대 10px까지만 이동
		int temp = prevExpectY - expectY;
		// Example: a drag starting at scroll y 100 with translation 0, then onScroll at y 160,
		// gives movePositionY 30 and expectY 30; temp is -30, so expectY becomes 0 + 10 = 10.
		if ( temp > 10) {
			expectY = prevExpectY - 10;
		} else if (temp < -10) {
			expectY = prevExpectY + 10;
		}

		prevExpectY = expectY;

		setTranslationY(expectY);
	}

	@Override
	public void onEndDragging(int x, int y) {
	}


	@Override
	public void onEndScroll(int x, int y) {

		if (fixedFooter) return;

		// Snapping happens here rather than in onEndDragging, which does nothing.
		finalizeScrollFooter(x, y);
	}

	private void finalizeScrollFooter(int x, int y) {
		CJOGLog.d("finalizeScrollFooter : " + y);

		if (fixedFooter == true || activeRect == null) return; // 비활성화 상태이거나 최초 상태이면 패스

		// Near the top of the page, up to twice the footer height, the footer is always brought
		// fully back. Example: a height of 144 gives a limit of 288, so y 200 shows it; at y 1000,
		// a translation of 60 (at most 72) shows it and 100 hides it.
		if (y <= activeRect.height() * 2) {
			if (getTranslationY() != 0) {
				ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100)
						.start();
			}
		} else if ( getTranslationY() <= activeRect.height()/2) {
			if (getTranslationY() != 0) {
				ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100)
						.start();
			}
		} else {
			if (getTranslationY() != activeRect.height()) {
				ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), activeRect.height()).setDuration(100)
						.start();
			}
		}
	}

	public void setFixedFooter(boolean b) {
		fixedFooter = b;
	}

	public boolean getFixedFooter() {
		return fixedFooter;
	}

	public void show() {
		if (fixedFooter) return;

		ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0).setDuration(100)
				.start();
		CJOGLog.d("FOOTER SHOW1");
	}

	public void hide() {

		if (activeRect != null) {
			ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), activeRect.height()).setDuration(100)
					.start();
		} else {
			// Before any drag has captured activeRect, the hide distance falls back to 48 dp
			// converted to pixels for the screen density.
			ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics())).setDuration(100)
					.start();
		}
		CJOGLog.d("FOOTER HIDE1");
	}

	/**
	 // //////////////////////////////////////////////////////////////////////////////////////////////
	 // BUTTON EVENT..
	 // ////////////////////////////////////////////////////////////////////////////////////////////// 
	 */
	private OnClickListener mButtonClickListener = new OnClickListener() {

		public void onClick(View v) {

			// Taps on a disabled footer are dropped; otherwise each tab sends its ID with an empty
			// param.
			if (isEnabled()) {

				switch (v.getId()) {
				case R.id.rl_footer_home:
					if (mOnFooterItemClickListener != null) {
						mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_HOME, "");
					}
					break;
					case R.id.rl_footer_category:
						if (mOnFooterItemClickListener != null) {
							mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_MENU, "");
						}
						break;
					case R.id.rl_footer_search:
						if (mOnFooterItemClickListener != null) {
							mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_SEARCH, "");
						}
						break;
					case R.id.rl_footer_wish:
						if (mOnFooterItemClickListener != null) {
							mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_WISH, "");
						}
						break;
					case R.id.rl_footer_myzone:
						if (mOnFooterItemClickListener != null) {
							mOnFooterItemClickListener.onClick(FooterConstants.FOOTER_ID_MYZONE, "");
						}
						break;
				}
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Painted after the children, so the translucent dark fill (alpha 153 of 255) covers the
		// whole footer while it is disabled; the Paint is created once and reused.
		if (!isEnabled()) {
			if (disablePaint == null) {
				disablePaint = new Paint();
				disablePaint.setColor(Color.argb(153, 51, 51, 51));
				disablePaint.setStyle(Paint.Style.FILL);
			}
			canvas.drawPaint(disablePaint);
		}
	}

	/**
	 * footer 텍스트를 수동으로 설정
	 */
	public void onLocaleChanged() {

		//강제로 text를 변경한다
		((AutoLocaleTextView)findViewById(R.id.tv_footer_home)).setText("HOME");
		((AutoLocaleTextView)findViewById(R.id.tv_footer_category)).setText("CATEGORY");
		((AutoLocaleTextView)findViewById(R.id.tv_footer_search)).setText("SEARCH");
		((AutoLocaleTextView)findViewById(R.id.tv_footer_wish)).setText("WISH");
		((AutoLocaleTextView)findViewById(R.id.tv_footer_myzone)).setText("MY ZONE");
	}
}
