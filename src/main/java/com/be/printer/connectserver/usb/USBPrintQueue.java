/*
 * Holds one pending USB print job per device name and runs it through a USBConnectService. add
 * stores the bytes and copy count, connect creates the service if needed and starts its device
 * search, and the service calls write once the device is open. write sends mCount copies, then
 * releases and stops the service and empties the queue map.
 */
package com.be.printer.connectserver.usb;

import android.content.Context;
import android.text.TextUtils;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;

public class USBPrintQueue {

    private String mDeviceName;
    private Context mContext;

    private USBConnectService mUsbService;

    private byte[] mBytes;

    private int mCount = 1;

    private static HashMap<String, USBPrintQueue> mQueueMap = new HashMap<>();

    private USBPrintQueue(String deviceName, Context context) {
        this.mDeviceName = deviceName;
        this.mContext = context;
    }

    /**
     * The method lock guards the map; the inner lock matches the one reset takes when it clears
     * the map.
     */
    public static synchronized USBPrintQueue getQueue(Context context, String deviceName) {
        if (!mQueueMap.containsKey(deviceName)) {
            synchronized (USBPrintQueue.class) {
                USBPrintQueue usbPrintQueue = new USBPrintQueue(deviceName, context);
                mQueueMap.put(deviceName, usbPrintQueue);
            }
        }

        return mQueueMap.get(deviceName);
    }

    public USBConnectService getUsbService() {
        return mUsbService;
    }

    /**
     * Nothing starts without bytes; an existing service is reused with the new listener, and
     * endPoint applies only when the service is first created.
     */
    public synchronized void connect(OnPrintListener listener, int endPoint) {
        if (mBytes == null) return;
        if (mUsbService == null) {
            mUsbService = new USBConnectService(mContext, endPoint);
        }
        mUsbService.setListener(listener);
        if (!TextUtils.isEmpty(mDeviceName)) {
            mUsbService.connect(mDeviceName);
        }
    }

    public synchronized void write() {
        if (mUsbService == null || mUsbService.getState() != USBConnectService.STATE_CONNECTED) {
            return;
        }

        for (int i = 0; i < mCount; i++) {
            mUsbService.write(mBytes);
        }
        // release leaves the service in STATE_NONE; reset then also stops it.
        mUsbService.release();
        reset();
    }

    private void reset() {
        this.mBytes = null;
        mUsbService.stop();
        this.mUsbService = null;
        synchronized (USBPrintQueue.class) {
            // The whole map is emptied, not only this name, so every later getQueue builds a new
            // queue.
            mQueueMap.clear();
        }
        this.mCount = 1;
    }

    public void add(byte[] bytes, int count, OnPrintListener listener) {
        // Endpoint 1 is used when the caller gives none.
        add(bytes, count, listener, 1);
    }

    public void add(byte[] bytes, int count, OnPrintListener listener, int endPoint) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener, endPoint);
    }
}
