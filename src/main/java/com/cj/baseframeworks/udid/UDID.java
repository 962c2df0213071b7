package com.cj.baseframeworks.udid;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a new device identifier. BaseApplication stores the first one and keeps using it.
 */
public class UDID {
    public static String getUDID(Context context) {
        return UUID.randomUUID().toString();
    }
}
