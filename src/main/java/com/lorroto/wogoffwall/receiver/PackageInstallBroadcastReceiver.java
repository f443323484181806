/*
 * Tracks the most recently installed package under the shared preference key "app_". An install
 * broadcast stores the new package name and replaces any earlier value. A removal broadcast clears
 * the key only when the removed package is the one stored, so uninstalling other apps leaves it
 * untouched.
 */
package com.lorroto.wogoffwall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorroto.wogoffwall.utils.SharedPreferencesManager;

public class PackageInstallBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageInstallBroadcastReceiver";
    private SharedPreferencesManager mSharedManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            Log.e(TAG, "intent is null!!");
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
            // For package broadcasts the data URI has the form "package:<name>", so the
            // scheme-specific part is the bare package name, e.g. com.example.app.
            String str = intent.getData().getSchemeSpecificPart();
            mSharedManager = new SharedPreferencesManager(context);
            mSharedManager.put("app_",  str);
            return;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
            String str = intent.getData().getSchemeSpecificPart();
            SharedPreferencesManager sharedManager = new SharedPreferencesManager(context);
            String lastPkn = sharedManager.get("app_", "");
            // An empty stored value means no package is being tracked, so there is nothing to
            // clear.
            if (lastPkn.compareTo("") != 0) {
                if (str.compareTo(lastPkn) == 0) {
                    sharedManager.put("app_", "");
                }
            }
        }
    }
}
