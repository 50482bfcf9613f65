/*
 * Creating a Device reads the serial number and the Bluetooth name and address from DeviceUtils
 * once, so the fields are a snapshot taken at construction.
 */
package com.ke51.market.bean;

import com.ke51.market.util.DeviceUtils;

public class Device {
    public String sn;
    public String bluetooth_name;
    public String bluetooth_mac;

    public Device() {
        sn= DeviceUtils.getSn();
        bluetooth_name=DeviceUtils.get().getBluetoothName();
        bluetooth_mac=DeviceUtils.get().getBluetoothAddress();
    }
}
