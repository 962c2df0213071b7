/*
 * Typed get and set pairs over SharedPreference, with one key constant per stored item: device
 * ids, login state, push token status, counts, cached display data, server mode, points, recent
 * search keywords and locale. Each getter passes a default that is returned when the key is absent
 * or the context is null. Recent keywords are the one list value: they are joined into a single
 * string on write and split back on read.
 */
package com.cj.baseframeworks.SharedPreference;

import android.content.Context;

import com.cj.baseframeworks.log.CJOGLog;

import java.util.ArrayList;

/**
 * Shared Preference Method Collection 
 */
public class MallSharedPreference {
	
	// for mobile app device identify
	public static final String PREF_VALUE_UDID = "mall_udid";
	// for category
	public static final String PREF_VALUE_CATEGORY_DATA = "mall_category_data";
	// for guideSearch
	public static final String PREF_VALUE_GUIDE_SEARCH_DATA = "mall_guide_search";
	// for BasketCount
	public static final String PREF_VALUE_CART_COUNT = "mall_cart_count";
	// for notification count
	public static final String PREF_VALUE_NOTI_COUNT = "mall_noti_count";
	// for check app version
	public static final String PREF_VALUE_APP_VERSION_DATA = "mall_app_version_data";
	// for login state
	public static final String PREF_VALUE_IS_LOGIN = "mall_is_login";
	// for auto login
	public static final String PREF_VALUE_AUTO_LOGIN = "mall_auto_login";
	// for login user info
	public static final String PREF_VALUE_USER_INFO = "mall_user_info";
	// for gcm token
	public static final String PREF_VALUE_GCM_TOKEN = "mall_gcm_token";
	// for send gcm token success
	public static final String PREF_VALUE_SEND_GCM_TOKEN_SUCCESS = "mall_send_gcm_token_success";
	// for receive notification
	public static final String PREF_VALUE_RECEIVE_NOTIFICATION = "mall_receive_notification";
	// for app device uniq cid
	public static final String PREF_VALUE_APP_CID = "mall_app_cid";
	// for optional update version data
	public static final String PREF_VALUE_OPTIONAL_UPDATE_VERSION = "mall_optional_update_version";
	// for main display data
	public static final String PREF_VALUE_MAIN_DATA = "mall_main_data";
	// for server mode
	public static final String PREF_VALUE_SERVER_MODE = "mall_server_mode";
	// for Mileage
	public static final String PREF_VALUE_POINT = "mall_point";
	// for recently search keyword
	public static final String PREF_VALUE_RECENT_KEYWORD = "mall_recentaly_keyword";
	// for language
	public static final String PREF_VALUE_LOCALE = "mall_locale";

