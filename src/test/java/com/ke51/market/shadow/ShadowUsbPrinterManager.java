package com.ke51.market.shadow;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's UsbManager shadow as a receipt printer: every connection the app opens is drained
 * into {@link #received()} (the shadow's pipe holds only 1 KB and would block the writer; register
 * {@link Connection} too), and
 * requestPermission keeps the PendingIntent so a run can answer it as the system's dialog does
 * ({@link #answerPermission}).
 */
@Implements(UsbManager.class)
public class ShadowUsbPrinterManager extends ShadowUsbManager {

    /** What each connection received, in the order they were opened */
    private static final List<ByteArrayOutputStream> RECEIVED = new ArrayList<>();
    private static volatile PendingIntent sPermissionRequest;

    /** A USB printer (interface class 7, one bulk OUT endpoint) with this product id. */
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

    /** All bytes received so far, connection after connection */
    public static byte[] received() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (RECEIVED) {
            for (ByteArrayOutputStream c : RECEIVED) {
                all.write(c.toByteArray(), 0, c.size());
            }
        }
        return all.toByteArray();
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

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        sPermissionRequest = pi;
    }

    /** The connection side: its pipe exists from claimInterface on; drained from then. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            boolean ok = super.claimInterface(intf, force);
            final InputStream in = getOutgoingDataStream();
            final ByteArrayOutputStream got = new ByteArrayOutputStream();
            synchronized (RECEIVED) {
                RECEIVED.add(got);
            }
            Thread drain = new Thread(() -> {
                byte[] buf = new byte[4096];
                try {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        synchronized (RECEIVED) {
                            got.write(buf, 0, n);
                        }
                    }
                } catch (Exception ignored) {
                    // the writing thread ended: nothing more comes from this connection
                }
            }, "usb-printer");
            drain.setDaemon(true);
            drain.start();
            return ok;
        }
    }

    @Resetter
    public static void reset() {
        ShadowUsbManager.reset();
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
        sPermissionRequest = null;
    }
}
