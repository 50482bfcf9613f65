/*
 * Single process-wide entry point to the scale. It picks one DigitalScales backend from device
 * checks and forwards every call to it. Callers chain setListener and open on the instance from
 * get(). close both closes the backend and detaches the listener.
 */
package com.ke51.market.hardware.scales;

import com.ke51.market.App;
import com.ke51.market.util.MarketOrderEventHub;

public class ScalesManager {
    /**
     * Created eagerly when the class is initialised, so the chosen backend's constructor runs
     * then; for Uan, that constructor starts its manager.
     */
    private static final ScalesManager ourInstance = new ScalesManager();

    public static ScalesManager get() {
        return ourInstance;
    }

    DigitalScales mScales;

    private ScalesManager() {

        // The checks run in order and the first match wins. A device that matches none gets the
        // GeLiShi serial backend.
        if (App.isS2Device()) {
            mScales = new S2ScalesLinker();
        } else if (App.isUanDevices()) {
            mScales = new UanScalesLinker();
        } else if (App.isTPS655Device()) {
            mScales = new TP655ScalesLinker();
        } else {
            mScales = new GeLiShiScalesLinker();
        }

    }

    public ScalesManager setListener(WeightParsedListener listener) {
        mScales.setListener(listener);
        return this;
    }


    public ScalesManager open() {
        // The Uan backend also watches order events, so order actions pause and resume its
        // readings. MainActivity drops every watcher when it starts and ends, so it joins again
        // here, on each open.
        if (mScales instanceof MarketOrderEventHub.MarketOrderOpWatcher) {
            MarketOrderEventHub.get().unRegister((MarketOrderEventHub.MarketOrderOpWatcher) mScales);
            MarketOrderEventHub.get().register((MarketOrderEventHub.MarketOrderOpWatcher) mScales);
        }
        // A failure in the backend's open is only logged, so the call still returns this for
        // chaining.
        try {
            mScales.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public void pause() {
        mScales.pause();
    }

    public void close() {
        mScales.close();
        // After this, a new setListener call is needed before readings reach anyone.
        mScales.setListener(null);
    }

    public void keep() {
        mScales.keep();
    }

    public void zero() {
        mScales.zero();
    }

    public void tare() {
        mScales.tare();
    }

    public boolean isWeightKeep() {
        return mScales.isWeighKeep();
    }

    public void resetWeightKeep() {
        mScales.resetWeighKeep();
    }
}
