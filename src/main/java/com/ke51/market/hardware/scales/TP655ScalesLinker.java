/*
 * Reads weight frames from a serial-port scale on /dev/ttyS3 at 9600 baud. It takes the first
 * whitespace-separated token as the weight and posts it to the listener through the handler. Each
 * parsed value also feeds a stability check: the integer part is compared with the last one, and
 * once it has repeated often enough onWeightKeep is called once. The stable flag can be read
 * through isWeighKeep and cleared through resetWeighKeep, so the next settle is reported.
 */
package com.ke51.market.hardware.scales;

import android.text.TextUtils;

import com.ke51.market.hardware.serialport.SerialPortLinker;
import com.ke51.market.setting.ScalesConfig;

public class TP655ScalesLinker extends SerialPortLinker implements DigitalScales {


    /**
     * How many repeats are counted before the weight is taken as stable. Given the order of the
     * checks below, the sixth equal reading in a row triggers onWeightKeep.
     */
    private static int DECIDE_KEEP_VALUE = 4;
    private WeightParsedListener listener;
    private long mWeighKeepCount;
    private int mCurWeigh;
    private int mLastWeigh;
    /**
     * Begins true, so a stable event only becomes possible after some change has cleared it.
     */
    private boolean mIsWeighKeep = true;

    @Override
    protected void onDataReceived(byte[] buffer, int size) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            sb.append((char) buffer[i]);
        }

        String bufferStr = sb.toString();
        if (!TextUtils.isEmpty(bufferStr)) {
            StringBuffer trimSb = new StringBuffer();
            final String[] trims = bufferStr.split("\\s+");
            for (String element : trims) {
                if (!TextUtils.isEmpty(element)) {
                    element = element.trim();
                    trimSb.append(element + "  ");
                }
            }

            String value = trimSb.toString().trim();
            if (!TextUtils.isEmpty(value)) {


                final String[] info = value.split("\\s+");
                // 总重量
                float totalWeight = 0;
                if (info.length > 0) {
                    String element = info[0];
                    if (!TextUtils.isEmpty(element))
                        try {
                            // No scaling is applied, so a token of "1250" is reported as 1250.0.
                            totalWeight = Float.valueOf(element.trim());

                            if (ScalesConfig.RETAIN_THREE) {

                            }

                            mLastWeigh = mCurWeigh;
                            // The cast drops the fraction, so 8.1 and 8.9 both compare as 8.
                            mCurWeigh = (int) totalWeight;
                            // With a steady 300 after a change, the change resets the count to 0,
                            // the next four matches bring it to 4, and the fifth match calls
                            // onWeightKeep and sets the flag. Later matches do nothing more.
                            if (mLastWeigh == mCurWeigh) {
                                if (mWeighKeepCount >= DECIDE_KEEP_VALUE) {
                                    if (!mIsWeighKeep) {
                                        // Called directly on the receiving thread, ahead of the
                                        // handler post for this frame.
                                        listener.onWeightKeep(mCurWeigh);
                                        mIsWeighKeep = true;
                                    }
                                } else {
                                    mWeighKeepCount++;
                                }
                            } else {
                                mIsWeighKeep = false;
                                mWeighKeepCount = 0;
                            }
                        } catch (Exception ex) {
                            // An unparsable token drops this frame: no stability tracking, nothing
                            // posted.
                            ex.printStackTrace();
                            return;
                        }
                }


                // 回调显示到界面

                if (mHandler != null) {
                    final float weight = totalWeight;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onWeightParsed(weight);
                        }
                    });
                }
            }

        }
    }

    @Override
    public int getBaudrate() {
        return 9600;
    }

    @Override
    public String getNotePath() {
        return "/dev/ttyS3";
    }

    @Override
    public void tare() {

    }

    @Override
    public void zero() {

    }

    @Override
    public void setListener(WeightParsedListener lis) {
        this.listener = lis;
    }

    @Override
    public boolean isWeighKeep() {
        return mIsWeighKeep;
    }

    @Override
    public void resetWeighKeep() {
        // The count is left as it is. If it has already reached 4, the next matching reading
        // reports a stable weight again at once.
        mIsWeighKeep = false;
    }
}
