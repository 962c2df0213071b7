/*
 * Static read and write helpers over one private preferences file named "default_pref", which is
 * opened again on each call. A null context makes reads return the caller's default and writes do
 * nothing.
 */
package com.cj.baseframeworks.SharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manage preference base method class
 * 
 */
public class SharedPreference {

  private static SharedPreferences getPreference(Context context) {
    // Every helper goes through this, so all keys share one file.
    return (context != null) ? context.getSharedPreferences("default_pref", Context.MODE_PRIVATE) : null;
  }

  public static void setBooleanValue(Context context, String sType, boolean value) {
    SharedPreferences preference = getPreference(context);
    if (preference != null) {
      SharedPreferences.Editor edit = preference.edit();
      edit.putBoolean(sType, value);
      // commit writes synchronously on the calling thread; its success result is ignored.
      edit.commit();
    }
  }

  public static boolean getBooleanValue(Context context, String sType, boolean defValue) {
     SharedPreferences preference = getPreference(context);

     // If the key is stored under a different type, getBoolean throws ClassCastException.
     return (preference != null) ? preference.getBoolean(sType, defValue) : defValue;
  }

  public static void setIntValue(Context context, String sType, int value) {
     SharedPreferences preference = getPreference(context);
     if (preference != null) {
        SharedPreferences.Editor edit = preference.edit();
        edit.putInt(sType, value);
        edit.commit();
     }
  }

  public static int getIntValue(Context context, String sType, int defValue) {
     SharedPreferences preference = getPreference(context);

     return (preference != null) ? preference.getInt(sType, defValue) : defValue;
  }

  public static void setStringValue(Context context, String sType, String value) {
     SharedPreferences preference = getPreference(context);
     if (preference != null) {
        SharedPreferences.Editor edit = preference.edit();
        // Putting null removes the key, so getStringValue then returns the caller's default.
        edit.putString(sType, value);
        edit.commit();
     }
  }

  public static String getStringValue(Context context, String sType, String defValue) {
     SharedPreferences preference = getPreference(context);

     return (preference != null) ? preference.getString(sType, defValue) : defValue;
  }
  
}
