/*
 * Shows this device's Bluetooth status, name, address and visibility, and offers a button that
 * asks for discoverable mode. init starts a Timer that posts an update pass to the main thread
 * every two seconds. That pass sets the visibility text and the button, then calls refresh for the
 * other fields; onResume also calls refresh. The timer lives with the view: onDestroyView cancels
 * it before unbinding, and onDestroy cancels it again when one exists.
 */
package com.ke51.market.view.fragment.setting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.util.DeviceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoSettingFragment extends BaseSettingFragment {
    TextView tvBluetoothStatus;
    TextView tvBluetoothAddress;
    TextView tvBluetoothName;
    TextView tvBluetoothVisible;
    Button btnSetDiscoverable;
    Unbinder unbinder;
    private BluetoothAdapter mBluetoothAdapter;
    private Timer mTimer;
    /**
     * Main-thread handler. The timer thread only posts through it, so the views are touched on the
     * UI thread alone.
     */
    private Handler mHandler;

    @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_setting_device_info, container, false);
        unbinder = ButterKnife.bind(this, root);
        init();
        return root;
    }

    @SuppressLint("MissingPermission")
    public void init() {
        try {
            // getDefaultAdapter returns null on a device without Bluetooth. If it throws, the
            // trace is printed and the adapter also stays null. Every later use checks for null.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mHandler = new Handler(Looper.getMainLooper());
        mTimer = new Timer();
        // The first run comes after 100 ms, then one every 2000 ms until the timer is cancelled.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvBluetoothVisible == null) return; // the view is gone
                        // Visible means connectable and discoverable. A null adapter counts as not
                        // visible, so the button stays shown.
                        boolean visible = mBluetoothAdapter != null && mBluetoothAdapter.getScanMode() == BluetoothAdapter
                                .SCAN_MODE_CONNECTABLE_DISCOVERABLE;
                        tvBluetoothVisible.setText(visible ? "可见" : "不可见");
                        refresh();
                        btnSetDiscoverable.setVisibility(visible ? View.GONE : View.VISIBLE);
                    }
                });
            }
        }, 100, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer was started with this view (init), so it stops with it.
        mTimer.cancel();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is null only if the view was never created. Calling cancel on an already
        // cancelled Timer has no effect.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_set_discoverable) {
            ensureDiscoverable();
        }
    }

    @SuppressLint("MissingPermission")
    private void ensureDiscoverable() {
        // Does nothing if there is no adapter or the device is already discoverable. Otherwise it
        // starts the system request to become discoverable for 300 seconds.
        if (mBluetoothAdapter != null && mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @SuppressLint("MissingPermission")
    private void refresh() {
        // The status text covers three cases: no adapter, on, or off. The name and address are
        // read from DeviceUtils on every call.
        if (mBluetoothAdapter == null) {
            tvBluetoothStatus.setText("不可用");
        } else {
            tvBluetoothStatus.setText(mBluetoothAdapter.isEnabled() ? "开启" : "关闭");
        }
        tvBluetoothName.setText(DeviceUtils.get().getBluetoothName());
        tvBluetoothAddress.setText(DeviceUtils.get().getBluetoothAddress());
    }

    @Override
    public String getTitle() {
        return "设备信息";
    }

    @Override
    public boolean showSaveBtn() {
        return false;
    }

    @Override
    public void save() {

    }
}
