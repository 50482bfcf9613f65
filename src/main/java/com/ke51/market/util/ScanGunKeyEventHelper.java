/*
 * Rebuilds barcode strings from the key events of a scan gun that types like a keyboard, and hands
 * each finished code to an OnScanListener. analysisKeyEvent either takes a ready barcode string or
 * appends the character of each key-down, tracking Shift for upper case. Every call reschedules a
 * finishing runnable on a Handler: at once on Enter, otherwise after 500 ms without further keys.
 * The runnable passes the buffer to performScanSuccess, which notifies the listener only for
 * non-empty text and then empties the buffer. onDestroy cancels any pending finish and drops the
 * listener.
 */
package com.ke51.market.util;

import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

public class ScanGunKeyEventHelper {

    /**
     * 最短扫描时间
     */
    private final static long MESSAGE_DELAY = 500;
    private OnScanListener mOnScanListener;

    private StringBuffer mStringBufferResult = new StringBuffer();

    /**
     * 是否是字母大写
     */
    private boolean mCaps;
    private boolean mAutoScanProduct=true;

    public ScanGunKeyEventHelper() {
        this.mAutoScanProduct=false;
    }

    public ScanGunKeyEventHelper(boolean autoScanProduct) {
        this.mAutoScanProduct=autoScanProduct;
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the constructing thread; the
     * helper must be created on a thread that has one, and the finishing runnable runs on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public void performScanSuccess(String barCode) {
        if (!TextUtils.isEmpty(barCode)) {
            if (mOnScanListener != null) {
                mOnScanListener.onScanForBarCode(barCode);
            }
        }
        // Cleared on every finish, even an empty one, so the next scan starts from nothing.
        mStringBufferResult.setLength(0);
    }


    public void analysisKeyEvent(KeyEvent event, String barcode) {
        if (!TextUtils.isEmpty(barcode)) {
            // A non-empty barcode replaces whatever was buffered, and the key event then serves
            // only to schedule the finish.
            mStringBufferResult = new StringBuffer(barcode);
        } else {
            checkLetterStatus(event);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                char aChar = getInputCode(event);
                // Keys with no mapping, such as Shift or Enter, return 0 and are not buffered.
                if (aChar != 0)
                    mStringBufferResult.append(aChar);
            }
        }

        // Both the down and up events of a key reach this point; removeCallbacks keeps at most one
        // finish pending, and a finish that runs after the buffer was cleared finds it empty and
        // notifies nobody.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            mHandler.post(mScanningFinishedRunnable);
        } else {
            mHandler.removeCallbacks(mScanningFinishedRunnable);
            mHandler.postDelayed(mScanningFinishedRunnable, MESSAGE_DELAY);
        }
    }

    private void checkLetterStatus(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT){
            // mCaps is true only between Shift down and Shift up, so only characters typed while
            // Shift is held become upper case.
            mCaps = event.getAction() == KeyEvent.ACTION_DOWN;
        }
    }

    private char getInputCode(KeyEvent event) {
        char aChar;
        int keyCode = event.getKeyCode();
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            // 26个字母
            aChar = (char) ((mCaps ? 'A' : 'a'));
            // Letter key codes are consecutive, so the offset from KEYCODE_A picks the letter:
            // KEYCODE_C lies 2 past KEYCODE_A and gives 'c', or 'C' with Shift held.
            aChar += (keyCode - KeyEvent.KEYCODE_A);
        } else if (keyCode >= KeyEvent.KEYCODE_0
                && keyCode <= KeyEvent.KEYCODE_9) {
            // 数字
            aChar = (char) (('0'));
            // Digit key codes are also consecutive, so KEYCODE_7 gives '7'; Shift has no effect on
            // digits.
            aChar += (keyCode - KeyEvent.KEYCODE_0);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_PERIOD:// 小数点
                    aChar = '.';
                    break;
                case KeyEvent.KEYCODE_SLASH:
                    aChar = '/';
                    break;
                case KeyEvent.KEYCODE_BACKSLASH:
                    // Shift changes only backslash and minus into their shifted symbols; period
                    // and slash ignore it.
                    aChar = mCaps ? '|' : '\\';
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    aChar = mCaps ? '_' : '-';
                    break;
                default:
                    aChar = 0;
            }
        }
        return aChar;
    }

    /**
     * 增加一个简单的扫描监听,有时可以不关心扫描枪扫描结果的键盘事件。
     */
    public static abstract class OnSimpleScanListener implements OnScanListener {

        @Override
        public abstract void onScanForBarCode(String barcode);

    }

    /**
     * 扫描成功监听<br>
     * .扫描枪扫描的结果抛出的事件监听. <br>
     * 说明: 扫描枪的输入就像键盘按键事件，窗口拦截接收到的按键事件，<br>
     * 由本类解析成条码字符串。<br>
     */

    public interface OnScanListener {
        public void onScanForBarCode(String code);
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.mOnScanListener = onScanListener;
    }

    private final Runnable mScanningFinishedRunnable = new Runnable() {

        @Override
        public void run() {
            final String stringBufferResult = mStringBufferResult.toString();
            performScanSuccess(stringBufferResult);
        }

    };
    public void onDestroy(){
        mHandler.removeCallbacks(mScanningFinishedRunnable);
        mOnScanListener = null;
    }

}
