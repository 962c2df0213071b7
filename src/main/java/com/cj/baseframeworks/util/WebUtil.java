/*
 * Builds the WebView user agent string and classifies URLs as the main page. The agent adds app
 * markers, the stored device id and the app version to the platform agent. isMainPage compares a
 * URL without its query against the base and home URLs from URLManager.
 */
package com.cj.baseframeworks.util;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.manager.URLManager;

/**
 * WebView Util
 * 
 * 
 */
public class WebUtil {

	public static String getWebUserAgent(Context context, String agent){
		
		// Parts are appended in a fixed "; key=value" form after the original agent text.
		StringBuffer userAgent = new StringBuffer(agent);
		userAgent.append("; isApp=a");
		userAgent.append("; udid=" + MallSharedPreference.getUDID(context));
		userAgent.append("; version=" + SystemUtil.getAppVersion(context));
		userAgent.append("; callType=" + "script");
		return userAgent.toString();
	}
	
	/**
	 * 메인페이지 여부 확인
	 * @return
	 */
	public static boolean isMainPage(Context context, String url){
		Uri uri = Uri.parse(url);
		String query = uri.getQuery();
		if(query != null){
			// Only the query text is removed, so the "?" stays. For example, base + "/?a=1"
			// becomes base + "/?". That is why a length allowance of base length + 2 matches both
			// the trailing "/" and the "?".
			url = url.replace(query, "");
		}
		String urlMain = URLManager.getWebUrl(context, URLManager.BASE_URL);
		String urlMainCms = URLManager.getWebUrl(context, URLManager.HOME_URL);
		if(url.startsWith(urlMain+"/index")
				|| urlMain.equals(url)
				|| url.startsWith(urlMain) && url.length() <= urlMain.length()+2
				|| url.startsWith(urlMainCms)){
			return true;
		}else{
			return false;
		}
		
	}
	
}
