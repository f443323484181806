/*
 * Positive-button handler for the win dialog; it does nothing itself, and pressing the button
 * still closes the dialog.
 */
package com.valtedex.ppt2_specialsoilder;

import android.content.DialogInterface;

class PurchaseOkListener implements DialogInterface.OnClickListener{
    final MainActivity activity;

    PurchaseOkListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
