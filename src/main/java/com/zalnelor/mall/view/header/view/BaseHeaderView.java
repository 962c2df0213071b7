/*
 * Header container that slides up and down in step with a GlobalWebView's scroll callbacks. A drag
 * start records the header offset and scroll origin, each scroll moves translationY by half the
 * scroll distance within [-height, 0], and scroll end snaps it fully shown or fully hidden. The
 * hide distance activeRect is measured once, on the first drag or hide, and then reused.
 * setFixedHeader(true) turns scroll tracking off, while show and hide still animate. A disabled
 * header is drawn under a translucent dark overlay.
 */
package com.zalnelor.mall.view.header.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnelor.mall.view.webview.GlobalWebView;

public class BaseHeaderView extends LinearLayout implements GlobalWebView.OnScrollListener {

    private Context mContext;
    RelativeLayout rlSubHeaderLayout;
    int movePositionY = 0;
    int prevExpectY = 0;
    int startScrollY = 0;
    int initPositionY = 0;
    boolean fixedHeader = false;
    boolean bIsAnimation = false;
    /**
     * Hiding area whose height is how far the header slides up; null until first measured.
     */
    Rect activeRect = null;
	Paint disablePaint;

    public BaseHeaderView(Context context) {
        super(context);
        mContext = context;
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void onStartDragging(int x, int y) {
        if(!fixedHeader) {
            if (activeRect == null) {
                setTranslationY(0);

            	// When rlSubHeaderLayout is set its height is taken off, so a fully hidden header
            	// leaves that part on screen.
            	activeRect = new Rect();
                this.getDrawingRect(activeRect);

                if(rlSubHeaderLayout != null) {
                    activeRect.bottom = activeRect.bottom - rlSubHeaderLayout.getHeight();
                }
            }

            // Offsets in onScroll are relative to this pair, which is reset at each drag start.
            initPositionY = (int) getTranslationY();
            prevExpectY = initPositionY;
            startScrollY = y;
        }
    }

    @Override
    public void onScroll(int x, int y) {
        if(!fixedHeader) {
            if(activeRect != null) {
                // Half speed: scrolling 100 px moves the header 50 px.
                movePositionY = (y - startScrollY)/2;

                int expectY = initPositionY - movePositionY;
                // While y is at most one header height the header is pulled back to 0 and the
                // origin is rebased, so scrolling down again starts from the current offset.
                if(y <= activeRect.height()) {
                    expectY = 0;
                    initPositionY = (int)getTranslationY();
                    startScrollY = y;
                } else {
                    if(expectY < -activeRect.height()) {
                        expectY = -activeRect.height();
                    } else if(expectY >= 0) {
                        expectY = 0;
                    }
                }

                // Limits each step to 10 px: with height 150 and a jump from 0 to -50, expectY
                // becomes -10, so the header slides rather than jumps, even when returning to 0.
                int temp = prevExpectY - expectY;
                if(temp > 10) {
                    expectY = prevExpectY - 10;
                } else if(temp < -10) {
                    expectY = prevExpectY + 10;
                }

                prevExpectY = expectY;

                setTranslationY(expectY);
            }
        }
    }

    @Override
    public void onEndDragging(int x, int y) {
        if(fixedHeader) {
        }
    }

    @Override
    public void onEndScroll(int x, int y) {
        if(!fixedHeader) {
            finalizeScrollHeader(x, y);
        }
    }

    private void finalizeScrollHeader(int x, int y) {
        if(!fixedHeader) {
            if(activeRect != null) {
                // Within two header heights of the top the header is always shown; otherwise it
                // snaps to whichever end is nearer, e.g. with height 150 it hides from -80 and
                // shows from -70.
                if (y <= activeRect.height() * 2) {
                    // 0 point
                    if (getTranslationY() != 0) {
                        ObjectAnimator headerTranslateY = ObjectAnimator.ofFloat(BaseHeaderView.this, "translationY", getTranslationY(), 0);
                        headerTranslateY.setDuration(100);
                        headerTranslateY.start();
                    }
                } else if (getTranslationY() <= -activeRect.height() / 2) {
                    if (getTranslationY() != -activeRect.height()) {
                        ObjectAnimator headerTranslateY = ObjectAnimator.ofFloat(BaseHeaderView.this, "translationY", getTranslationY(), -activeRect.height()); // HEADER 길이만큼 이동
                        headerTranslateY.setDuration(100);
                        headerTranslateY.start();
                    }
                } else {
                    if (getTranslationY() != 0) {
                        ObjectAnimator headerTranslateY = ObjectAnimator.ofFloat(BaseHeaderView.this, "translationY", getTranslationY(), 0);
                        headerTranslateY.setDuration(100);
                        headerTranslateY.start();
                    }
                }
            }
        }
    }

	/** 헤더 고정 */
	public void setFixedHeader(boolean isFixed) {
		fixedHeader = isFixed;
	}

	public void show() {
		ObjectAnimator headerTranslateY = ObjectAnimator.ofFloat(BaseHeaderView.this, "translationY", getTranslationY(), 0);
		headerTranslateY.setDuration(100);
		headerTranslateY.start();
	}

	public void hide() {
        // Measuring activeRect here lets hide work before any drag has happened.
        if(activeRect == null) {
            activeRect = new Rect();
            this.getDrawingRect(activeRect);

            if(rlSubHeaderLayout != null) {
                activeRect.bottom = activeRect.bottom - rlSubHeaderLayout.getHeight();
            }
        }

        ObjectAnimator headerTranslateY = ObjectAnimator.ofFloat(BaseHeaderView.this, "translationY", getTranslationY(), -activeRect.height()); // HEADER 길이만큼 이동
        headerTranslateY.setDuration(100);
        headerTranslateY.start();
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		super.dispatchDraw(canvas);

		// Drawn after the children so the 60% opaque gray (alpha 153) covers them; the Paint is
		// created once and reused.
		if(!isEnabled()) {
			if(disablePaint == null) {
				disablePaint = new Paint();
				
				disablePaint.setColor(Color.argb((int)(255 * 0.6), 51, 51, 51));
				disablePaint.setStyle(Paint.Style.FILL);
			}
			
			canvas.drawPaint(disablePaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
