/*
 * Reads weights from the Uan load-cell library and also follows order events, pausing when an item
 * joins and resuming on a select. The manager is started and its listener installed in the
 * constructor. open and close only set a flag, and readings reach the listener only while the
 * scale is opened, not paused, and has a listener set. Stability comes from the device's own keep
 * value rather than a counted run of readings.
 */
package com.ke51.market.hardware.scales;

import android.os.Message;

import cn.be.uanlibrary.UanManager;

import com.ke51.market.App;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.util.MarketOrderEventHub;
import com.synerel.Loadcell_uan;

public class UanScalesLinker implements DigitalScales, MarketOrderEventHub.MarketOrderOpWatcher {
    private final UanManager mUanMng;
    private Loadcell_uan mLoadCell;
    private WeightParsedListener mListener;
    private boolean mIsKeep;
    private boolean mPause;
    private boolean mOpened;

    public UanScalesLinker() {
        mUanMng = UanManager.get();

        // Starting here ties the device start to construction, which ScalesManager does once for
        // its singleton.
        mUanMng.start(App.getAppContext());
        mLoadCell = mUanMng.getLoadCell();

        mUanMng.setListener(new UanManager.Listener() {
            @Override
            public void onHandlerMessage(Message msg) {
                // Only messages with what 200 and arg1 1 trigger a read; all others are ignored.
                if (msg.what == 200) {
                    if (msg.arg1 == 1 && mOpened && !mPause && mListener != null) {
                        int[] result = new int[1];
                        int[] clear = new int[1];
                        int[] weightKeep = new int[1];
                        // Each one-element array receives one output: the weight, a clear value
                        // that is not used here, and the keep indicator.
                        mLoadCell.get_weights_uan(result, clear, weightKeep);
                        final int rawWeight = result[0];
                        mListener.onWeightParsed(rawWeight);

                        //sta keep status
                        boolean keep = weightKeep[0] == 1;
                        // onWeightKeep fires only on the change from not stable to stable, so a
                        // weight that stays stable is reported once. Losing stability just clears
                        // the flag.
                        if (mIsKeep != keep) {
                            mIsKeep = keep;
                            if (mIsKeep) {
                                mListener.onWeightKeep(rawWeight);
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void open() {
        mOpened = true;
    }

    @Override
    public void close() {
        mOpened = false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {
        mPause = true;
    }

    @Override
    public void keep() {
        mPause = false;
    }

    @Override
    public void setListener(WeightParsedListener lisenter) {
        this.mListener = lisenter;
    }

    @Override
    public void tare() {
        mLoadCell.tare_uan();
    }

    @Override
    public void zero() {
        mLoadCell.zero_uan();
    }

    @Override
    public boolean isWeighKeep() {
        return mIsKeep;
    }

    @Override
    public void resetWeighKeep() {

    }

    @Override
    public void onJoin(OrderPro pro) {
        pause();
    }

    @Override
    public void onSelect(OrderPro pro) {

        keep();

    }

    @Override
    public void onEdit(OrderPro pro) {

    }

    @Override
    public void onClear() {

    }
}
