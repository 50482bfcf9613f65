/*
 * Drives the scale through the ScaleManager service library instead of a serial port. reset, which
 * open also calls, destroys any previous manager, gets a new one and connects it. Once the service
 * reports it is connected, a callback subscription delivers weight, unit and status. Each callback
 * passes the raw weight to the listener, then rounds it to tens for stability tracking and fires
 * onWeightKeep after a run of equal rounded values. pause and keep toggle a flag that makes the
 * callback drop readings. tare and zero use the current manager, so open or reset must have run
 * first.
 */
package com.ke51.market.hardware.scales;

import android.os.RemoteException;

import com.ke51.market.App;
import com.ke51.market.setting.ScalesConfig;
import com.sunmi.electronicscaleservice.ScaleCallback;
import com.sunmi.scalelibrary.ScaleManager;

public class S2ScalesLinker implements DigitalScales {

    private ScaleManager mScaleManager;
    private WeightParsedListener lisenter;
    private boolean mIsWeighKeep = true;
    private int mLastWeigh;
    private int mCurWeigh;
    private long mWeighKeepCount;
    private boolean mPause;

    /**
     * Repeats needed before a weight is stable. As in the serial backends, the sixth equal value
     * in a row fires onWeightKeep.
     */
    private static int DECIDE_KEEP_VALUE = 4;


    @Override
    public void open() {
        reset();
        mPause = false;
    }

    @Override
    public void close() {
        if (mScaleManager != null) {
            mScaleManager.onDestroy();
        }
        // Nulling the field lets reset call close unconditionally and lets a second close skip
        // onDestroy.
        mScaleManager = null;
    }

    @Override
    public void reset() {
        // Closing first tears down the previous manager before a new one is obtained.
        close();
        mScaleManager = ScaleManager.getInstance(App.getAppContext());
        mScaleManager.connectService(new ScaleManager.ScaleServiceConnection() {
            @Override
            public void onServiceConnected() {
                try {
                    // The subscription starts only after the service connects, so readings arrive
                    // some time after reset returns.
                    mScaleManager.getData(new ScaleCallback.Stub() {
                        @Override
                        public void getData(int weight, int unit, int status) throws RemoteException {
                            // Paused readings are dropped entirely, stability tracking included,
                            // so no stable event can fire during a pause.
                            if (mPause)
                                return;
                            if (lisenter != null) {
                                // The listener gets the unrounded reading; only the stability
                                // comparison uses the rounded value.
                                lisenter.onWeightParsed(weight);

                                mLastWeigh = mCurWeigh;
                                if (ScalesConfig.RETAIN_THREE) {

                                } else {
                                    //四舍五入到十位
                                    // This rounds half up to the nearest 10: 1234 gives 1230, and
                                    // 1235 gives 1240.
                                    mCurWeigh = (weight + 5)/ 10 * 10;
                                }

                                // Rounding lets small jitter count as equal: 1231 and 1234 both
                                // become 1230.
                                if (mLastWeigh == mCurWeigh) {
                                    if (mWeighKeepCount >= DECIDE_KEEP_VALUE) {
                                        if (!mIsWeighKeep) {
                                            lisenter.onWeightKeep(mCurWeigh);
                                            mIsWeighKeep = true;
                                        }
                                    } else {
                                        mWeighKeepCount++;
                                    }
                                } else {
                                    mIsWeighKeep = false;
                                    mWeighKeepCount = 0;
                                }

                            }
                        }
                    });

                } catch (Exception e) {
                    // A failed subscription is only logged, and no readings arrive until the next
                    // reset.
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnect() {

            }
        });
        mPause = false;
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
        this.lisenter = lisenter;
    }

    @Override
    public void tare() {
        try {
            mScaleManager.tare();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void zero() {
        try {
            mScaleManager.zero();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isWeighKeep() {
        return mIsWeighKeep;
    }

    @Override
    public void resetWeighKeep() {
        mIsWeighKeep = false;
        // The serial backends clear only the flag, but this also clears the count. After this call
        // the weight must repeat five more times before onWeightKeep fires again.
        mWeighKeepCount = 0;
    }
}