	// for device identify
	public static String getUDID (Context _context) {
		// The empty default marks a device with no id yet; BaseApplication.checkUDID generates and
		// stores one when it sees this.
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_UDID, "");
		return result;
	}
	public static void setUDID (Context _context, String value) {
		// Overwrites any stored id; checkUDID calls this only with a non-empty value.
		SharedPreference.setStringValue(_context, PREF_VALUE_UDID, value);
	}
	
	// for Categori
	public static String getCategoryData (Context _context) {
		// Category, guide search, app version, user info, token, cid and main data all default to
		// an empty string, so empty means not yet stored.
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_CATEGORY_DATA, "");
		return result;
	}
	public static void setCategoryData (Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_CATEGORY_DATA, value);
	}

	// for GuideSearch
	public static String getGuideSearchData(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_GUIDE_SEARCH_DATA, "");
		return result;
	}
	public static void setGuideSearchData(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_GUIDE_SEARCH_DATA, value);
	}
	
	// for Cart Count
	public static String getCartCount(Context _context) {
		// Counts are kept as strings with default "0", so callers parse them themselves.
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_CART_COUNT, "0");
		return result;
	}
	public static void setCartCount(Context _context, String value) {
		// The value is stored exactly as given, with no check that it is numeric.
		SharedPreference.setStringValue(_context, PREF_VALUE_CART_COUNT, value);
	}
	
	// for notification Count
	public static String getNotiCount(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_NOTI_COUNT, "0");
		return result;
	}
	public static void setNotiCount(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_NOTI_COUNT, value);
	}

	// for check app version
	public static String getAppVersionData(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_APP_VERSION_DATA, "");
		return result;
	}
	public static void setAppVersionData(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_APP_VERSION_DATA, value);
	}

	// for login state
	public static boolean getIsLogin(Context _context) {
		// Defaults to logged out when nothing has been saved.
		boolean result = SharedPreference.getBooleanValue(_context, PREF_VALUE_IS_LOGIN, false);
		return result;
	}
	public static void setIsLogin(Context _context, boolean value) {
		SharedPreference.setBooleanValue(_context, PREF_VALUE_IS_LOGIN, value);
	}

	// for user information
	public static String getUserInfo (Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_USER_INFO, "");
		return result;
	}
	public static void setUserInfo (Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_USER_INFO, value);
	}

	// for gcm token
	public static String getGCMToken(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_GCM_TOKEN, "");
		return result;
	}
	public static void setGCMToken(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_GCM_TOKEN, value);
	}
	
	// for send gcm token success
	public static boolean getSendGCMTokenSuccess(Context _context) {
		// Stays false until a successful send is recorded by setSendGCMTokenSuccess.
		boolean result = SharedPreference.getBooleanValue(_context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, false);
		return result;
	}
	public static void setSendGCMTokenSuccess(Context _context, boolean value) {
		SharedPreference.setBooleanValue(_context, PREF_VALUE_SEND_GCM_TOKEN_SUCCESS, value);
	}

	// for receive notification
	public static boolean getReceiveNotification(Context _context) {
		// Notifications are on by default: true is returned until false is stored.
		boolean result = SharedPreference.getBooleanValue(_context, PREF_VALUE_RECEIVE_NOTIFICATION, true);
		return result;
	}
	public static void setReceiveNotification(Context _context, boolean value) {
		SharedPreference.setBooleanValue(_context, PREF_VALUE_RECEIVE_NOTIFICATION, value);
	}
	
	// for auto login
	public static boolean getAutoLogin(Context _context) {
		// Auto login is also on by default.
		boolean result = SharedPreference.getBooleanValue(_context, PREF_VALUE_AUTO_LOGIN, true);
		return result;
	}
	public static void setAutoLogin(Context _context, boolean value) {
		SharedPreference.setBooleanValue(_context, PREF_VALUE_AUTO_LOGIN, value);
	}
	
	// for app device uniq cid
	public static String getAppCid(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_APP_CID, "");
		return result;
	}
	public static void setAppCid(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_APP_CID, value);
	}
	
	// for optional update version
	public static String getOptionalUpdateVersion(Context _context) {
		// With nothing stored, the optional update version reads as "1.0.0".
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, "1.0.0");
		return result;
	}
	public static void setOptionalUpdateVersion(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_OPTIONAL_UPDATE_VERSION, value);
	}

	// for MainDisplay Data
	public static String getMainData(Context _context) {
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_MAIN_DATA, "");
		return result;
	}
	public static void setMainData(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_MAIN_DATA, value);
	}

	// for server mode
	public static int getServerMode(Context _context) {
		// The default 1 is the same mode BaseApplication returns when not in debug mode.
		int result = SharedPreference.getIntValue(_context, PREF_VALUE_SERVER_MODE, 1);
		return result;
	}
	public static void setServerMode(Context _context, int value) {
		// Persists only; BaseApplication.setServerMode also updates its in-memory copy.
		SharedPreference.setIntValue(_context, PREF_VALUE_SERVER_MODE, value);
	}
	
	// for mileage
	public static int getPoint(Context _context) {
		// Points default to 0 and are stored as an int, unlike the cart and notification counts.
		int result = SharedPreference.getIntValue(_context, PREF_VALUE_POINT, 0);
		return result;
	}
	public static void setPoint(Context _context, int value) {
		SharedPreference.setIntValue(_context, PREF_VALUE_POINT, value);
	}
	
	// for recently Keyword
	public static ArrayList<String> getRecentKeyword(Context _context) {
		// Each call builds a new list; an empty stored string gives an empty list rather than one
		// empty keyword.
		ArrayList<String> list = new ArrayList<String>();
		String data = SharedPreference.getStringValue(_context, PREF_VALUE_RECENT_KEYWORD, "");
		if (data.length() > 0) {
			// The regex escapes '$', '^' and '|' so it matches the literal separator ":#$^|"
			// written by setRecentKeyword. A keyword that contains this sequence reads back as
			// two keywords, and split drops trailing empty keywords.
			String[] recentSearchKeyword = data.split(":#\\$\\^\\|");
			// Keywords are added in stored order, so the list order matches what setRecentKeyword
			// was given.
			for (String s: recentSearchKeyword) {
				CJOGLog.d(">>>>>>>>>DDDD : " + s);
				list.add(s);
			}
		}
		return list;
	}
	public static void setRecentKeyword(Context _context, ArrayList<String> value) {
		// Joins keywords with the separator placed only between items: ["a", "b"] is stored as
		// "a:#$^|b". A null or empty list stores "", which getRecentKeyword reads back as an empty
		// list.
		StringBuffer buffer = new StringBuffer(); 
            if (value != null) {		
				for (String keyword : value) {
				   // Because this test checks length, an empty first keyword adds nothing, so the
				   // next keyword gets no separator: ["", "b"] is stored as "b" and reads back as
				   // ["b"].
				   if (buffer.length() > 0) {
				       buffer.append(":#$^|");
				   }
				   buffer.append(keyword);
				   // Logs the joined string after each keyword.
				   CJOGLog.d(buffer.toString());
				}
			}
		// Writes even when the list is null, replacing any earlier keywords with an empty string.
		SharedPreference.setStringValue(_context, PREF_VALUE_RECENT_KEYWORD, buffer.toString());
	}

	// for language
	public static String getLocale(Context _context) {
		// Locale defaults to the code "es" when none is saved.
		String result = SharedPreference.getStringValue(_context, PREF_VALUE_LOCALE, "es");
		return result;
	}
	public static void setLocale(Context _context, String value) {
		SharedPreference.setStringValue(_context, PREF_VALUE_LOCALE, value);
	}

}
