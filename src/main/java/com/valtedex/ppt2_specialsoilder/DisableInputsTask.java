/*
 * Locks the charge and invite buttons and the phone field while the roulette spins;
 * MainActivity.onSpinStart posts it to the UI thread.
 */
package com.valtedex.ppt2_specialsoilder;

class DisableInputsTask implements Runnable{
    final MainActivity activity;

    DisableInputsTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.chargeButton.setClickable(false);
        activity.inviteButton.setClickable(false);
        activity.phoneInput.setClickable(false);
        activity.phoneInput.setFocusable(false);
    }
}
