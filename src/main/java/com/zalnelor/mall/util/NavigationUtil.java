/*
 * Builds intents that open MainActivity, either for the main web view or for a push target, and
 * attaches the pid and URL extras.
 */
package com.zalnelor.mall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalnelor.mall.activity.MainActivity;

public class NavigationUtil {
    public static void moveToCJWOWMainWebViewActivity(Context ctx, String pid, String URL) {

        Intent intent = new Intent(ctx, MainActivity.class);
        // Null arguments are left out of the intent, so MainActivity sees no extra_webview_url or
        // extra_push_pid at all.
        if (URL != null) {
            intent.putExtra("extra_webview_url", URL);
        }
        if (pid != null) {
            intent.putExtra("extra_push_pid", pid);
        }
        // a non-activity context can only start an activity in a new task
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);

    }

    public static void moveToCJWOWWebViewActivity(Context ctx, int type, String pid, String URL) {

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("extra_push_type", type);
        if (pid != null) {
            intent.putExtra("extra_push_pid", pid);
        }
        // Put even when null, unlike pid.
        intent.putExtra("extra_push_target_url", URL);

        // Always starts in a new task; with CLEAR_TOP and SINGLE_TOP, an existing MainActivity in
        // the task has the activities above it cleared and receives this intent in onNewIntent
        // instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);

    }

}
