/*
 * Runs when a spin ends: unlocks the inputs DisableInputsTask locked, then shows the win dialog
 * built from productName.
 */
package com.valtedex.ppt2_specialsoilder;

class EnableInputsTask implements Runnable{

    final MainActivity activity;

    EnableInputsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.chargeButton.setClickable(true);
        activity.inviteButton.setClickable(true);
        activity.phoneInput.setClickable(true);
        activity.phoneInput.setFocusable(true);
        activity.showPurchaseDone();
    }
}
