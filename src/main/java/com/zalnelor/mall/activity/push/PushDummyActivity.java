/*
 * Sends a push-notification launch on to MainActivity and finishes at once, so it never shows a
 * screen of its own. onCreate and onNewIntent read the same three extras and apply the same rule.
 * A non-empty target URL with a non-zero push type goes through
 * NavigationUtil.moveToCJWOWWebViewActivity. Anything else opens the main web view with only the
 * pid.
 */
package com.zalnelor.mall.activity.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnelor.mall.util.NavigationUtil;

public class PushDummyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String targetUrl;
        int pushType;
        String pid;

        // A missing push type reads as 0, which sends the launch to the main-screen branch.
        pushType = getIntent().getIntExtra("extra_push_type", 0);
        targetUrl = getIntent().getStringExtra("extra_push_target_url");
        pid = getIntent().getStringExtra("extra_push_pid");

        if ( (!TextUtils.isEmpty(targetUrl)) && (pushType != 0) ) {
            NavigationUtil.moveToCJWOWWebViewActivity(
                    getApplicationContext(),
                    pushType,
                    pid,
                    targetUrl
            );
            finish();
        }
        else {
            // The application context is not an Activity, so NavigationUtil adds
            // FLAG_ACTIVITY_NEW_TASK here; the null URL means no extra_webview_url is sent.
            NavigationUtil.moveToCJWOWMainWebViewActivity(
                    getApplicationContext(),
                    pid,
                    null
            );
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String targetUrl;
        int pushType;
        String pid;

        // Reads from the delivered intent rather than getIntent(), which still holds the launch
        // intent because setIntent is never called.
        pushType = intent.getIntExtra("extra_push_type", 0);
        targetUrl = intent.getStringExtra("extra_push_target_url");
        pid = intent.getStringExtra("extra_push_pid");

        if ( (!TextUtils.isEmpty(targetUrl)) && (pushType != 0) ) {
            NavigationUtil.moveToCJWOWWebViewActivity(
                    getApplicationContext(),
                    pushType,
                    pid,
                    targetUrl
            );
            finish();
        }
        else {
            NavigationUtil.moveToCJWOWMainWebViewActivity(
                    getApplicationContext(),
                    pid,
                    null
            );
            finish();
        }
    }
}
