/*
 * Stand-in for com.sunmi.scalelibrary.ScaleManager, the client of the scale service built into
 * Sunmi S2 devices (vendor SDK, not served by any registry). It plays the service: after
 * connectService() it reports onServiceConnected on the main thread, and after getData(callback)
 * it calls callback.getData(weight, unit, status) every 100 ms on its own thread, as the service
 * does on a binder thread.
 *
 * Input: the load on the pan in grams, from ScaleManager.setWeight(int) or, until that is called,
 * the System property "sunmi.scale.weight" (default 0), read at every report.
 * weight = load - zero - tare in grams; unit = UNIT_GRAM; status = STATUS_STABLE, or
 * STATUS_UNSTABLE during the 500 ms after the load changes, or STATUS_OVERLOAD above 15 kg.
 * tare() takes the current gross as the tare (an empty pan clears it), zero() makes the current
 * load zero and clears the tare.
 */
package com.sunmi.scalelibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.sunmi.electronicscaleservice.ScaleCallback;

public class ScaleManager {

    public static final int UNIT_GRAM = 0;
    public static final int STATUS_STABLE = 0;
    public static final int STATUS_UNSTABLE = 1;
    public static final int STATUS_OVERLOAD = 2;

    private static final int CAPACITY = 15000;
    private static final long REPORT_PERIOD_MS = 100;
    private static final long SETTLE_MS = 500;

    private static volatile Integer sWeight;
    private static ScaleManager sInstance;

    /**
     * Puts a load of the given grams on the pan (overrides the "sunmi.scale.weight" property).
     */
    public static void setWeight(int grams) {
        sWeight = grams;
    }

    private static int currentLoad() {
        Integer w = sWeight;
        return w != null ? w : Integer.getInteger("sunmi.scale.weight", 0);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mConnected;
    private volatile Thread mReportThread;
    private int mZero;
    private int mTare;
    private int mLastLoad = Integer.MIN_VALUE;
    private long mLastChangeAt;

    public static synchronized ScaleManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScaleManager(context);
        }
        return sInstance;
    }

    private ScaleManager(Context context) {
        mContext = context;
    }

    public void connectService(final ScaleServiceConnection connection) {
        mConnected = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected && connection != null) {
                    connection.onServiceConnected();
                }
            }
        });
    }

    /**
     * Registers the callback that receives the readings; a later call replaces it.
     */
    public synchronized void getData(final ScaleCallback callback) throws RemoteException {
        if (!mConnected) {
            throw new RemoteException("scale service not connected");
        }
        stopReports();
        mReportThread = new Thread("ScaleService") {
            @Override
            public void run() {
                while (mConnected && mReportThread == this) {
                    int weight;
                    int status;
                    synchronized (ScaleManager.this) {
                        long now = System.currentTimeMillis();
                        int load = currentLoad();
                        if (load != mLastLoad) {
                            mLastLoad = load;
                            mLastChangeAt = now;
                        }
                        int gross = load - mZero;
                        weight = gross - mTare;
                        status = gross > CAPACITY ? STATUS_OVERLOAD
                                : now - mLastChangeAt < SETTLE_MS ? STATUS_UNSTABLE : STATUS_STABLE;
                    }
                    try {
                        callback.getData(weight, UNIT_GRAM, status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(REPORT_PERIOD_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        mReportThread.setDaemon(true);
        mReportThread.start();
    }

    public synchronized void tare() throws RemoteException {
        if (!mConnected) {
            throw new RemoteException("scale service not connected");
        }
        mTare = Math.max(currentLoad() - mZero, 0);
    }

    public synchronized void zero() throws RemoteException {
        if (!mConnected) {
            throw new RemoteException("scale service not connected");
        }
        mZero = currentLoad();
        mTare = 0;
    }

    /**
     * Unbinds: the readings stop. The instance can be connected again.
     */
    public synchronized void onDestroy() {
        mConnected = false;
        stopReports();
    }

    private void stopReports() {
        Thread t = mReportThread;
        mReportThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public interface ScaleServiceConnection {
        void onServiceConnected();

        void onServiceDisconnect();
    }
}
