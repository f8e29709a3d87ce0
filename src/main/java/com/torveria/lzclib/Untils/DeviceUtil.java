package com.torveria.lzclib.Untils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtil {
    private static final String UUID_KEY = "lzc_device_uuid";

    /**
     * versionName of this app, or "" if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Random id made on first use and kept in the preferences, so it stays the same for this
     * install.
     */
    public static synchronized String getDeviceUUID(Context context) {
        String uuid = SharedPreferencesUtil.get(context, UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.put(context, UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * Device description, one item a line.
     */
    public static String getPhoneMessage(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "手机品牌：" + Build.BRAND
                + "\n手机型号：" + Build.MODEL
                + "\n制造商：" + Build.MANUFACTURER
                + "\nandroid 版本：" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")"
                + "\n屏幕：" + metrics.widthPixels + "x" + metrics.heightPixels + " density " + metrics.density
                + "\nuuid：" + getDeviceUUID(context);
    }
}
