/*
 * Handles the USB permission broadcast. When permission is granted and a device is present, it
 * looks up the print queue keyed by the device's product id as a string, for example 1234 becoming
 * "1234", and opens that queue's USB service if one exists. Denied permission, a missing device or
 * any other action does nothing.
 */
package com.ke51.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.be.printer.connectserver.usb.USBConnectService;
import com.be.printer.connectserver.usb.USBPrintQueue;

public class MainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.be.print.USB_PERMISSION".equals(action)) {
            // The block is synchronized on the receiver instance, so concurrent deliveries to the
            // same receiver open services one at a time.
            synchronized (this) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        USBPrintQueue queue = USBPrintQueue.getQueue(context, usbDevice.getProductId() + "");
                        USBConnectService usbService = queue.getUsbService();
                        if (usbService != null)
                            usbService.open();
                    }
                }
            }
        }
    }
}
