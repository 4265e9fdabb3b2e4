package com.jalnedex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Device and app values sent with every login check, filled once from a Context at start.
 */
public class AppData {
    private static final AppData instance = new AppData();
    private String did;
    private int ver;
    private String ch;
    private String aid;

    public static AppData getInstance() {
        return instance;
    }

    /**
     * Call this before any getter. Until then did, ch and aid are null and ver is 0.
     */
    public void init(Context context) {
        did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageManager pm = context.getPackageManager();
            ver = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            // The channel and app id are the application's meta-data "ch" and "aid".
            Bundle meta = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A key that is absent gives the string "null", not null.
            ch = String.valueOf(meta.get("ch"));
            aid = String.valueOf(meta.get("aid"));
        } catch (PackageManager.NameNotFoundException e) {
            // If this fails, whatever was not yet set keeps its earlier value.
            e.printStackTrace();
        }
    }

    public String getDid() {
        return did;
    }

    public int getVer() {
        return ver;
    }

    public String getCh() {
        return ch;
    }

    public String getAid() {
        return aid;
    }
}
