/*
 * Spin start and end notifications, both called from the background spin thread.
 */
package com.valtedex.ppt2_specialsoilder.roulette;

public interface RouletteListener {
    public void onSpinStart();
    public void onSpinEnd();
}
