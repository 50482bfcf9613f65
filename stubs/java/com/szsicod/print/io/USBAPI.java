/*
 * Stand-in for com.szsicod.print.io.USBAPI, the USB port class of the szsicod printer SDK that
 * drives the printer of Uan weighing terminals (vendor SDK, not served by any registry). Only what
 * com.synerel.uan_printer uses through PrinterAPI: new USBAPI(context), then PrinterAPI opens,
 * writes to, reads from and closes it.
 *
 * It talks to the printer through android.hardware.usb: openDevice() takes the first attached
 * device that has a printer-class interface (USB class 7) with a bulk OUT endpoint, or, when none
 * has, the first device with any interface that has one. The System property "szsicod.usb.pid"
 * (decimal product id), when set, picks that device instead. The app must already hold the USB
 * permission for it (the SDK's callers never ask for it). Writes are bulk transfers of at most
 * 16 KB each; reads are bulk IN transfers.
 */
package com.szsicod.print.io;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

public class USBAPI {
    private static final String TAG = "USBAPI";

    /** System property naming the printer's product id (decimal). */
    private static final String PROP_PRODUCT_ID = "szsicod.usb.pid";

    /** Return codes of openDevice. */
    private static final int OK = 0;
    private static final int ERR_NO_DEVICE = -1;
    private static final int ERR_NO_PERMISSION = -2;
    private static final int ERR_OPEN = -3;

    private static final int MAX_TRANSFER = 16384;

    private final Context mContext;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mOut;
    private UsbEndpoint mIn;

    public USBAPI(Context context) {
        mContext = context;
    }

    /**
     * Finds the printer, opens it and claims its interface.
     *
     * @return OK, or one of the ERR_ codes
     */
    public synchronized int openDevice() {
        if (mConnection != null) {
            return OK;
        }
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return ERR_NO_DEVICE;
        }
        String pid = System.getProperty(PROP_PRODUCT_ID);
        UsbDevice found = null;
        UsbInterface foundIf = null;
        for (int pass = 0; pass < 2 && found == null; pass++) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (!TextUtils.isEmpty(pid) && !pid.trim().equals("" + device.getProductId())) {
                    continue;
                }
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    UsbInterface usbIf = device.getInterface(i);
                    // pass 0: printer class only; pass 1: any interface
                    if (pass == 0 && usbIf.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                        continue;
                    }
                    if (findEndpoint(usbIf, UsbConstants.USB_DIR_OUT) != null) {
                        found = device;
                        foundIf = usbIf;
                        break;
                    }
                }
                if (found != null) {
                    break;
                }
            }
        }
        if (found == null) {
            return ERR_NO_DEVICE;
        }
        if (!manager.hasPermission(found)) {
            Log.d(TAG, "no permission for USB device " + found.getDeviceName());
            return ERR_NO_PERMISSION;
        }
        UsbDeviceConnection connection = manager.openDevice(found);
        if (connection == null) {
            return ERR_OPEN;
        }
        if (!connection.claimInterface(foundIf, true)) {
            connection.close();
            return ERR_OPEN;
        }
        mConnection = connection;
        mInterface = foundIf;
        mOut = findEndpoint(foundIf, UsbConstants.USB_DIR_OUT);
        mIn = findEndpoint(foundIf, UsbConstants.USB_DIR_IN);
        return OK;
    }

    private static UsbEndpoint findEndpoint(UsbInterface usbIf, int direction) {
        for (int i = 0; i < usbIf.getEndpointCount(); i++) {
            UsbEndpoint ep = usbIf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                return ep;
            }
        }
        return null;
    }

    public synchronized void closeDevice() {
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
            }
            mConnection.close();
        }
        mConnection = null;
        mInterface = null;
        mOut = null;
        mIn = null;
    }

    /**
     * Sends len bytes from offset.
     *
     * @return the number of bytes sent, or -1 when the device is not open or a transfer fails
     */
    public synchronized int writeBuffer(byte[] data, int offset, int len, int timeout) {
        if (mConnection == null || mOut == null) {
            return -1;
        }
        int sent = 0;
        while (sent < len) {
            int n = Math.min(MAX_TRANSFER, len - sent);
            byte[] chunk = new byte[n];
            System.arraycopy(data, offset + sent, chunk, 0, n);
            int r = mConnection.bulkTransfer(mOut, chunk, n, timeout);
            if (r < 0) {
                return -1;
            }
            sent += r;
        }
        return sent;
    }

    /**
     * Reads up to len bytes.
     *
     * @return the number of bytes read, or -1 when the device has no IN endpoint or nothing came
     */
    public synchronized int readBuffer(byte[] buffer, int len, int timeout) {
        if (mConnection == null || mIn == null) {
            return -1;
        }
        return mConnection.bulkTransfer(mIn, buffer, Math.min(len, buffer.length), timeout);
    }
}
