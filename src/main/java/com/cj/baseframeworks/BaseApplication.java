/*
 * Application subclass that, at startup, keeps the application context in a static field, loads
 * locale resources and makes sure a device id is stored in preferences. It generates a new id only
 * when none is saved. Static helpers then serve the rest of the app: a list of open activities
 * that can be finished together or searched for the main screen, read and write access to WebView
 * cookies, a server-mode value, and a launcher badge reset sent as a broadcast. Helpers that use
 * mContext depend on onCreate having run first.
 */
package com.cj.baseframeworks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.udid.UDID;

import java.util.ArrayList;

/**
 * Mall's Application class
 */
public class BaseApplication extends Application {
    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set in onCreate and null before that, which is why badgeReset checks it while the cookie
     * helpers pass it to URLManager as is.
     */
    private static Context mContext;
    
    /**
     * 서버모드 설정 
     */
    private static int mServerMode;
    
    /**
     * webview cookie management
     */
    private static CookieSyncManager _cookieSyncManager;
    
    /**
     * mall App의 Activity 관리용 
     */
    private static ArrayList<Activity> runningActivities = new ArrayList<Activity>();
    
    /**
     *  application badge count   기본값은 -1
     */
    private static int applicationBadgeCount = -1;
    
    @Override
    public void onCreate() {
        super.onCreate();
        CJOGLog.i(TAG, "GlobalApplication::onCreate()");

        mContext = getApplicationContext();
        LocaleResource.create(this, null);
        
        this.checkUDID(mContext);

        if (CJOGLog._DEBUG_MODE == true) {
        	mServerMode = 1;
        } else {
        	mServerMode = 1;
        }
    }
    
    /**
     * check UDID 
     */
    private void checkUDID(Context mContext){
   	 // UDID
        String udid = MallSharedPreference.getUDID(mContext);
        
        // An id is generated only when nothing is stored, so once saved it is reused on every
        // later launch.
        if (TextUtils.isEmpty(udid)) {      
       	 udid = UDID.getUDID(mContext);
       	 CJOGLog.d(TAG, "checkUDID() getUDID() : " + udid);
       	 
       	 // An empty result is not saved, so generation is tried again on the next launch.
       	 if (!TextUtils.isEmpty(udid)){
       		 MallSharedPreference.setUDID(mContext, udid);
       	 }
       	 
        } else {
       	 CJOGLog.d(TAG, "checkUDID() Stored UDID() : " + udid);
        }
    }
    
    /**
     *  Mall App의 열린 Activity list에 추가 
     */
    public static void addActivity(Activity activity) {
        // The list keeps duplicates and holds each activity until removeActivity or
        // finishActivities drops it; remove drops only the first matching entry.
        runningActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        runningActivities.remove(activity);
    }

    /**
     *  Mall App의 열린 Activity 모두 종료 
     */
    public static void finishActivities() {
        // Iterates over a copy so that removeActivity calls made while activities finish cannot
        // change the list being looped over.
        ArrayList<Activity> copy = new ArrayList<Activity>(runningActivities);
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        runningActivities.clear();
    }
    
    /**
     *  Mall App의 열린 Activity list 중에 MainActivity가 오픈되었는지 check
     */
    public static boolean CheckMainActivity() {
    	boolean ret = false;
    	
    	String activitiesName = "";
        ArrayList<Activity> copy = new ArrayList<Activity>(runningActivities);
        for (Activity activity : copy) {
            if (activity.isFinishing()) {
                continue;
            }
            
            activitiesName = activity.getClass().getSimpleName();
            // Matches on the simple class name only, so a class named MainActivity in any package
            // counts; activities already finishing are skipped above.
            if (activitiesName.equals("MainActivity")) {
            	ret = true;
            	break;
            }
            
        }
    	
    	return ret;
    }
    
    /**
     *  webview cookie management
     */
    public static String getCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		// Returns the cookie string for the host, such as "sid=ab; lang=es", or null when no
		// cookie is set.
		String cookies = cookieManager.getCookie(URLManager.getHost(mContext));
		
		return cookies;
	}

	/**
	 *  webview cookie management 
     *  Cookie 값 Extaction
	 */
	public static String getCookiesValue(String name) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookies = cookieManager.getCookie(URLManager.getHost(mContext));

		/**********************************************************************************************************
		 * There are several cookie values separated by ";"
		 * If there is only one cookie value, there is cookie with "name" and "value" only.
		 * **********************************************************************************************************/
		if (TextUtils.isEmpty(cookies) == true) {
			cookies=" ";  
		} else {
			// Strips every Unicode space separator before splitting, so "sid=ab; lang=es" becomes
			// ["sid=ab", "lang=es"], and spaces inside values are removed too. With name "lang"
			// the second entry matches, and split with limit 2 returns "es" while keeping any
			// later '=', so "t=a=b" yields "a=b".
			String[] cookiesData = cookies.replaceAll("\\p{Z}", "").split(";");
			int cookiesDataSize = cookiesData.length;
		
			if (cookiesDataSize > 0) {
				for (int i=0; i< cookiesDataSize; i++) {
					if (cookiesData[i].startsWith(name + "=")) {
						return cookiesData[i].split("=", 2)[1];
					}
				}
				// if there is no name in cookies, return " "
				cookies = " "; 
				
			} else {
				// if there is no cookie value, retrun " "
				cookies = " ";
			}
		}

		return cookies;
	}
	
	/**
	 *  webview cookie management
	 */
	public static void addCookie(Context context, String name, String value) {
	    CookieManager cookieManager = CookieManager.getInstance();
	    // Writes a bare name=value pair to URLManager's cookie domain, which is a different
	    // URLManager value from the host the getters read.
	    cookieManager.setCookie(URLManager.getCookieDomain(mContext), name + "=" + value );
	     // From API 22, flush persists cookies directly; older versions use CookieSyncManager,
	     // which must be created once before getInstance can be called.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
		   cookieManager.flush();
	     } else {
		     if (_cookieSyncManager == null) {
			     _cookieSyncManager = CookieSyncManager.createInstance(context);
		     }
		     CookieSyncManager.getInstance().sync();
	     }
	}
    
	/**
	 * 서버모드 설정 
	 */
    public static void setServerMode(Context context, int mode) {
        MallSharedPreference.setServerMode(context, mode);
        mServerMode = mode;
    }
    
    /**
     * 서버모드 체크  
     */
    public static int getServerMode(Context context) {
    	// Outside debug mode the set value is ignored and 1 is returned.
    	if (CJOGLog._DEBUG_MODE == true){
        	return mServerMode;
        } else {
        	return 1;
        }
    }
    
    
	/**
	 *  App의 Badge 넘기기 용 데이터 설정
	 */
    public static void setApplicationBadgeCount(int cnt) {
    	applicationBadgeCount = cnt;
	}
	
	/**
	 * App의 Badge 리셋 (기본값 -1)
	 */
	public static void badgeReset() {
		// The start value -1 lets the first reset broadcast. After that, calls return here until
		// setApplicationBadgeCount changes the count; for example, a count of 5 becomes 0 and is
		// sent once, and a second call stops here.
		if (mContext == null || applicationBadgeCount == 0) {
			return;
		}
	    applicationBadgeCount = 0;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", "com.zalnelor.mall");
		intent.putExtra("badge_count_class_name", "com.zalnelor.mall.activity.MainActivity");
		intent.putExtra("badge_count", applicationBadgeCount);
		mContext.sendBroadcast(intent);
	}
	
    
}
