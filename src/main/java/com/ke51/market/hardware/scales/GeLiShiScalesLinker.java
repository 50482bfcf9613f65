/*
 * Reads weight frames from a serial-port scale on /dev/ttyS4 at 9600 baud. It parses the first
 * whitespace-separated token as a number and posts it to the listener through the handler.
 * Alongside each reading it tracks stability: the integer part of the weight is compared with the
 * previous one, and after a long enough run of equal values onWeightKeep fires once. isWeighKeep
 * and resetWeighKeep expose and clear that stable flag, so a caller can wait for the next settle.
 */
package com.ke51.market.hardware.scales;

import android.text.TextUtils;

import com.ke51.market.hardware.serialport.SerialPortLinker;
import com.ke51.market.setting.ScalesConfig;

public class GeLiShiScalesLinker extends SerialPortLinker implements DigitalScales {


    /**
     * Number of repeat readings counted before a weight is stable. With the check order below, the
     * sixth identical reading in a row fires onWeightKeep.
     */
    private static int DECIDE_KEEP_VALUE = 4;
    private WeightParsedListener lisenter;
    private int mLastWeigh;
    private int mCurWeigh;
    private long mWeighKeepCount;
    /**
     * Starts true, so no stable event fires until a change in weight has cleared it.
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
                            // The value is not divided by 1000 as in the Dahua backend, so "1250"
                            // is passed on as 1250.0.
                            totalWeight = Float.valueOf(element.trim());

                            if (ScalesConfig.RETAIN_THREE) {

                            }

                            mLastWeigh = mCurWeigh;
                            // Truncation makes 12.2 and 12.7 both compare as 12.
                            mCurWeigh = (int) totalWeight;
                            // Trace for a steady 500 after a change: the change sets the count to
                            // 0, the next four equal readings raise it to 4, and the fifth repeat
                            // fires onWeightKeep and sets the flag. Further repeats then stay
                            // silent.
                            if (mLastWeigh == mCurWeigh) {
                                if (mWeighKeepCount >= DECIDE_KEEP_VALUE) {
                                    if (!mIsWeighKeep) {
                                        // This runs on the receiving thread, not through mHandler,
                                        // and before the same frame's onWeightParsed is posted.
                                        lisenter.onWeightKeep(mCurWeigh);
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
                            // A parse failure drops this frame: no stability tracking, nothing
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
                            if (lisenter != null)
                                lisenter.onWeightParsed(weight);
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
        return "/dev/ttyS4";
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
        // Only the flag is cleared, not the count. If the weight has already repeated four times,
        // the very next equal reading fires onWeightKeep again.
        mIsWeighKeep = false;
    }
}
