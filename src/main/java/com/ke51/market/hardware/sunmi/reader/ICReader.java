/*
 * Polls a Sunmi USB reader on one background thread and reports ISO 14443A card UIDs and block
 * data to one IReaderListener. reset() starts the loop, closeReader() stops it through the
 * interrupt and stop_scan flags, and pause()/keep() toggle mPause, which the loop checks about
 * every 300 ms. Each outer pass opens the reader, reads its model into type, then searches for up
 * to 10 seconds, calling ISO14443ACheckCard until it returns 0. mSession counts resets so a read
 * in its 3-second hold can tell that reset() happened meanwhile.
 */
package com.ke51.market.hardware.sunmi.reader;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.sunmi.reader.usbhid.SunmiReader;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ICReader {

    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Opened at the start of each pass and closed at each way out of it, so every pass reopens it.
     */
    public SunmiReader sunmireader;
    private boolean mPause = false;
    private boolean mRunning = false;

    public IReaderListener mListener;
    private Context mContext;
    private int mAddress;
    /**
     * When true, every 'F' digit is removed from reported block hex; the three-argument
     * constructor passes true.
     */
    private boolean mReplaceF;

    /**
     * Only stores settings; nothing is polled until reset() is called.
     */
    public ICReader(int address, boolean replaceF, IReaderListener listener, Context context) {
        scheduledThreadPool = Executors.newScheduledThreadPool(1);
        sunmireader = new SunmiReader();
        mAddress = address;
        mReplaceF = replaceF;
        mListener = listener;
        mContext = context;
    }

    public void pause() {
        mPause = true;
    }

    public void keep() {
        mPause = false;
    }

    public ICReader(int address, IReaderListener listener, Context context) {
        this(address, true, listener, context);
    }

    /**
     * Any previous loop is stopped first, so at most one polling thread runs per reader. The stop
     * flags that closeReader() set are then cleared, and a loop that has not ended yet goes on.
     */
    public void reset() {
        closeReader();
        interrupt = false;
        stop_scan = false;
        mSession++;
        // A loop still in its 3 s hold after a read is not interrupted by closeReader(): it goes
        // on polling instead of a second thread on the same reader.
        if (mLoopThread != null && mLoopThread.isAlive() && mLoopThread != Thread.currentThread()) {
            return;
        }
        mLoopThread = new Thread() {

            // Catches the interruption that closeReader() sends, so it only cuts one sleep short;
            // the loop ends when it next checks interrupt.
            private void sleep(int sleepTime) {
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            boolean first = false;

            @Override
            public void run() {
                while (!interrupt) {
                    try {
                        sleep(300);
                        mRunning = true;
                        // While paused the loop wakes about every 2.3 s (300 + 2000 ms) and
                        // neither opens the reader nor searches.
                        if (mPause) {
                            sleep(2000);
                            continue;
                        }

                        // Both flags are set at the start of a pass and cleared at each exit from
                        // it, so normally they are false here.
                        if (sunmireader == null || manual_scanf_card_thread_flag) {
                            continue;
                        }
                        if (manual_scanf_card_flag) {
                            continue;
                        }

                        manual_scanf_card_flag = true;
                        manual_scanf_card_thread_flag = true;
                        if (!sunmireader.isOpen()) {
                            ret = sunmireader.open(mContext);
                            // Only results below -1 count as no reader; -1 goes on to the model
                            // query.
                            if (ret < -1) {
                                mListener.onReadFailed("未检测到读卡器");
                                manual_scanf_card_flag = false;
                                manual_scanf_card_thread_flag = false;
                                continue;
                            }
                        }
                        ret = sunmireader.getReaderType(type);
                        if (ret < 0) {
                            mListener.onReadFailed("读卡器型号未知");
                            sunmireader.close();
                            manual_scanf_card_flag = false;
                            manual_scanf_card_thread_flag = false;
                            continue;
                        }
                        // The card-type tags start each pass at 0; CheckCardExist() returns 1 only
                        // when one of them is 1.
                        sle4442tag = 0;
                        sle4428tag = 0;
                        at24cxxtag = 0;
                        at88sc102tag = 0;
                        at88sc1604tag = 0;
                        at45dbtag = 0;
                        count = 0;
                        Long fistSearchCardTime = new Date().getTime();
                        Long currentTime = fistSearchCardTime;
                        // Integer division means the search lasts until 10 whole seconds have
                        // passed: 9999 ms gives 9 and keeps looping.
                        while ((currentTime - fistSearchCardTime) / 1000 < 10) {
                            if (stop_scan || mPause) {
                                break;
                            }
                            mRunning = true;
                            if (!first) {
                                sleep(200);
                            } else {
                                first = false;
                            }
                            // A closed reader is waited for 1 s at a time while count is 0, 1 or
                            // 2; the fourth time it is seen closed the pass ends.
                            if (!sunmireader.isOpen()) {
                                if (count < 3) {
                                    sleep(1000);
                                    count++;
                                } else {
                                    sunmireader.close();
                                    manual_scanf_card_flag = false;
                                    manual_scanf_card_thread_flag = false;
                                    break;
                                }
                                // With the flag cleared here, if the reader is open on the next
                                // step the check below closes it and ends the pass.
                                manual_scanf_card_flag = false;
                                manual_scanf_card_thread_flag = false;
                                continue;
                            }
                            count = 0;
                            if (manual_scanf_card_flag == false) {
                                sunmireader.close();
                                manual_scanf_card_flag = false;
                                manual_scanf_card_thread_flag = false;
                                break;
                            }

                            // 0 means this attempt is finished (data or a failure already
                            // reported); -1 means no card, and the search goes on.
                            ret = ISO14443ACheckCard(mAddress, mReplaceF);
                            if (ret == 0) {
                                sunmireader.close();
                                manual_scanf_card_flag = false;
                                manual_scanf_card_thread_flag = false;
                                break;
                            }
                            // A slot-check error (-1) and no tag set (0) both refresh currentTime
                            // and keep searching; only 1 ends the pass here.
                            ret = CheckCardExist();
                            if (ret == 0) {
                                currentTime = new Date().getTime();
                                continue;
                            }
                            if (ret != 1) {
                                currentTime = new Date().getTime();
                                continue;
                            }
                            sunmireader.close();
                            manual_scanf_card_flag = false;
                            manual_scanf_card_thread_flag = false;
                            break;
                        }
                        // Every way out of the search ends with the reader closed and both flags
                        // cleared before the next pass.
                        if (sunmireader != null) {
                            sunmireader.close();
                        }
                        manual_scanf_card_flag = false;
                        manual_scanf_card_thread_flag = false;
                        count++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        sleep(2000);
                        reset();
                        break;
                    }
                }
            }
        };
        mLoopThread.start();
    }

    /**
     * The loop reads these flags only between steps, and a 3 s hold uses SystemClock.sleep, which
     * interrupt() does not cut short. The executor gets 10 ms to finish before it is forced down.
     */
    public void closeReader() {
        interrupt = true;
        stop_scan = true;
        mRunning = false;
        if (mLoopThread != null) {
            mLoopThread.interrupt();
        }
        if (scheduledThreadPool != null) {
            scheduledThreadPool.shutdown();
            try {
                if (!scheduledThreadPool.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                    scheduledThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                scheduledThreadPool.shutdownNow(); // 异常时强制关闭
            }
        }
    }

    public int ISO14443ACheckCard(int address) {
        return ISO14443ACheckCard(address, true);
    }

    /**
     * Readers whose model string begins with "R321ST" get up to three tries with true as the first
     * argument; other models get one try with false.
     */
    public int ISO14443ACheckCard(int address, boolean mReplaceF) {
        byte[] atr = new byte[2];
        byte[] uid = new byte[10];
        if (type[0] == 'R' && type[1] == '3' && type[2] == '2' && type[3] == '1' && type[4] == 'S'
                && type[5] == 'T') {
            for (int i = 0; i < 3; i++) {
                ret = sunmireader.iso14443ACheckCard(true, uid, atr);
                if (ret >= 0) {
                    break;
                }
            }
        } else {
            ret = sunmireader.iso14443ACheckCard(false, uid, atr);
            // E.g. a return of 4 keeps uid[0..3], so the UID becomes 8 hex digits; the R321ST path
            // keeps all 10 bytes.
            if (ret > 0 && uid.length >= ret) {
                byte[] uid2 = new byte[ret];
                for (int i = 0; i < ret; i++) {
                    uid2[i] = uid[i];
                }
                uid = uid2;
            }
        }
        // At address 0 the UID is reported first, and removeTail0 trims the unused zero bytes of
        // the buffer.
        if (address == 0) {
            if (ret > 0) {
                String uid3 = BytesToHexString(uid, uid.length);
                if (!TextUtils.isEmpty(uid3)) {
                    // Captured before the callback, since a listener may call reset() and bump
                    // mSession during the hold.
                    int session = mSession;
                    mListener.onReadSuccess(removeTail0(uid3));
                    SystemClock.sleep(3000);
                    // reset() during the hold: this tap's block data is not for the new watchers
                    if (session != mSession) {
                        return 0;
                    }
                }

            }
        }
        // ret still holds the card check result, so at address 0 a found card also goes on to the
        // block read.
        if (ret > 0) {
            sunmireader.beepTime('d');
            // Only cards whose two atr bytes are 04 00 go on to authentication; any other card is
            // reported as not supported.
            if (atr[0] == 0x04 && atr[1] == 0x00) {
                byte[] iso14443_key = HexStringToBytes("FFFFFFFFFFFF");

                // The address is used as the block number for both authentication and the block
                // read.
                ret = sunmireader.iso14443AM1Auth((byte) 0, (byte) address, iso14443_key);
                if (ret < 0) {
                    mListener.onReadFailed("认证失败");
                    return 0;
                }
                byte[] sectorData = new byte[16];
                ret = sunmireader.iso14443AM1ReadBlock((byte) address, sectorData);
                if (ret < 0) {
                    mListener.onReadFailed("读卡失败");
                    return 0;
                }
                String data = BytesToHexString(sectorData, sectorData.length);
                // E.g. block hex "3132FFFF..." becomes "3132", but an F inside the data goes too:
                // "1F" becomes "1".
                if (!TextUtils.isEmpty(data) && mReplaceF) {
                    data = data.replace("F", "");
                }
                mListener.onReadSuccess(data);
                // Holds 3 s before the halt and the next poll; reset() during this wait is not
                // seen until it ends.
                SystemClock.sleep(3000);
                sunmireader.iso14443AHalt();
            } else {
                mListener.onReadFailed("该卡不支持");
                return 0;
            }
        } else {
            Log.i("IC ", "========开始寻找非接ISO14443A的卡========");
            mListener.onReadFailed("卡片未放好");
            return -1;
        }

        return 0;
    }

    /**
     * Strips trailing "00" bytes (the unused end of the 10-byte UID buffer), so "1234A00000"
     * becomes "1234A0"; a UID ending in a 00 byte loses that byte too.
     */
    private String removeTail0(String text) {
        if (!text.endsWith("00")) {
            return text;
        }
        return removeTail0(text.substring(0, text.length() - 2));
    }

    /**
     * Returns -1 and clears the tags on a slot-check error, 1 if any card-type tag is 1, otherwise
     * 0.
     */
    public int CheckCardExist() {
        ret = sunmireader.cardSlotCheck((byte) 0);
        if (ret < 0) {
            sle4442tag = 0;
            sle4428tag = 0;
            at24cxxtag = 0;
            at88sc102tag = 0;
            at88sc1604tag = 0;
            at45dbtag = 0;
            return -1;
        }
        if (sle4442tag == 1) {
            return 1;
        }
        if (sle4428tag == 1) {
            return 1;
        }
        if (at24cxxtag == 1) {
            return 1;
        }
        if (at88sc102tag == 1) {
            return 1;
        }
        if (at88sc1604tag == 1) {
            return 1;
        }
        if (at45dbtag == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * Bumped by each reset() and compared in ISO14443ACheckCard; volatile so the loop thread sees
     * another thread's increment.
     */
    private Thread mLoopThread;
    private volatile int mSession;
    /**
     * Set together at the start of a pass and cleared together at every exit, marking a pass in
     * progress.
     */
    private boolean manual_scanf_card_flag = false;
    private boolean manual_scanf_card_thread_flag = false;
    private int ret;
    private int count;
    private boolean stop_scan = false;
    private boolean interrupt = false;
    private byte sle4442tag, sle4428tag, at24cxxtag, at88sc102tag, at88sc1604tag, at45dbtag;
    /**
     * Filled by getReaderType; its first six bytes choose the R321ST path in ISO14443ACheckCard.
     */
    private byte[] type = new byte[50];

    /**
     * Two uppercase hex digits per byte, zero-padded: {0x0A, 0xFF} gives "0AFF"; only the first
     * len bytes are read.
     */
    private String BytesToHexString(byte[] bytes, int len) {
        StringBuffer sb = new StringBuffer(len);
        String tmp;
        for (int i = 0; i < len; i++) {
            tmp = Integer.toHexString(bytes[i] & 0xff);
            if (tmp.length() < 2) {
                sb.append(0);
            }
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Reads pairs of digits, so "ff01" gives {0xFF, 0x01}; an odd trailing digit is dropped
     * because the length is halved.
     */
    private byte[] HexStringToBytes(String hex) {
        hex = hex.toLowerCase();
        byte[] result = new byte[hex.length() / 2];
        int k = 0;
        for (int i = 0; i < result.length; i++) {
            byte high = (byte) (Character.digit(hex.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hex.charAt(k + 1), 16) & 0xff);
            result[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return result;
    }

    /**
     * Set true by the loop on every pass and search step, even while paused; only closeReader()
     * sets it false.
     */
    public boolean isRunning() {
        return mRunning;
    }
}
