/*
 * Applies the angle computed by the spin thread to the wheel image on the handler's own Looper;
 * message 0 is the only one it acts on.
 */
package com.valtedex.ppt2_specialsoilder.roulette;

import android.os.Handler;
import android.os.Message;

class SpinHandler extends Handler {
    final RouletteView view;

    SpinHandler(RouletteView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                view.circleImage.setRotation(view.rotation);
                break;
        }
    }
}
