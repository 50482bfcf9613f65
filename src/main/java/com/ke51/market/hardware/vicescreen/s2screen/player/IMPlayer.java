/*
 * Player control contract covering a typed source, a display, play and pause, plus hooks for the
 * host's resume, pause and destroy; setting a source and playing may throw MPlayerException.
 */
package com.ke51.market.hardware.vicescreen.s2screen.player;

public interface IMPlayer {

    void setSource(String source, int type) throws MPlayerException;

    void setDisplay(IMDisplay display);

    void play() throws MPlayerException;

    void pause();

    void onResume();

    void onPause();

    void onDestroy();
}
