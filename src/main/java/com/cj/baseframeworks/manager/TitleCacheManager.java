/*
 * Maps page paths to title bar texts. The constructor fills the map with localized base titles,
 * setTitle adds or replaces entries, and hasPath and getTitle look them up. Lookup matches the
 * exact path string, so "/checkout/cart?x=1" does not match "/checkout/cart".
 */
package com.cj.baseframeworks.manager;

import com.cj.baseframeworks.constants.LocaleResource;

import java.util.HashMap;

/**
 * Caches title bar texts by page path
 */
public class TitleCacheManager {
    private static TitleCacheManager mInstance = null;

    private HashMap<String, String> mCacheMap = new HashMap<>();

    /**
     * Creates the shared instance on the first call. The public constructor can still build
     * separate instances, each with its own map.
     */
    public static TitleCacheManager instance() {
        if (mInstance == null) {
            mInstance = new TitleCacheManager();
        }
        return mInstance;
    }

    public TitleCacheManager() {
        loadBaseTitle();
    }

    /**
     * Titles are resolved from LocaleResource when this runs, so a later locale change shows only
     * after it runs again. Running it again overwrites these keys and keeps entries added through
     * setTitle.
     */
    public void loadBaseTitle() {
        mCacheMap.put("/wishlist", LocaleResource.instance().getString("WISH LIST"));
        mCacheMap.put("/customer/account", LocaleResource.instance().getString("MY ZONE"));
        mCacheMap.put("/checkout/cart", LocaleResource.instance().getString("SHOPPING CART"));
        mCacheMap.put("/checkout/cart/updatePost", LocaleResource.instance().getString("SHOPPING CART"));
        mCacheMap.put("/extcustomer/index/notificationview", LocaleResource.instance().getString("NOTIFICATION"));
        mCacheMap.put("/extcustomer/index/tvshoppingnotification", LocaleResource.instance().getString("TV SHOPPING NOTIFICATION"));
        mCacheMap.put("/extcustomer/index/setting", LocaleResource.instance().getString("SETTINGS"));
        // The category key is read once here, so setupRootCategory must run before the first
        // instance() call for this entry to use a key other than "categorias".
        mCacheMap.put("/" + URLManager.rootCategoryKey() + ".html", LocaleResource.instance().getString("CATEGORY"));
        mCacheMap.put("/catalogsearch/result", LocaleResource.instance().getString("SEARCH RESULTS"));
        mCacheMap.put("/customer/account/login", LocaleResource.instance().getString("CUSTOMER LOGIN"));
        mCacheMap.put("/customer/account/login", LocaleResource.instance().getString("CUSTOMER LOGIN"));
        mCacheMap.put("/onair", LocaleResource.instance().getString("TV SCHEDULE"));
    }

    public void setTitle(String path, String title) {
        mCacheMap.put(path, title);
    }

    public boolean hasPath(String path) {
        return mCacheMap.containsKey(path) ? true : false;
    }

    /**
     * Returns null for an unknown path; hasPath tells that case apart from a path stored with a
     * null title.
     */
    public String getTitle(String path) {
        return mCacheMap.get(path);
    }
}
