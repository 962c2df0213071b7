/*
 * Builds absolute URLs for the app's web pages and JSON APIs from integer ids, and tracks the root
 * category key parsed from a category URL. Every URL starts with getHost, which uses the
 * "mall.host" system property when it is set and otherwise picks a host from BaseApplication's
 * server mode. getWebUrl serves the page ids and getAPIUrl serves the API ids; an id passed to the
 * wrong method yields "". setupRootCategory fills the static category fields, and rootCategoryKey
 * and rootCategoryPath supply defaults when those fields are unset.
 */
package com.cj.baseframeworks.manager;

import android.content.Context;
import android.net.Uri;

import com.cj.baseframeworks.BaseApplication;

/**
 * URL Manager
 */
public class URLManager {
    private static final String TAG = URLManager.class.getSimpleName();

    /**
     * Static state shared by all callers and visible within the package. Null means not set up,
     * and the accessors then replace null with a default.
     */
    static String mRootCategoryKey;
    static String mRootCategoryPath;

    /**
     * URL interface
     */
    public static final int BASE_URL           = 1000;  // base url
    public static final int HOME_URL           = 1001;  // home url
    public static final int LOGIN_URL          = 1002;  // login url
    public static final int LOGOUT_URL         = 1003;  // logout url
    public static final int CHECKOUT_URL       = 1005;  // checkout (shopping cart) url
    public static final int ORDER_HISTORY_URL  = 1006;  // order history url
    public static final int MY_ZONE_URL        = 1007;  // my zone url
    public static final int FAQ_URL            = 1008;  // FAQ list url
    public static final int SEARCH_URL         = 1009;  // search url
    public static final int ORDER_DETAIL_URL   = 1010;  // order detail url
    public static final int SOCIAL_CONNECT_URL = 1011;  // social connect(google) url
    public static final int WISH_LIST_URL      = 1012;  // wishlist url
    public static final int CATEGORY_URL       = 1013;  // category url
    public static final int MESSAGE_CENTER_URL = 1014;  // message center url
    public static final int SETTING_URL        = 1015;  // setting

    /**
     * API URL interface
     */
    public static final int APP_INFO_URL       = 1101; // app info api url
    public static final int CATEGORY_LIST_URL  = 1102; // category list api url
    public static final int CART_LIST_URL      = 1103; // cart list api url
    public static final int DEVICE_INFO_URL    = 1104; // device info api url
    public static final int NOTIFICATION_URL   = 1105; // get notification url
    public static final int TAG_ALERT_URL      = 1106; // tag alert url
    public static final int USER_SETTING_URL   = 1107; // user setting url
    public static final int AUTO_COMPLETE_URL  = 1110; // auto complete url
    public static final int SEARCH_API_URL     = 1111; // search api url
    public static final int UPDATE_READ_STATE  = 1112; // update notification read state url

    /**
     * Photo Upload API URL
     */
    public static final int PHOTO_UPLOAD_API_URL    = 1109;

    public static String getHost(Context ctx, boolean isSSL) {
        // The "mall.host" setting points the app at another server, such as the stand-in in stubs/server.
        String host = System.getProperty("mall.host", "");
        if (!host.isEmpty()) {
            return host;
        }
        // Modes 2 and 3 select their own hosts. Mode 1 and every other value give the same host.
        // Each host has no trailing slash, so callers append paths that begin with "/".
        int mode = BaseApplication.getServerMode(ctx);

        if (isSSL) {
            if (mode == 1) {
                host = "https://www.storefront.example";
            } else if (mode == 2) {
                host = "https://stage.vendornet.example";
            } else if (mode == 3) {
                host = "https://www-dev.storefront.example";
            } else {
                host = "https://www.storefront.example";
            }
        } else {
            if (mode == 1) {
                host = "https://www.storefront.example";
            } else if (mode == 2) {
                host = "https://stage.vendornet.example";
            } else if (mode == 3) {
                host = "https://www-dev.storefront.example";
            } else {
                host = "https://www.storefront.example";
            }
        }

        return host;
    }

    /**
     * Overload used by most URL builders; it passes isSSL as false.
     */
    public static String getHost(Context ctx) {
        return getHost(ctx, false);
    }

    /**
     * Depends only on the server mode and ignores "mall.host", so when that property is set the
     * cookie domain can differ from the host getHost returns. The leading dot lets the cookie
     * match subdomains. Example: mode 2 gives ".vendornet.example", while modes 1, 3 and any other
     * value give ".storefront.example".
     */
    public static String getCookieDomain(Context ctx) {
        String cookieDomain = "";
        int mode = BaseApplication.getServerMode(ctx);
        if (mode == 1) {
            cookieDomain = ".storefront.example";
        } else if (mode == 2) {
            cookieDomain = ".vendornet.example";
        } else if (mode == 3) {
            cookieDomain = ".storefront.example";
        } else {
            cookieDomain = ".storefront.example";
        }
        return cookieDomain;
    }

