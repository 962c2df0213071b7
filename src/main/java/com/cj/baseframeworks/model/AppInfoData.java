package com.cj.baseframeworks.model;

/**
 * App version info from the app info API (resultData.android).
 */
public class AppInfoData {
    public String appMinVersion;
    public String appVersion;
}
