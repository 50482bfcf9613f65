/*
 * A player's render target: it exposes its view and SurfaceHolder and also receives playback
 * events.
 */
package com.ke51.market.hardware.vicescreen.s2screen.player;

import android.view.SurfaceHolder;
import android.view.View;

public interface IMDisplay extends IMPlayListener {

    View getDisplayView();

    SurfaceHolder getHolder();
}
