/*
 * Entry point that opens the ad list. It keeps a random advertising id in the default preferences,
 * sends the server a check with that id, the host package, the Android id and the user id set
 * earlier, and starts AdSyncList with the reply's uid and publisher index. State is static and
 * shared by every caller. setUserId should come before showAdsyncList, because the check sends
 * whatever sUserId holds at that moment. A static flag stops a second open until a failure,
 * setIsStartedAdList(false) or destroy() clears it.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.ResGetCheck;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK's entry: keeps the advertising id and the user, asks the server for the user's
 * publisher index and number, then opens the ad list.
 */
public class BrabelorSession {
    static final String PREF_KEY_ADVER_ID = "pref_key_adver_id";

    /**
     * Null until setUserId is called; null is then sent to the server as cust_id.
     */
    private static String sUserId;
    /**
     * After a successful open the flag stays true, so later showAdsyncList calls return at once
     * until it is cleared.
     */
    private static boolean sIsStartedAdList;

    /**
     * Keeps the device's advertising id in the default preferences, made once per install.
     */
    public static void init(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The id is generated only when the stored value is missing or empty, so repeated calls
        // keep the same id.
        if (pref.getString(PREF_KEY_ADVER_ID, "").length() == 0) {
            // commit writes synchronously, so the read in showAdsyncList right after init sees the
            // new id.
            pref.edit().putString(PREF_KEY_ADVER_ID, UUID.randomUUID().toString()).commit();
        }
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setIsStartedAdList(boolean started) {
        sIsStartedAdList = started;
    }

    public static void destroy() {
        sIsStartedAdList = false;
    }

    /**
     * Opens AdSyncList once the server has checked the user; a second call while one is opening
     * is ignored.
     */
    public static void showAdsyncList(final Activity activity, final String title) {
        if (sIsStartedAdList) {
            return;
        }
        init(activity);
        // The flag is set before the asynchronous request, so taps made while the request is
        // pending are ignored.
        sIsStartedAdList = true;
        final String adId = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_KEY_ADVER_ID, "");
        // The host app's package name is sent as the partner id.
        final String partnerId = activity.getPackageName();
        final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        HttpManager.getInstance().getApiService().getCheck(partnerId, sUserId, deviceId, adId)
                .enqueue(new Callback<ResGetCheck>() {
                    @Override
                    public void onResponse(Call<ResGetCheck> call, Response<ResGetCheck> response) {
                        ResGetCheck check = response.body();
                        // A missing body or a false result lets the user try again. A toast
                        // appears only when a body arrived.
                        if (check == null || !check.getResult()) {
                            sIsStartedAdList = false;
                            if (check != null) Utils.showErrorToast(activity, check);
                            return;
                        }
                        Intent intent = new Intent(activity, AdSyncList.class);
                        intent.putExtra("com.brabelor.advertising_id", adId);
                        intent.putExtra("com.brabelor.partner_no", partnerId);
                        intent.putExtra("com.brabelor.uid_num", check.getUid());
                        intent.putExtra("com.brabelor.pub_idx", check.getPubIdx());
                        intent.putExtra("com.brabelor.device_id", deviceId);
                        intent.putExtra("com.brabelor.title", title);
                        intent.putExtra("com.brabelor.cust_id", sUserId);
                        intent.putExtra("com.brabelor.test", false);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onFailure(Call<ResGetCheck> call, Throwable t) {
                        LogUtil.e("check API Failed : " + t.getMessage());
                        // Network failures also clear the flag, so the next call can retry.
                        sIsStartedAdList = false;
                        Toast.makeText(activity, R.string.err_network, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
