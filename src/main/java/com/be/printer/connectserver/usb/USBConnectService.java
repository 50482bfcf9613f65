/*
 * Prints to a USB printer found by product ID. connect records the name and starts a ConnectThread
 * that searches the UsbManager device list; open then picks a printer-class interface and its bulk
 * OUT endpoint, opens and claims the device if permission is held, marks the service connected and
 * calls back into USBPrintQueue.getQueue(...).write(). Without a usable connection it asks for
 * permission through a broadcast PendingIntent instead. release closes the connection and clears
 * device, endpoint and state.
 */
package com.be.printer.connectserver.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;
import java.util.Iterator;

public class USBConnectService {
    private static final String TAG = "UsbService";

    /**
     * 连接状态 - 未连接
     */
    public static final int STATE_NONE = 0;
    /**
     * 连接状态 - 已连接
     */
    public static final int STATE_CONNECTED = 2;
    private Context mContext;

    private OnPrintListener mListener;

    private UsbDeviceConnection mConnection;
    private UsbDevice mmUsbDevice;
    private int mEndPoint = 1;
    private UsbEndpoint usbEndpointOut;
    private UsbEndpoint usbEndpointIn;
    private ConnectThread mConnectThread;
    /**
     * Product ID as a decimal string, set by connect and cleared by release.
     */
    private String deviceName;

    private int mState = STATE_NONE;


    public USBConnectService(Context context, int endPoint) {
        this.mContext = context;
        this.mEndPoint = endPoint;
    }

    /**
     * 当前状态
     *
     * @return state
     */
    public synchronized int getState() {
        return mState;
    }

    public synchronized void setState(int state) {
        this.mState = state;
    }

    /**
     * 连接服务
     *
     * @param deviceName
     */
    public synchronized void connect(String deviceName) {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        this.deviceName = deviceName;

        mConnectThread = new ConnectThread();
        mConnectThread.start();
    }

    public void open() {
        synchronized (this) {
            // Already connected means a job is being written, so a second open returns at once.
            if (mState == STATE_CONNECTED) {
                return;
            }
        }
        if (mmUsbDevice == null) {
            connectionLost();
            return;
        }

        usbEndpointOut = null;
        usbEndpointIn = null;

        // Stops at the first interface of USB_CLASS_PRINTER; if none has that class, usbInterface
        // is left as the last one examined.
        int count = mmUsbDevice.getInterfaceCount();
        UsbInterface usbInterface = null;
        for (int i = 0; i < count; i++) {
            usbInterface = mmUsbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                break;
            }

        }
        // The loop ends at the first bulk OUT endpoint; a bulk IN endpoint is kept only if it
        // comes before that one.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
            if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT
                    && usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                usbEndpointOut = usbEndpoint;
            } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN
                    && usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                usbEndpointIn = usbEndpoint;
            }
            if (usbEndpointOut != null) {
                break;
            }
        }

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // openDevice is tried only when permission is already held; claimInterface with force true
        // detaches any kernel driver bound to the interface.
        if (usbEndpointOut != null && usbManager.hasPermission(mmUsbDevice)) {
            UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(mmUsbDevice);
            if (usbDeviceConnection != null && usbDeviceConnection.claimInterface(usbInterface, true)) {
                mConnection = usbDeviceConnection;
            } else {
                mConnection = null;
            }
        }

        // This is the path that calls the queue's write, and it runs on the ConnectThread.
        if (mConnection != null) {
            setState(STATE_CONNECTED);
            USBPrintQueue.getQueue(mContext, deviceName).write();
        } else {
            // The result of the permission request arrives as a broadcast carrying this action.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("com.be.print.USB_PERMISSION"), 0);
            usbManager.requestPermission(mmUsbDevice, mPermissionIntent);
        }
    }

    public void write(byte[] data) {
        try {
            // bulkTransfer returns -1 on failure; the timeout is 10 * 1000 = 10000 ms per copy.
            if (mConnection.bulkTransfer(usbEndpointOut, data, data.length, 10 * 1000) != -1) {
                if (mListener != null) {
                    mListener.onPrintCompleted(true, "");
                }
            } else {
                // Release comes before the callback, so the listener already sees the service
                // disconnected.
                release();
                if (mListener != null) {
                    mListener.onPrintCompleted(false, "USB打印机写入异常，请重试");
                }
            }
        } catch (Exception e) {
            connectionLost();
            Log.e(TAG, "Exception during write", e);
        }
    }

    public void setListener(OnPrintListener listener) {
        this.mListener = listener;
    }

    /**
     * 彻底停止服务
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        release();
    }

    /**
     * Reports a generic USB failure and then releases, leaving the service in STATE_NONE with no
     * device.
     */
    private void connectionLost() {
        if (mListener != null) {
            mListener.onPrintCompleted(false, "USB打印异常，请检查连接是否正常或者重启打印机");
        }
        release();
    }

    /**
     * May run more than once; the null check means close is called once per connection.
     */
    public void release() {
        setState(STATE_NONE);
        deviceName = null;
        mmUsbDevice = null;
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        usbEndpointOut = null;
    }

    private class ConnectThread extends Thread {

        @Override
        public void run() {
            try {
                UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                boolean flag = false;
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                while (iterator.hasNext()) {
                    // Example: deviceName "1234" matches the device whose getProductId() is 1234,
                    // compared as a decimal string.
                    mmUsbDevice = iterator.next();
                    if (deviceName.equals("" + mmUsbDevice.getProductId())) {
                        flag = true;
                        break;
                    }
                }

                // connectionLost releases and so clears mmUsbDevice, which makes the check below
                // skip open when nothing matched.
                if (!flag) {
                    connectionLost();
                }
                if (mmUsbDevice != null) {
                    open();
                }
            } catch (Exception e) {
                e.printStackTrace();
                connectionLost();
            }
        }

        public void cancel() {

        }
    }
}
