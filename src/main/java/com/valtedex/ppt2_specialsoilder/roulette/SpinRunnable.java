/*
 * Drives one spin on a background thread: it computes a target angle, then steps view.rotation
 * toward it with ever smaller steps, posting each step to the view's handler and sleeping 10 ms
 * between steps. onSpinStart runs before the first step and onSpinEnd once the target is reached,
 * after which view.spinning is cleared.
 */
package com.valtedex.ppt2_specialsoilder.roulette;

class SpinRunnable implements Runnable {

    private boolean running = true;
    final RouletteView view;

    SpinRunnable(RouletteView view) {
        this.view = view;
    }

    public void run() {
        try {
            view.spinning = true;
            view.rotation = 0f;
            // Aims at the middle of slot targetIdx after 15 turns: for targetIdx 2 this is 15*360
            // + 2*45 + 22.5 = 5512.5.
            float target_rotation = (view.turns * 360f) + (view.targetIdx * 45f) + (45f / 2f);

            view.rouletteListener.onSpinStart();

            // The step drops from 10 degrees while more than 4000 remain, by one for each further
            // 500, down to 2 above 100 and 1 for the last 100. Rotation moves in whole degrees
            // against a target ending in .5, so it stops on the next whole degree, for example
            // 5513 for 5512.5.
            while (running) {

                if (view.rotation >= target_rotation) {
                    view.rouletteListener.onSpinEnd();
                    break;
                } else if (target_rotation - view.rotation > 4000f) {
                    view.rotation += 10f;
                } else if (target_rotation - view.rotation <= 4000f && target_rotation - view.rotation > 3500f) {
                    view.rotation += 9f;
                } else if (target_rotation - view.rotation <= 3500f && target_rotation - view.rotation > 3000f) {
                    view.rotation += 8f;
                } else if (target_rotation - view.rotation <= 3000f && target_rotation - view.rotation > 2500f) {
                    view.rotation += 7f;
                } else if (target_rotation - view.rotation <= 2500f && target_rotation - view.rotation > 2000f) {
                    view.rotation += 6f;
                } else if (target_rotation - view.rotation <= 2000f && target_rotation - view.rotation > 1500f) {
                    view.rotation += 5f;
                } else if (target_rotation - view.rotation <= 1500f && target_rotation - view.rotation > 1000f) {
                    view.rotation += 4f;
                } else if (target_rotation - view.rotation <= 1000f && target_rotation - view.rotation > 500f) {
                    view.rotation += 3f;
                } else if (target_rotation - view.rotation <= 500f && target_rotation - view.rotation > 100f) {
                    view.rotation += 2f;
                } else if (target_rotation - view.rotation <= 100f && target_rotation - view.rotation > 0f) {
                    view.rotation += 1f;
                }

                view.handler.sendEmptyMessage(0);
                Thread.sleep(10);
            }
            view.spinning = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
