/*
 * Negative-button handler for the rating prompt in MainActivity; declining only dismisses the
 * dialog, leaving the "bonus" preference untouched.
 */
package com.valtedex.ppt2_specialsoilder;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    NoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