    /**
     * Handles only the API ids and returns "" for any other type, including page ids such as
     * HOME_URL. getHost runs on every call, so a change to the mall.host property takes effect on
     * the next call.
     */
    public static String getAPIUrl(Context context, int type) {
        String result = "";
        String host = getHost(context);

        switch (type) {
            case APP_INFO_URL:
                result = host + "/appinfo/info.json";
                break;
            case CATEGORY_LIST_URL:
                result = host + "/gapp/category";
                break;
            case CART_LIST_URL:
                result = host + "/gapp/cart";
                break;
            case DEVICE_INFO_URL:
                // URLs ending in "?" expect the caller to append the query string directly, for
                // example "…/devices/set?" + "token=abc".
                result = host + "/mobileapp/devices/set?";
                break;
            case NOTIFICATION_URL:
                result = host + "/mobileapp/devices/view?";
                break;
            case TAG_ALERT_URL:
                result = host + "/mobileapp/devices/alert?";
                break;
            case USER_SETTING_URL:
                result = host + "/mobileapp/devices/user?";
                break;
            case AUTO_COMPLETE_URL:
                result = host + "/autocomplete.php";
                break;
            case SEARCH_API_URL:
                result = host + "/gapp/search";
                break;
            case UPDATE_READ_STATE:
                result = host + "/mobileapp/devices/updateRead?";
                break;
            case PHOTO_UPLOAD_API_URL:
                result = host + "/gapp/review/upload";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Handles only the page ids and returns "" for any other type. The host is looked up inside
     * each case, so an unknown type causes no host lookup.
     */
    public static String getWebUrl(Context context, int type) {
        String result = "";
        switch (type) {
            case BASE_URL:
                result = URLManager.getHost(context) + "/";
                break;
            case LOGIN_URL:
                result = URLManager.getHost(context) + "/customer/account/login";
                break;
            case LOGOUT_URL:
                result = URLManager.getHost(context) + "/gapp/index/logout";
                break;
            case HOME_URL:
                result = URLManager.getHost(context) + "/cms/index";
                break;
            case MY_ZONE_URL:
                result = URLManager.getHost(context) + "/customer/account";
                break;
            case CHECKOUT_URL:
                result = URLManager.getHost(context) + "/checkout/cart";
                break;
            case ORDER_HISTORY_URL:
                result = URLManager.getHost(context) + "/sales/order/history";
                break;
            case FAQ_URL:
                result = URLManager.getHost(context) + "/faq";
                break;
            case SOCIAL_CONNECT_URL:
                // The only case that calls getHost with isSSL set to true.
                result = URLManager.getHost(context, true) + "/socialconnect/google/connect";
                break;
            case SEARCH_URL:
                // The caller appends the search term after "q="; nothing here encodes it.
                result = URLManager.getHost(context) + "/catalogsearch/result?q=";
                break;
            case ORDER_DETAIL_URL:
                result = URLManager.getHost(context) + "/sales/order/view/order_id/2";
                break;
            case WISH_LIST_URL:
                result = URLManager.getHost(context) + "/wishlist";
                break;
            case CATEGORY_URL:
                result = URLManager.getHost(context) + "/categorias.html";
                break;
            case MESSAGE_CENTER_URL:
                result = URLManager.getHost(context) + "/extcustomer/index/notificationview";
                break;
            case SETTING_URL:
                result = URLManager.getHost(context) + "/extcustomer/index/setting";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    public static void setupRootCategory(String categoryUrl) {
        if ((categoryUrl == null) || (categoryUrl.length() < 2)) {
            mRootCategoryKey = null;
            mRootCategoryPath = null;
        } else {
            Uri uri = Uri.parse(categoryUrl);
            mRootCategoryKey = uri.getLastPathSegment().replace(".html", "");
            mRootCategoryPath = "/" + mRootCategoryKey + "/";
        }
    }

    /**
     * Stores the default on the first read. A later setupRootCategory(null) sets the field back to
     * null, and the next read restores "categorias".
     */
    public static String rootCategoryKey() {
         if (mRootCategoryKey == null) {
             mRootCategoryKey = "categorias";
         }
         return mRootCategoryKey;
    }

    /**
     * Uses the same lazy default as rootCategoryKey, with a slash on each side of the key.
     */
    public static String rootCategoryPath() {
        if (mRootCategoryPath == null) {
            mRootCategoryPath =  "/categorias/";
        }
        return mRootCategoryPath;
    }

}
