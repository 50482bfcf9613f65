/*
 * Reads this device's serial number, Bluetooth name and Bluetooth address, and reports whether
 * this model needs its customer screen shown as a system window. The Bluetooth methods catch every
 * exception and return an empty string instead of null. The address method falls back from the
 * adapter to the secure system settings, so it needs the context held by the lazily created shared
 * instance.
 */
package com.ke51.market.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ke51.market.App;

/**
 * 描述：本机信息（序列号、蓝牙名称和地址、副屏）
 */
public class DeviceUtils {

    // Android 6.0 起 BluetoothAdapter.getAddress() 对应用只返回这个固定值
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * Created on the first get() and kept for the life of the process.
     */
    private static DeviceUtils instance;
    private final Context mContext;

    private DeviceUtils(Context context) {
        mContext = context;
    }

    public static DeviceUtils get() {
        if (instance == null) {
            // Holds the application context, so no activity is kept alive by the shared instance.
            instance = new DeviceUtils(App.getAppContext());
        }
        return instance;
    }

    /**
     * 设备序列号，取不到时为空串
     */
    public static String getSn() {
        // Null becomes "", so callers can concatenate or compare without a null check.
        String sn = App.getSn();
        return sn == null ? "" : sn;
    }

    /**
     * 蓝牙名称，没有蓝牙时为空串
     */
    @SuppressLint("MissingPermission")
    public String getBluetoothName() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getName() is read twice: once to check it for null and once to return it.
            if (adapter != null && adapter.getName() != null) {
                return adapter.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 蓝牙地址。适配器给出隐藏地址时改读系统设置中的 bluetooth_address，都取不到时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getBluetoothAddress() {
        String address = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                address = adapter.getAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback runs both when the adapter gave nothing (no Bluetooth, or an exception) and
        // when it gave the fixed hidden value.
        if ((TextUtils.isEmpty(address) || HIDDEN_MAC.equals(address)) && mContext != null) {
            try {
                String secure = Settings.Secure.getString(mContext.getContentResolver(), "bluetooth_address");
                // An empty setting leaves the adapter's value, possibly the hidden one, in place.
                if (!TextUtils.isEmpty(secure)) {
                    address = secure;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return address == null ? "" : address;
    }

    /**
     * 是否为自带副屏、且副屏以系统窗口显示的机型（格力仕，见 BasePresentation.show），
     * 这类机器显示副屏需要"允许出现在其他应用上"的权限
     */
    public boolean nativeViceScreen() {
        // Decided by App, so it does not depend on the state of this instance.
        return App.isGelishiDevice();
    }
}
