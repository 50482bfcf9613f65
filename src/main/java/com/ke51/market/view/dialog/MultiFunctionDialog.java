/*
 * Base dialog that can take key events from a barcode scanner and callbacks from an IC card
 * reader. Subclasses opt in with initScanGun or initICReader; scanner keys then go to
 * ScanGunKeyEventHelper, which reports through onScanForBarCode, and card reads arrive at
 * onReadSuccess and onReadFailed, all empty here for subclasses to override. onStop unregisters
 * from the shared reader.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ke51.market.hardware.sunmi.reader.ICCardManager;
import com.ke51.market.hardware.sunmi.reader.IReaderListener;
import com.ke51.market.util.ScanGunKeyEventHelper;

public class MultiFunctionDialog extends BaseDialog implements ScanGunKeyEventHelper.OnScanListener, IReaderListener {
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    private boolean mEnableScanGun;
    protected ICCardManager mICMng;

    public MultiFunctionDialog(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events from any device not named "Virtual" are consumed and handed to the helper; events
        // with no device, or from the virtual device, take the normal dispatch path.
        if (mEnableScanGun && mScanGunKeyEventHelper != null) {
            InputDevice inputDevice = event.getDevice();
            if (inputDevice != null && !("Virtual").equals(inputDevice.getName())) {
                mScanGunKeyEventHelper.analysisKeyEvent(event, null);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onScanForBarCode(String barcode) {

    }


    protected void initScanGun() {
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnScanListener(this);
        mEnableScanGun = true;
    }

    protected void setEnableScanGun(boolean enableScanGun) {
        this.mEnableScanGun = enableScanGun;
    }

    @Override
    public void onReadSuccess(String uid) {

    }

    @Override
    public void onReadFailed(String error) {

    }

    /**
     * Opens the shared reader only when it is not already running, then registers this dialog as a
     * watcher.
     */
    protected void initICReader() {
        mICMng = ICCardManager.get();
        if (!mICMng.isRunning()) {
            mICMng.open();
        }
        mICMng.addWatcher(this);
    }

    @Override
    protected void onStop() {
        if (mICMng != null) {
            mICMng.removeWatcher(this);
        }
        super.onStop();
    }
}
