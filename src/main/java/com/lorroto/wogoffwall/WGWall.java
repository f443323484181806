/*
 * Entry point singleton that checks the device and launches the ad-wall screen. getInstance lazily
 * creates one shared WGWall, and setUserId stores an id on it until the next call. showAdView
 * collects a device serial, a username-based id and the app id from manifest meta-data, then
 * passes them with the user id as Intent extras to WogWallActivity. The launch is skipped, leaving
 * only a log line, when an environment check fails, when both device ids are empty, or when no app
 * id is configured. getAdList just forwards to the WogWallServer singleton.
 */
package com.lorroto.wogoffwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lorroto.wogoffwall.server.WogWallServer;
import com.lorroto.wogoffwall.server.mWogWallListener;
import com.lorroto.wogoffwall.setting.AdViewSetting;
import com.lorroto.wogoffwall.utils.UtilManager;

import java.lang.reflect.Field;

public class WGWall {
    public static final String TAG = "WGWall";
    public static final String DEVICE_ID = "device_id";
    public static final String GOOGLE_ID = "google_id";
    public static final String APP_ID = "app_id";
    public static final String USER_ID = "user_id";
    public static final String SETTING = "setting";

    private String mDeviceId;
    private String mGoogleId;
    private String mAppId;
    private String mUserId;

    private static WGWall instance;

    private WGWall() {}

    /**
     * Reads the "wog_app_id" string from the host app's application meta-data. Returns an empty
     * string when the meta-data block, the key or the package lookup is missing, so callers only
     * need to test for emptiness.
     */
    private String getAppId(Context context) {
        String tempAppId = "";

        PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(info.metaData != null)
                tempAppId = info.metaData.getString("wog_app_id", "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return tempAppId;
    }

    /**
     * The first call creates the instance and later calls return the same object, so a user id set
     * on it carries over to later showAdView calls.
     */
    public static WGWall getInstance() {
        if(instance == null) {
            instance = new WGWall();
        }
        return instance;
    }

    public void getAdList(mWogWallListener listener) {
        WogWallServer.getInstance().getAdList(listener);
    }

    public void setUserId(String newUserId) {
        this.mUserId = newUserId;
    }

    public void showAdView(Activity activity) {
        showAdView(activity, null);
    }

    public void showAdView(Activity activity, AdViewSetting setting) {
        if(instance == null) {
            Log.e(TAG, "instance is null!!");
            return;
        }

        // If any of these four UtilManager checks returns true, the launch stops before any id is
        // read.
        if(UtilManager.isEmulator() || UtilManager.isBlueStacks() || UtilManager.checkQEmuDrivers() || UtilManager.checkPackageName(activity)) {
            Log.e(TAG, "running Emulator!!!");
            return;
        }

        try {
            // SERIAL is a static field, so get receives null. Any reflection failure lands in the
            // catch below and aborts the launch.
            Field serialField = Build.class.getField("SERIAL");
            String tempDeviceId = (String) serialField.get(null);
            String tempGoogleId = UtilManager.getUsername(activity);

            // Empty strings become null so the check below only compares with null. At least one
            // of the two ids must be non-empty to continue.
            if (tempDeviceId != null && tempDeviceId.compareTo("") != 0) {
                mDeviceId = tempDeviceId;
            } else {
                mDeviceId = null;
            }

            if (tempGoogleId != null && tempGoogleId.compareTo("") != 0) {
                mGoogleId = tempGoogleId;
            } else {
                mGoogleId = null;
            }

            if (mDeviceId == null && mGoogleId == null) {
                Log.e(TAG, "불량 휴대폰임..");
                return;
            }

            mAppId = getAppId(activity);

            // getAppId never returns null, so an empty result means the manifest key is absent.
            if(mAppId.compareTo("") == 0) {
                Log.e(TAG, "APP ID를 입력하세요.");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "불량 휴대폰");
            return;
        }

        // mUserId is null here if setUserId was never called, and the activity then receives a
        // null extra.
        Intent intent = new Intent(activity, WogWallActivity.class);
        intent.putExtra(DEVICE_ID, mDeviceId);
        intent.putExtra(GOOGLE_ID, mGoogleId);
        intent.putExtra(APP_ID, mAppId);
        intent.putExtra(USER_ID, mUserId);
        if(setting != null)
            intent.putExtra(SETTING, setting);
        activity.startActivity(intent);
    }
}
