/*
 * Receives push messages and drops them when the user has turned notifications off, or when the
 * message's AppVersion is empty, malformed or newer than the installed version. Otherwise it
 * routes them by the PushType field to one of four displays. Types 1 to 3 post a system
 * notification whose tap opens PushDummyActivity with the target URL, PID and a push-type extra,
 * and type 2 adds a downloaded picture when it can. Type 4 skips the notification and opens
 * PushPopupImageActivity directly, using an image saved to internal storage. Each display that
 * completes ends by updating the launcher badge from the message's Badge value.
 */
package com.zalnelor.mall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.util.SystemUtil;
import com.zalnelor.mall.activity.push.PushDummyActivity;
import com.zalnelor.mall.activity.push.PushPopupImageActivity;
import com.google.android.gms.gcm.GcmListenerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = MyGcmListenerService.class.getSimpleName();
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The user's opt-out setting is checked before anything is parsed, so a user who turned
        // notifications off gets no notification, no badge change and no stored count.
        if (!MallSharedPreference.getReceiveNotification(this)) {
            return;
        }

        String appVersion = data.getString("AppVersion").trim();

        // Messages meant for a newer build than the one installed are ignored; see isCheckVersion
        // for how versions are compared.
        if(!isCheckVersion(this,appVersion)) {
            return;
        }

        String pushType = data.getString("PushType").trim();
        String pushPid = data.getString("PID").trim();
        String targetUrl = data.getString("TargetUrl");
        String badge = null;

        // The badge count is stored before the type dispatch, so it is saved even when PushType
        // matches none of the four cases or the later display fails.
        if (data.containsKey("Badge")) {
            badge = data.getString("Badge");
            MallSharedPreference.setNotiCount(this, badge);
        }

        if ("1".equals(pushType)) {
            String title = data.getString("Title");
            String message = data.getString("Message");

            CJOGLog.d(TAG, "From1: " + from);
            CJOGLog.d(TAG, "Title: " + title);
            CJOGLog.d(TAG, "Message: " + message);
            CJOGLog.d(TAG, "TargetUrl: " + targetUrl);
            CJOGLog.d(TAG, "Badge: " + badge);

            sendNotification(pushPid, title, message, targetUrl, badge);

        } else if ("2".equals(pushType)) {

            String title = data.getString("Title");
            String message = data.getString("Message");
            String imgUrl = data.getString("ImageUrl");

            CJOGLog.d(TAG, "From: " + from);
            CJOGLog.d(TAG, "Title: " + title);
            CJOGLog.d(TAG, "Message: " + message);
            CJOGLog.d(TAG, "TargetUrl: " + targetUrl);
            CJOGLog.d(TAG, "ImageUrl: " + imgUrl);

            // Type 2 tries a big-picture notification and falls back to the plain one when
            // ImageUrl is empty or the download or decode yields no bitmap.
            if (!TextUtils.isEmpty(imgUrl)) {
                Bitmap imgBitmap = getBitmapFromURL(imgUrl);

                if (imgBitmap != null) {
                    sendNotificationBigPictureStyle(pushPid, title, message, targetUrl, imgBitmap, badge);
                } else {
                    sendNotification(pushPid, title, message, targetUrl, badge);
                }

            } else {
                sendNotification(pushPid, title, message, targetUrl, badge);
            }

        } else if ("3".equals(pushType)) {
            String title = data.getString("Title");
            String message = data.getString("Message");
            CJOGLog.d(TAG, "From: " + from);
            CJOGLog.d(TAG, "Title: " + title);
            CJOGLog.d(TAG, "TargetUrl: " + targetUrl);

            // Type 3 builds the same notification as type 1, differing only in the push-type extra
            // on the tap intent (2 instead of 1).
            sendPopupWebview(pushPid, title, message, targetUrl, badge);

        } else if ("4".equals(pushType)) {
            String imgUrl = data.getString("ImageUrl");

            CJOGLog.d(TAG, "From: " + from);
            CJOGLog.d(TAG, "imageUrl: " + imgUrl);
            CJOGLog.d(TAG, "TargetUrl: " + targetUrl);

            // Type 4 shows no notification; it downloads the image and opens a popup activity at
            // once, and does nothing if the download fails.
            sendPopupImage(pushPid, imgUrl, targetUrl, badge);
        }
    }

    /**
     * Returns true only when the installed version is at or above the pushed one, comparing major,
     * minor and revision numerically in that order. An empty version, a part count other than
     * three on either side, or a non-numeric part returns false, so the push is dropped. Example:
     * installed 2.3.1 against pushed 2.4.0 stops at minor 3 < 4 and returns false, while installed
     * 2.10.0 against pushed 2.9.5 returns true at minor 10 > 9.
     */
    private boolean isCheckVersion(Context context, String version) {
        boolean isError = false;
        if (TextUtils.isEmpty(version)) {
            return isError;
        }

        final String currVersion = SystemUtil.getAppVersion(context);

        final String[] currVers = currVersion.split("\\.");
        final String[] rvVers = version.split("\\.");

        if (currVers.length != 3 || rvVers.length != 3) {
            return isError;
        }

        // Major
        try {
            if (Integer.parseInt(currVers[0]) < Integer.parseInt(rvVers[0])) {
                return isError;
            } else if (Integer.parseInt(currVers[0]) > Integer.parseInt(rvVers[0])) {
                return true;
            }
        } catch (NumberFormatException e) {
            return isError;
        }

        // Minor
        try {
            if (Integer.parseInt(currVers[1]) < Integer.parseInt(rvVers[1])) {
                return isError;
            } else if (Integer.parseInt(currVers[1]) > Integer.parseInt(rvVers[1])) {
                return true;
            }
        } catch (NumberFormatException e) {
            return isError;
        }

        // Revision
        try {
            // Equal revisions fall into the else branch, so an identical version counts as
            // accepted.
            if (Integer.parseInt(currVers[2]) < Integer.parseInt(rvVers[2])) {
                return isError;
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            return isError;
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param messageBody GCM message received.
     */
    private void sendNotification(final String pid, String title, String messageBody, final String targetUrl, String badge) {

        // Builds the tap intent for PushDummyActivity with the PID (only when non-empty), push
        // type 1 and the target URL, then posts a notification that plays sound, vibrates and is
        // cancelled when tapped.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent intent = new Intent(this, PushDummyActivity.class);

        if (pid != null && pid.length() > 0) {
            intent.putExtra("extra_push_pid", pid);
        }

        intent.putExtra("extra_push_type", 1);
        intent.putExtra("extra_push_target_url", targetUrl);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push and
        // replaces its extras with this message's values.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        // The fixed ID 10002 means each new push replaces the notification still shown rather than
        // adding another.
        notificationManager.notify(10002 /* ID of notification */, notification);

        setupBadge(badge);
    }

    /**
     * 웹상의 이미지 URL을 받아서 Bitmap으로 변환해주는 함수
     * */
    public Bitmap getBitmapFromURL(String strURL) {
        // Downloads the URL over HttpURLConnection and decodes it. Every exception is caught here,
        // so the result is null when the URL is malformed, the request throws, or the data cannot
        // be decoded as an image.
        Bitmap myBitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            CJOGLog.d("DENSITY : " + connection.getContentLength());
            // Bodies over 1,000,000 bytes are decoded at inSampleSize 2, which halves width and
            // height, so a 2000x1500 image becomes 1000x750 at a quarter of the memory. An unknown
            // length of -1 skips this step.
            if(connection.getContentLength() > 1000* 1000){
                options.inSampleSize = 2;
            }

            myBitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            connection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (myBitmap);
    }

    /**
     * Create and show a big picture notification containing the received GCM message.
     *
     * @param messageBody GCM message received.
     */
    private void sendNotificationBigPictureStyle(String pid, String title, String messageBody, String targetUrl, Bitmap bigImageUrl, String badge) {

        // Uses the same intent and notification setup as sendNotification, plus a BigPictureStyle
        // that shows the bitmap when the notification is expanded, with the message as its
        // summary.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent intent = new Intent(this, PushDummyActivity.class);
        if (pid != null && pid.length() > 0) {
            intent.putExtra("extra_push_pid", pid);
        }

        intent.putExtra("extra_push_type", 1);
        intent.putExtra("extra_push_target_url", targetUrl);
        intent.putExtra("extra_push_pid", pid);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setAutoCancel(true);

        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        style.setSummaryText(messageBody);
        style.bigPicture(bigImageUrl);

        notificationBuilder.setStyle(style);

        Notification notification = notificationBuilder.build();

        // Shares ID 10002 with the other notification paths, so a picture push replaces a text
        // push and vice versa.
        notificationManager.notify(10002 /* ID of notification */, notification);

        setupBadge(badge);
    }

    /**
     * Create and show a notification that opens the pushed page in a popup.
     *
     * @param messageBody GCM message received.
     */
    private void sendPopupWebview(String pid, String title, String messageBody, String targetUrl, String badge) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent intent = new Intent(this, PushDummyActivity.class);

        if (pid != null && pid.length() > 0) {
            intent.putExtra("extra_push_pid", pid);
        }

        intent.putExtra("extra_push_type", 2); // extra : 2번 타입이 팝업
        intent.putExtra("extra_push_target_url", targetUrl);

        // Shares the request-code-0 PendingIntent with the other paths, so its extras, including
        // push type 2, replace theirs.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(messageBody);

        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(10002 /* ID of notification */, notification);

        setupBadge(badge);
    }

    /**
     * 이미지 알림 팝업처리
     */
    private void sendPopupImage(String pid, String imageUrl, String targetUrl, String badge) {

        Intent intent = new Intent(this, PushPopupImageActivity.class);

        if (pid != null && pid.length() > 0) {
            intent.putExtra("extra_push_pid", pid);
        }

        intent.putExtra("extra_push_type", 1);
        intent.putExtra("extra_push_target_url", targetUrl);

        // 파일 경로로 넘기기 위해 이미지를 내부저장소에 저장
        Bitmap bitMap = getBitmapFromURL(imageUrl);

        // A failed download or decode ends here, so no popup opens and the badge is left
        // unchanged, although the count was already stored in onMessageReceived.
        if (bitMap == null) {
            return;
        }

        String targetPath = getFilesDir().getAbsolutePath(); // 내부저장소
        // One fixed file name is reused, so each image push overwrites the previous image.
        File tempFile = new File(targetPath + "/imagepush.jpg");

        if (tempFile.exists())
            tempFile.delete(); // 기존꺼 지워

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempFile);
            // Re-encodes the decoded bitmap as JPEG at quality 100, so the saved file is not the
            // downloaded bytes.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        intent.putExtra("extra_push_image_url", tempFile.getPath());
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP drops any
        // activities above an existing instance of the popup in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        setupBadge(badge);
    }

    /**
     * Parses the badge text to an int, using 0 for null or for non-numeric text such as "5+". It
     * then passes the count to GlobalApplication and broadcasts it, naming this package and its
     * MainActivity, for any launcher listening for the BADGE_COUNT_UPDATE action.
     */
    private void setupBadge(String badge) {
        int count = 0;

        if (badge == null) {
            count = 0;
        } else {
            try {
                count = Integer.parseInt(badge);
            } catch (NumberFormatException ex) {
                count = 0;
            }
        }

        GlobalApplication.setApplicationBadgeCount(count);

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", "com.zalnelor.mall");
        intent.putExtra("badge_count_class_name", "com.zalnelor.mall.activity.MainActivity");
        intent.putExtra("badge_count", count);

        sendBroadcast(intent);
    }
}
