package com.valtedex.ppt2_specialsoilder.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Finds the package whose activity handles an intent.
 */
public class IntentResolver {

    /**
     * Returns the package name of the activity that handles the intent, or null when none does.
     */
    public static String resolve(Context context, Intent intent) {
        // With several handlers and no default, Android resolves to its chooser, and the chooser's
        // package is returned.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
