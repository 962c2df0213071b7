/*
 * Shows and removes a 50 dp indeterminate ProgressBar tinted red, centred over an activity's decor
 * view or a given container. A static map remembers the bar for each Activity. show always
 * dismisses the activity's earlier bar first, so each activity has at most one bar, and dismiss
 * looks the bar up in the map to detach it.
 */
package com.cj.baseframeworks.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

public class BaseLoadingProgressView {

    /**
     * Created lazily by getProgressMap and keyed by Activity instance. An entry stays in the map,
     * holding its activity, until dismiss is called for that activity.
     */
    static HashMap<Activity, ProgressBar> mProgressMap = null;
    
    private synchronized static HashMap<Activity, ProgressBar> getProgressMap() {
        if (mProgressMap == null) {
            mProgressMap = new HashMap<Activity, ProgressBar>();
        }
        
        return mProgressMap;
    }
    
    public static void show(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        
        show(activity, (ViewGroup) activity.getWindow().getDecorView());
    }
    
    public static void show(Activity activity, ViewGroup rootView) {
        // 50 dp is converted to pixels with the activity's display density, for example 100 px at
        // density 2.0.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        
        show(activity, rootView, params);
    }
    
    public static void show(Activity activity, ViewGroup rootView, ViewGroup.LayoutParams params) {
        // Without this, a second show would leave the earlier bar attached and no longer reachable
        // through the map.
        dismiss(activity);
        
        ProgressBar progressBar = new ProgressBar(activity);
        // SRC_IN replaces the drawable's colour with opaque red while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
        
        getProgressMap().put(activity, progressBar);
        rootView.addView(progressBar, params);
    }
    
    public static void dismiss(Activity activity) {
        if (getProgressMap().containsKey(activity)) {
            ProgressBar bar = getProgressMap().remove(activity);
            // The bar may already have been detached, for example along with a removed container.
            // Removing it from the map still happens first, so the entry never lingers.
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
        }
    }
    
}
