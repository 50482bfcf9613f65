package com.ke51.market.shadow;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;

/**
 * Robolectric's UsbManager shadow with a receipt printer on it: requestPermission keeps its
 * PendingIntent, so a run answers it as the system's dialog does ({@link #answerPermission}); with
 * {@link Connection} registered too, what the app sends over bulk OUT is kept ({@link #received()}).
 */
@Implements(UsbManager.class)
public class ShadowUsbPrinterManager extends ShadowUsbManager {

    private static final ByteArrayOutputStream RECEIVED = new ByteArrayOutputStream();
    private static volatile PendingIntent sPermissionRequest;

    /** A USB printer (interface class 7, bulk IN and OUT endpoints) with this product id. */
    public static UsbDevice printer(final int productId) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface itf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        itf.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0, 50);
        cfg.setInterfaces(new Parcelable[]{itf});
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + (productId % 10), 0x0483, productId, 0, 0, 0,
                "stand-in", "receipt printer", "1.0", new UsbConfiguration[]{cfg}, "SN" + productId,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN" + productId;
            }
        });
    }

    /** All bytes the printer received so far */
    public static byte[] received() {
        synchronized (RECEIVED) {
            return RECEIVED.toByteArray();
        }
    }

    /** The PendingIntent of the last requestPermission not answered yet, or null. */
    public static PendingIntent permissionRequest() {
        return sPermissionRequest;
    }

    /** Grants (or refuses) the pending request and sends its intent, like the system dialog. */
    public static void answerPermission(UsbDevice device, boolean granted) throws Exception {
        PendingIntent pi = sPermissionRequest;
        sPermissionRequest = null;
        if (granted) {
            RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)
                    .grantPermission(device, RuntimeEnvironment.getApplication().getPackageName());
        }
        pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /** No device, no request, nothing received (static state outlives a test in the sandbox) */
    public static void clear() {
        ShadowUsbManager.reset();
        synchronized (RECEIVED) {
            RECEIVED.reset();
        }
        sPermissionRequest = null;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        sPermissionRequest = pi;
    }

    /** The connection's bulk OUT transfers end up in {@link #received()} */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (RECEIVED) {
                RECEIVED.write(buffer, 0, length);
            }
            return length;
        }
    }
}
