package com.be.printer.connectserver.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One queue per Bluetooth address, kept in a static map until reset removes it. It holds a single
 * job: a new add replaces the pending bytes and copy count.
 */
public class BtPrintQueue {

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BtConnectService mBtService;
    private String mDeviceAddress;

    private byte[] mBytes;//待打印模版字节码

    private int mCount = 1;//打印份数

    private static Map<String, BtPrintQueue> sBtPrintQueues = new HashMap<>();

    private BtPrintQueue(String deviceAddress, Context context) {
        this.mDeviceAddress = deviceAddress;
        this.mContext = context;
    }

    /**
     * 根据设备地址获取对应的打印队列
     *
     * @param context
     * @param DeviceAddress
     * @return BtPrintQueue
     */
    public static synchronized BtPrintQueue getQueue(Context context, String DeviceAddress) {
        BtPrintQueue btPrintQueue = sBtPrintQueues.get(DeviceAddress);
        if (btPrintQueue == null) {
            btPrintQueue = new BtPrintQueue(DeviceAddress, context);
            sBtPrintQueues.put(DeviceAddress, btPrintQueue);
        }
        return btPrintQueue;
    }

    /**
     * 将待打印模版字节码和对应的打印份数添加到打印队列
     *
     * @param bytes
     * @param count
     * @param listener
     */
    public synchronized void add(byte[] bytes, int count, OnPrintListener listener) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener);
    }

    /**
     * 连接蓝牙
     *
     * @param listener
     */
    private void connect(OnPrintListener listener) {
        // With no template there is nothing to send, so no connection is opened.
        if (mBytes == null) {
            return;
        }
        if (mAdapter == null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // A fresh service per job, so callbacks go to the listener of this job.
        mBtService = new BtConnectService(mContext, listener);
        if (!TextUtils.isEmpty(mDeviceAddress)) {
            try {
                BluetoothDevice device = mAdapter.getRemoteDevice(mDeviceAddress);
                // getRemoteDevice throws for a malformed address; that and any connect failure are
                // reported to this job's listener.
                mBtService.connect(device);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onPrintCompleted(false, mDeviceAddress + "蓝牙打印机连接失败,请检查蓝牙或重启打印机");
                }
            }
        }
    }

    /**
     * 写入打印机并停止队列服务
     */
    public synchronized void write() {
        if (mBtService == null || mBtService.getState() != BtConnectService.STATE_CONNECTED) {
            return;
        }
        // Every copy resends the whole template; a count of 0 or less sends nothing.
        for (int i = 0; i < mCount; i++) {
            mBtService.write(mBytes);
        }
        Looper.prepare();
        final BtConnectService service = mBtService;
        // Teardown runs 2000 ms after the writes return, not immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reset(service);
            }
        }, 2000);
    }

    /**
     * 重置打印参数; stops the service that wrote (ending its thread's loop). A job added during
     * the 2000 ms keeps the queue for itself and resets it after its own write.
     */
    private synchronized void reset(BtConnectService service) {
        service.stop();
        if (mBtService != service) {
            return;
        }
        this.mBytes = null;
        this.mBtService = null;
        // Removing the entry makes the next getQueue for this address build a new queue.
        sBtPrintQueues.remove(mDeviceAddress);
        this.mCount = 1;
    }

}
