/*
 * Implements a press-back-twice-to-exit rule. The first press, or any press more than 2000 ms
 * after the last recorded one, shows a toast and starts the window. A second press inside the
 * window finishes the activity and all tracked activities, then kills the process.
 */
package com.cj.baseframeworks.util;

import android.app.Activity;
import android.widget.Toast;

import com.cj.baseframeworks.BaseApplication;
import com.zalnelor.mall.R;

/**
 * Back 버튼 이벤트 처리 클래스
 * 
 * 
 */
public class BackPressCloseHandler {

	private long backKeyPressedTime = 0;
	private Toast toast;
	private Activity activity;
	public BackPressCloseHandler(Activity context) {
		this.activity = context;
	}

	public void onBackPressed() {
		// A press exactly 2000 ms after the recorded time still counts as inside the window and
		// exits.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showToastEnd();
			return;
		}
		
		// 종료버튼 처리 부분
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			activity.finish();
			// toast is always set here, because reaching this branch requires an earlier press to
			// have gone through showToastEnd.
			toast.cancel();
            BaseApplication.finishActivities();
            android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void showToastEnd() {
		toast = Toast.makeText(this.activity, R.string.app_end, Toast.LENGTH_SHORT);
		toast.show();
	}
}
