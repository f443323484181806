package com.valtedex.ppt2_specialsoilder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.valtedex.ppt2_specialsoilder.util.PrefsManager;

/**
 * Handles the "yes" choice of the rating prompt: marks the bonus as taken, makes the next resume
 * ask for the bonus, and opens the app's store page.
 */
class YesClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    YesClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The bonus is marked first, so it counts even if no store app can open the link.
        new PrefsManager(activity).putBoolean("bonus", true);
        activity.reloadOnResume = true;
        // The package name is appended to the msg_url string resource to build the store link.
        String url = activity.getResources().getString(R.string.msg_url) + activity.getPackageName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
