package com.nextapps.naswall;

import android.app.Activity;
import android.widget.Toast;

/**
 * STAND-IN for the NAS offer-wall SDK, which no package registry serves. It opens no wall: it
 * shows, as a toast, which wall was asked for and for which user.
 */
public class NASWall {
    private static boolean sTestMode;

    public static void init(Activity activity, boolean testMode) {
        sTestMode = testMode;
    }

    public static void open(Activity activity, String userId) {
        Toast.makeText(activity, "NASWall" + (sTestMode ? " (test)" : "") + " user=" + userId,
                Toast.LENGTH_SHORT).show();
    }
}
