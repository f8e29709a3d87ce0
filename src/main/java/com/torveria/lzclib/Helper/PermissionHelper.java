/*
 * request checks each permission: it calls succeed at once when none is missing, otherwise it asks
 * the system for only the missing ones under requestCode. The activity must forward its result
 * code. Other codes are ignored, and the grants are checked again instead of reading the result
 * arrays, so the outcome is either succeed or fail with what is still missing.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime-permission request: asks only for what is not yet granted and answers the CallBack
 * once the activity hands over its onRequestPermissionsResult.
 */
public class PermissionHelper {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final CallBack callBack;

    public PermissionHelper(Activity activity, int requestCode, String[] permissions, CallBack callBack) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.callBack = callBack;
    }

    public void request() {
        String[] miss = getMissPermission();
        if (miss.length == 0) {
            // Here succeed runs synchronously inside request, before it returns.
            callBack.succeed();
        } else {
            ActivityCompat.requestPermissions(activity, miss, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode != this.requestCode) {
            return;
        }
        // The current grants decide the outcome. For example, if two permissions were asked and
        // one was denied, fail gets that one.
        String[] miss = getMissPermission();
        if (miss.length == 0) {
            callBack.succeed();
        } else {
            callBack.fail(miss);
        }
    }

    private String[] getMissPermission() {
        // The result keeps the order of the permissions array, duplicates included.
        List<String> miss = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                miss.add(permission);
            }
        }
        return miss.toArray(new String[0]);
    }

    public interface CallBack {
        void succeed();

        void fail(String[] missPermission);
    }
}
