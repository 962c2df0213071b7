/*
 * Static helpers for three jobs: posting a stage number to a Handler, deciding whether the
 * installed app version is older than a server-supplied version, and resolving a content Uri to an
 * image file path. They share no state, and each can be called on its own.
 */
package com.cj.baseframeworks.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cj.baseframeworks.log.CJOGLog;

public class CommonUtil {

	public static void setHandler(Handler hd, int stage){
		// The receiver reads the stage from the message's data Bundle under the key "STAGE", not
		// from msg.what.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("STAGE", stage);
		msg.setData(bundle);
		hd.sendMessage(msg);
	}
	
	/**
	 * 응용프로그램 업데이트가 필요한지 체크
	 * 리턴값이 true 업데이트 대상입니다.
	 * @param context
	 * @return
	 */
	public static boolean isUpdateVersion(Context context, String updateVersion){
		// Compares major, minor and patch in order, and the first part that differs decides. For
		// example, app "1.2.3" against server "1.3.0": majors are equal, minor 2 < 3, so the
		// result is true. Equal versions such as "1.2.3" and "1.2.3" give false.
		if(TextUtils.isEmpty(updateVersion)) return false;
		boolean updateFlag = true;
		String[] strCurrVersion = SystemUtil.getAppVersion(context).split("\\.");
		String[] strServerVersion = updateVersion.split("\\.");
		// Any version without exactly three dot-separated parts, on either side, is never treated
		// as needing an update.
		if(strCurrVersion.length != 3 || strServerVersion.length != 3 ) return false;
		try{
			if(Integer.parseInt(strCurrVersion[0]) > Integer.parseInt(strServerVersion[0])){
				updateFlag = false;  // 앱 버전이 서버값 보다 높음.
			}else{
				if(Integer.parseInt(strCurrVersion[0]) == Integer.parseInt(strServerVersion[0])){
					if(Integer.parseInt(strCurrVersion[1]) > Integer.parseInt(strServerVersion[1])){
						updateFlag = false;  // 앱 버전이 서버값 보다 높음.
					}else{
						if(Integer.parseInt(strCurrVersion[1]) == Integer.parseInt(strServerVersion[1])){
							if(Integer.parseInt(strCurrVersion[2]) >= Integer.parseInt(strServerVersion[2])){
								updateFlag = false;
							}
						}
					}
				}
			}
		}catch(NumberFormatException e){
			// A part that is not a plain integer, such as "1.2.3b", also means no update.
			updateFlag = false;
		}
		return  updateFlag;
	}

	public static String getImageNameToUri(Context context, Uri data) {
		String imgPath = null;

		String[] proj = { MediaStore.Images.Media.DATA };

		// These three MIME types fill the three ? placeholders in the selection below, so the list
		// and the placeholder count must change together.
		String[] ACCEPTABLE_IMAGE_TYPES = new String[] { "image/jpeg", "image/png", "image/gif" };

		Cursor imageCursor = null;

		try {
			ContentResolver cr = context.getContentResolver();

			imageCursor = cr.query(data,
					proj, // Which columns to return
					"(" + MediaStore.Images.Media.MIME_TYPE + " in (?, ?, ?))", // WHERE clause; only accepted image types
					ACCEPTABLE_IMAGE_TYPES, // WHERE clause selection arguments
					null); // no sort order

			// If the query matches nothing or returns no cursor, the following calls throw. The
			// catch block logs the error and the method returns null.
			imageCursor.moveToFirst();
			int photoColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			imgPath = imageCursor.getString(photoColumnIndex);
		} catch (Exception e) {
			CJOGLog.e(context.getClass().getSimpleName(), "getImageNameToUri() : " + e.getMessage());
		} finally {
			if (imageCursor != null) imageCursor.close();
		}

		return imgPath;
	}
}
