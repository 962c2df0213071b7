/*
 * Handles incoming deep links without showing any UI. A data string that starts with the app
 * scheme and then the web action prefix becomes a page address, which is forwarded to
 * MainActivity; the activity then finishes.
 */
package com.cj.baseframeworks.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cj.baseframeworks.manager.URLManager;
import com.zalnelor.mall.activity.MainActivity;

public class SchemeActivity extends Activity {
    private final String SCHEME = "cjwowshop://";
    private final String ACTION_WEB = "web|";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getDataString() != null) {
            String dataSchemeString = getIntent().getDataString();
            if(dataSchemeString.startsWith(SCHEME)) {
                dataSchemeString = dataSchemeString.replace(SCHEME, "");
                if(dataSchemeString.startsWith(ACTION_WEB)) {
                    startWebViewActivity(dataSchemeString.replace(ACTION_WEB, ""));
                }
            }
        }

        // Finishes on every path, whether or not a link was forwarded.
        finish();
    }

    private void startWebViewActivity(String url) {
        // Only pages on the app's host are opened; any other address is dropped.
        if(!TextUtils.isEmpty(url) && (url.startsWith(URLManager.getHost(this) + "/") || url.startsWith(URLManager.getHost(this, true) + "/"))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_webview_url", url);
            intent.putExtra("extra_webview_title", "");
            // With these flags, an existing MainActivity in the task is brought to the front and
            // reused instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

}
