/*
 * ViewPager used as a back stack of BaseFragment pages. showFragment drops pages after the current
 * one, appends the new page and scrolls to it; dismissFragment scrolls back one page. The history
 * list is shared with a BaseFragmentPagerAdapter, which must be set before fragments are shown.
 * Swipes start only from 20dp edge strips toward an existing page, and with paging off, move
 * events are refused. A scroll listener calls onVirtualPause and onVirtualResume as the visible
 * page changes, and a built-in transformer shifts outgoing pages.
 */
package com.cj.baseframeworks.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BaseFragmentViewPager extends ViewPager {

    public interface BasePageTransformer{
        public void transformPage(View page, float position);
    }

    /**
     * Edge-strip width in pixels, from 20dp; at density 3 that is 60px.
     */
    int TOUCH_CANCEL_VALUE;
    /**
     * Owned here and handed to the adapter by reference, so both see every edit.
     */
    ArrayList<BaseFragment> historyFragment = new ArrayList<>();
    private boolean swipeEnable = true;
    /**
     * Optional extra transformer, run by mPageTransformer before its own shift.
     */
    private BasePageTransformer mBridgePageTransformer = null;


    /**
     * Passing a plain transformer here replaces mPageTransformer, dropping the built-in shift and
     * the bridge.
     */
    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer, int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
    }

    /**
     * Keeps the built-in transformer registered and stores the caller's, so both run for each
     * page.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer);
        this.mBridgePageTransformer = transformer;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, BasePageTransformer transformer, final int pageLayerType) {
        super.setPageTransformer(reverseDrawingOrder, mPageTransformer,pageLayerType);
        this.mBridgePageTransformer = transformer;
    }

    /**
     * Decided on ACTION_DOWN; it decides whether later moves may be intercepted.
     */
    boolean bIsSwipe = false;




    public BaseFragmentViewPager(Context context) {
        super(context);
        init(context);
    }

    public BaseFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TOUCH_CANCEL_VALUE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Registered at construction so the shift works even if no caller sets a transformer.
        super.setPageTransformer(false, mPageTransformer);  // Pager 에서 Transform 을 등록해줌.
        this.addOnPageChangeListener(new OnPageChangeListener() {
            // -1 until the first scroll callback, so that callback pauses and resumes nothing.
            int currentPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so it changes when a scroll crosses a
                // page boundary: going back from page 2, it turns 1 at once, pausing 2 and
                // resuming 1.
                if(currentPosition!=-1 && currentPosition != position) {
                    // Paging 중 Fragment 의 lifecycle 을 유지,
                    if (position < historyFragment.size()) {
                        // Guards get(currentPosition) after the history has shrunk.
                        if (historyFragment.size() >= currentPosition + 1)
                            historyFragment.get(currentPosition).onVirtualPause();
                        historyFragment.get(position).onVirtualResume();
                    }
                }
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean bReturn = false;
        if(swipeEnable) {

            if (getAdapter() == null) return bReturn;

            if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {

                // At density 3, a touch at x=30 on page 0 is not a swipe, as no page lies to the
                // left.
                if (ev.getX() <= TOUCH_CANCEL_VALUE) {
                    bIsSwipe = getCurrentItem() == 0 ? false : true;
                } else if (ev.getX() >= getWidth() - TOUCH_CANCEL_VALUE) {
                    // The right strip counts only when a later page exists.
                    bIsSwipe = getCurrentItem() >= getAdapter().getCount() - 1 ? false : true;
                } else {
                    bIsSwipe = false;
                }

            } else if (!bIsSwipe && MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE) {
                // Moves that did not start at an edge are not intercepted, so child views keep
                // horizontal drags.
                return bReturn;
            }

            bReturn = super.onInterceptTouchEvent(ev);
        }else{

            // With paging off, moves are never intercepted and false is always returned, so
            // children keep the gesture.
            if(MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE) {
                return bReturn;
            }
            // Events the pager would take go straight to its onTouchEvent to keep its touch state
            // current.
            if(super.onInterceptTouchEvent(ev)){
                super.onTouchEvent(ev);
            }
        }
        return bReturn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(swipeEnable) {
            return super.onTouchEvent(ev);
        }else {

            // Refusing moves stops drag paging while disabled; down and up still reach the base.
            if(MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_MOVE)
                return false;

            return super.onTouchEvent(ev);
        }
    }

    public void setPagingEnabled(boolean enabled) {
        swipeEnable = enabled;
    }

    /**
     * Final and typed, so the adapter casts in this class always hold.
     */
    public final void setAdapter(BaseFragmentPagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * 화면 표시 시,
     */
    public BaseFragment showFragment(BaseFragment fragment) {
        int size = historyFragment.size();
        BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) getAdapter();

        // Drops pages after the current one: size 4 with current 1 removes 3 and 2, so adding
        // gives three entries and the scroll goes to index 2.
        for (int i = size - 1; i > getCurrentItem(); i--) {
            historyFragment.remove(i);
        }
        historyFragment.add(fragment);

        adapter.setFragments(historyFragment);

        // Must follow setFragments so getItemPosition sees the removed fragments.
        getAdapter().notifyDataSetChanged();
        setCurrentItem(historyFragment.size() - 1, true);
        return fragment;
    }


    public BaseFragment getFragment(int index)
    {
        return historyFragment.get(index);
    }

    /**
     * Returns null on page 0; later pages stay in history until the next showFragment trims them.
     */
    public BaseFragment dismissFragment() {
        BaseFragment prev = null;
        if (getCurrentItem() == 0) {
            return prev;
        } else {
            setCurrentItem(getCurrentItem() - 1, true);
            // setCurrentItem updates the current index at once, even while the scroll animates.
            prev = historyFragment.get(getCurrentItem());
        }
        return prev;
    }

    /**
     * No first-page check; from page 0 the request for -1 is clamped to 0 by ViewPager.
     */
    public BaseFragment dismissFragment(boolean bClearHistory) {
        BaseFragment prev = null;

        setCurrentItem(getCurrentItem() - 1, true);

        if (bClearHistory) {
            int size = historyFragment.size();
            BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) getAdapter();

            for (int i = size - 1; i > getCurrentItem(); i--) {
                historyFragment.remove(i);
            }

            adapter.setFragments(historyFragment);

            getAdapter().notifyDataSetChanged();
        }

        // Page 0 is never returned; prev stays null there.
        return getCurrentItem() == 0 ? prev : historyFragment.get(getCurrentItem());
    }

    /**
     * Empties the history and gives the adapter the empty list, without notifying the pager.
     */
    public void  onDestroy(){
        int size = historyFragment.size();
        BaseFragmentPagerAdapter adapter = (BaseFragmentPagerAdapter) getAdapter();
        for (int i = size - 1; i >= 0; i--) {
            historyFragment.remove(i);
        }
        adapter.setFragments(historyFragment);
    }


    public void dismissAllFragment() {
        setCurrentItem(0, true);
    }

    public void dismissAllFragment(boolean bClearHistory) {
        setCurrentItem(0, true);
        if (bClearHistory) {
            // From page 0 this trims every page after the first and returns null.
            dismissFragment(true);
        }
    }


    //  페이지 전환 효과
    PageTransformer mPageTransformer = new PageTransformer() {
        // The bridge runs first, so for pages at position 0 or below the built-in shift overrides
        // any translationX it set. At -0.5 on a 1080px page, translation is 360, so the page lags
        // behind the scroll.
        public void transformPage(View view, float position) {

            if(mBridgePageTransformer!=null){
                mBridgePageTransformer.transformPage(view,position);
            }
            if (position <= 0f) {
                view.setTranslationX(view.getWidth() * -(position / 1.5f));
            }

        }
    };

    /**
     * Every fragment in history receives the broadcast, not only the visible one.
     */
    public void onReceive(Context context,Intent intent) {
        for(BaseFragment fragment:historyFragment){
            fragment.onReceive(context,intent);
        }
    }



    /**
     * The current page, which need not be the last entry.
     */
    public BaseFragment getTopFragment() {
        return historyFragment.get(getCurrentItem());
    }

    public boolean canGoBack(){
       return getCurrentItem() > 0;
    }

    /**
     * Back closes an open layer first; only then does it step back, which does nothing on page 0.
     */
    public void goBack() {
        BaseFragment topFragment = historyFragment.get(getCurrentItem());
        if (topFragment.isShowingLayer()) {
            // 현재 Fragment 에서 레이어팝업으로 하위 메뉴를 보여주는 경우.
            topFragment.dismissLayer();
        } else {
            dismissFragment();
        }
    }
}
