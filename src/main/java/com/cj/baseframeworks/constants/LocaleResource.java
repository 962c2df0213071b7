package com.cj.baseframeworks.constants;

import android.app.Application;

import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.zalnelor.mall.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * App texts by locale. Keys are the English texts; NOMAL shows them as they are, ES looks them up
 * in the Spanish table shipped as res/raw/locale_es.json. A key with no entry is shown as is.
 */
public class LocaleResource {
    private static final String TAG = LocaleResource.class.getSimpleName();

    public enum ResourceLocale {
        ES,
        NOMAL
    }

    private static LocaleResource mInstance;

    private final HashMap<String, String> mTable = new HashMap<String, String>();

    /**
     * A null locale takes the saved one; a given locale is saved for later starts.
     */
    public static LocaleResource create(Application application, ResourceLocale locale) {
        if (locale == null) {
            locale = "es".equals(MallSharedPreference.getLocale(application)) ? ResourceLocale.ES : ResourceLocale.NOMAL;
        } else {
            MallSharedPreference.setLocale(application, locale == ResourceLocale.ES ? "es" : "en");
        }
        mInstance = new LocaleResource(application, locale);
        return mInstance;
    }

    public static LocaleResource instance() {
        return mInstance;
    }

    private LocaleResource(Application application, ResourceLocale locale) {
        if (locale != ResourceLocale.ES) {
            return;
        }
        try {
            InputStream in = application.getResources().openRawResource(R.raw.locale_es);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject table = new JSONObject(out.toString("UTF-8"));
            Iterator<String> keys = table.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mTable.put(key, table.getString(key));
            }
        } catch (Exception e) {
            CJOGLog.e(TAG, "LocaleResource() : " + e.getMessage());
        }
    }

    public String getString(String key) {
        String text = mTable.get(key);
        return text != null ? text : key;
    }
}
