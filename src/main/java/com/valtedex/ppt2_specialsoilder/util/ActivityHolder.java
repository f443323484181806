/*
 * Holds one Activity passed to the constructor, alongside a timestamp that starts at 0.
 */
package com.valtedex.ppt2_specialsoilder.util;

import android.app.Activity;

public class ActivityHolder {

    private long timestamp = 0;
    private Activity activity;

    public ActivityHolder(Activity act) {
        activity = act;
    }
}
