/*
 * Reads weight frames from a serial-port scale and passes each parsed weight to a
 * WeightParsedListener through the handler. The base SerialPortLinker supplies mHandler and the
 * port handling. This class picks the device path and baud rate and turns each received byte
 * buffer into a number. It does no stability tracking: onWeightKeep is never called here, and the
 * keep flag starts true and is changed only by resetWeighKeep, which sets it to false.
 */
package com.ke51.market.hardware.scales;

import android.text.TextUtils;

import com.ke51.market.App;
import com.ke51.market.hardware.serialport.SerialPortLinker;
import com.ke51.market.util.SPUtils;

public class DahuaScalesLinker extends SerialPortLinker implements DigitalScales {

    private WeightParsedListener lisenter;
    private boolean mIsWeighKeep = true;

    @Override
    public String getNotePath() {
        // On D2 devices the path depends on whether the stored CF_DEVICES_TYPE setting equals
        // "D2单屏". Devices that are not D2 fall back to /dev/ttyHSL1.
        String path = App.isD2Device() ? (SPUtils.getString("CF_DEVICES_TYPE", "").equals("D2单屏") ? "/dev/ttyS1" : "/dev/ttyS3") : "/dev/ttyHSL1";
        // The T2 and T2L checks override whatever path the D2 branch chose.
        return App.isT2Device() || App.isT2LDevice() ? "/dev/ttyHSL3" : path;
    }

    @Override
    public int getBaudrate() {
        return 9600;
    }

    @Override
    protected void onDataReceived(final byte[] buffer, final int size) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            // Each byte is cast straight to one char, so only single-byte characters come through
            // intact.
            sb.append((char)buffer[i]);
        }

        String bufferStr = sb.toString();
        if (!TextUtils.isEmpty(bufferStr)) {

            StringBuffer trimSb = new StringBuffer();
            // Splitting on whitespace and rejoining with two spaces collapses runs of spaces, tabs
            // and line breaks. A leading separator yields an empty first element, which the
            // isEmpty check skips.
            final String[] trims = bufferStr.split("\\s+");
            for (String element : trims) {
                if (!TextUtils.isEmpty(element)) {
                    element = element.trim();
                    trimSb.append(element + "  ");
                }
            }

            String value = trimSb.toString();
            if (!TextUtils.isEmpty(value)) {

                final String[] info = value.split("\\s+");
                // 总重量
                float totalWeight = 0;
                if (info.length > 0) {
                    if (!TextUtils.isEmpty(info[0]))
                        try {
                            // Only the first token is used, scaled by 1000; for example "1250"
                            // gives 1.25. A token that fails to parse drops the frame.
                            totalWeight = Float.valueOf(info[0].trim()) / 1000;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }
                }


                // 回调显示到界面

                if (mHandler != null) {
                    final float weight = totalWeight;
                    // The listener runs on the handler's thread, not on the receiving thread. If
                    // mHandler is null the reading is dropped.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lisenter != null)
                                lisenter.onWeightParsed(weight);
                        }
                    });
                }
            }

        }
    }

    @Override
    public void tare() {

    }

    @Override
    public void zero() {

    }

    @Override
    public void setListener(WeightParsedListener lis) {
        this.lisenter = lis;
    }

    @Override
    public boolean isWeighKeep() {
        return mIsWeighKeep;
    }

    @Override
    public void resetWeighKeep() {
        mIsWeighKeep = false;
    }
}
