/*
 * Callbacks a player fires on start, pause, resume and completion, each passing the player that
 * raised it.
 */
package com.ke51.market.hardware.vicescreen.s2screen.player;

public interface IMPlayListener {

    void onStart(IMPlayer playerWrapper);

    void onPause(IMPlayer playerWrapper);

    void onResume(IMPlayer playerWrapper);

    void onComplete(IMPlayer playerWrapper);
}
