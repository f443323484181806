/*
 * Positive-button handler for showMessage; it does nothing itself, and pressing the button still
 * closes the dialog.
 */
package com.valtedex.ppt2_specialsoilder;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MessageOkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
