package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * STAND-IN for the Tnk ad SDK, which no package registry serves. It opens no ad list: it shows,
 * as a toast, the list's title and the user it was set up for.
 */
public class TnkSession {
    private static String sUserName;

    public static void setUserName(Context context, String userName) {
        sUserName = userName;
    }

    public static void showAdList(Activity activity, String title) {
        Toast.makeText(activity, "TnkSession " + title + " user=" + sUserName, Toast.LENGTH_SHORT).show();
    }
}
