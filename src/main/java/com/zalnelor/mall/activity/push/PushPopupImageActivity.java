/*
 * Shows a push-notification image as a popup that can turn the screen on and appear over the lock
 * screen, vibrating and playing the default notification sound each time it is created. onCreate
 * copies the push extras into fields, then builds the layout. Tapping the image hands mPushType,
 * mPid and mTargetUrl to NavigationUtil, and tapping the close area just finishes.
 * GlobalApplication.addActivity in onCreate is paired with removeActivity in onDestroy.
 */
package com.zalnelor.mall.activity.push;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.cj.baseframeworks.network.VolleySingleton;
import com.zalnelor.mall.GlobalApplication;
import com.zalnelor.mall.R;
import com.zalnelor.mall.util.NavigationUtil;

public class PushPopupImageActivity extends Activity {

    private int mPushType = 0;
    private String mImageUrl;
    private String mTargetUrl;
    private ImageLoader mImageLoader;
    private ImageView mNivImage;
    private FrameLayout mLayoutClose;
    private String mPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalApplication.addActivity(this);
        setContentView(R.layout.activity_popup_image);

        // Lets the popup turn the display on and show above the keyguard when a push arrives while
        // the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        mImageLoader = VolleySingleton.getInstance(this).getImageLoader();

        // All four values come from the launching intent; the type defaults to 0 and the strings
        // may be null.
        mPushType = getIntent().getIntExtra("extra_push_type", 0);
        mImageUrl = getIntent().getStringExtra("extra_push_image_url");
        mTargetUrl = getIntent().getStringExtra("extra_push_target_url");
        mPid = getIntent().getStringExtra("extra_push_pid");

        initLayout();
        setVib();
        setSound();
    }

    private void initLayout() {
        mNivImage = (ImageView)findViewById(R.id.niv_image);
        mLayoutClose = (FrameLayout)findViewById(R.id.layout_close);
        try {
            // decodeFile reads a local file path, so the value in extra_push_image_url is treated
            // as a file on the device; an exception here closes the popup.
            Bitmap bitmap = BitmapFactory.decodeFile(mImageUrl);
            mNivImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // mButtonClickListener is set by a field initializer, so it already exists when onCreate
        // reaches this point even though it is declared further down.
        mNivImage.setOnClickListener(mButtonClickListener);

        mLayoutClose.setOnClickListener(mButtonClickListener);
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.layout_close:
                    finish();
                    break;
                case R.id.niv_image:
                    moveToTargetUrl();
                    break;
            }
        }
    };

    private void setVib() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 500 milliseconds, once per popup creation.
        v.vibrate(500);
    }

    private void setSound() {
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    private void moveToTargetUrl() {
        // The tap opens the main web view with the pid only when CheckMainActivity() is true and
        // there is no target URL; otherwise it takes the target-URL route, even when that URL is
        // empty.
        if (GlobalApplication.CheckMainActivity()) {
            if (TextUtils.isEmpty(mTargetUrl)) {
                NavigationUtil.moveToCJWOWMainWebViewActivity(
                        this,
                        mPid,
                        null
                );
            } else {
                NavigationUtil.moveToCJWOWWebViewActivity(this, mPushType, mPid, mTargetUrl);
            }
        } else {
            NavigationUtil.moveToCJWOWWebViewActivity(this, mPushType, mPid, mTargetUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalApplication.removeActivity(this);
    }
}
