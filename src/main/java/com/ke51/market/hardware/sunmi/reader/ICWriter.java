/*
 * Writes one hex string into a block of an ISO 14443A card through a static SunmiReader shared by
 * every ICWriter. The constructor does all the work: it waits while auto_scanf_card_thread_flag is
 * set, returns with no callback if a previous write still holds the static flags, and otherwise
 * starts a thread. That thread opens the reader, polls for a card for up to 10 seconds and calls
 * ISO14443ACheckCard. Results reach the caller only through IWriterListener on that thread, and
 * the static flags are cleared at each exit so the next write can start.
 */
package com.ke51.market.hardware.sunmi.reader;

import android.os.SystemClock;

import com.ke51.market.App;
import com.sunmi.reader.usbhid.SunmiReader;

import java.util.Date;

public class ICWriter {


    private int ret;
    /**
     * Static, so all writers use one reader object; ICReader creates its own separate SunmiReader.
     */
    public static SunmiReader sunmireader = new SunmiReader();
    private byte sle4442tag, sle4428tag, at24cxxtag, at88sc102tag, at88sc1604tag, at45dbtag;
    private byte[] type = new byte[50];
    private int count;
    public IWriterListener listener;

    /**
     * Static, so they gate writes across all instances: a new write is refused while another one's
     * thread still runs.
     */
    private static boolean manual_scanf_card_flag = false;
    private static boolean auto_scanf_card_thread_flag = false;
    private static boolean manual_scanf_card_thread_flag = false;

    /**
     * Returns as soon as the thread starts; a refused call returns with no callback at all.
     */
    public ICWriter(final int address, final String text, final IWriterListener listener) {
        this.listener = listener;
        // 等待其他读卡操作完成
        while (auto_scanf_card_thread_flag) { // true: 试卡线程正在执行
            SystemClock.sleep(10);
        }

        if (manual_scanf_card_thread_flag) {
            return; // 上一次操作还未处理完
        }

        if (manual_scanf_card_flag) {
            return;
        }
        manual_scanf_card_flag = true;
        manual_scanf_card_thread_flag = true;
        Thread mLoopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!sunmireader.isOpen()) {
                        ret = sunmireader.open(App.getAppContext());
                        // Only results below -1 count as no reader; -1 goes on to the model query.
                        if (ret < -1) {
                            listener.onWriteFailed("未检测到读卡器");
                            manual_scanf_card_flag = false;
                            manual_scanf_card_thread_flag = false;
                            return;
                        }
                    }
                    ret = sunmireader.getReaderType(type);
                    if (ret < 0) {
                        listener.onWriteFailed("读卡器型号未知");
                        sunmireader.close();
                        auto_scanf_card_thread_flag = false;
                        manual_scanf_card_flag = false;
                        manual_scanf_card_thread_flag = false;
                        return;
                    }
                    sle4442tag = 0;
                    sle4428tag = 0;
                    at24cxxtag = 0;
                    at88sc102tag = 0;
                    at88sc1604tag = 0;
                    at45dbtag = 0;
                    count = 0;
                    Long fistSearchCardTime = new Date().getTime();
                    Long currentTime = fistSearchCardTime;
                    // Polls for up to 10 seconds, about every 200 ms like ICReader, so a missing
                    // card produces a "卡片未放好" failure per poll.
                    while ((currentTime - fistSearchCardTime) / 1000 < 10) {
                        SystemClock.sleep(200);
                        // A closed reader is retried three times, 50 ms more between tries, and
                        // then the write ends with no callback.
                        if (!sunmireader.isOpen()) {
                            if (count < 3) {
                                SystemClock.sleep(50);
                                count++;
                            } else {
                                sunmireader.close();
                                manual_scanf_card_flag = false;
                                manual_scanf_card_thread_flag = false;
                                return;
                            }
                            continue;
                        }
                        count = 0;
                        // Ends the write if the shared flag has been cleared, since the flags mark
                        // a write in progress.
                        if (manual_scanf_card_flag == false) {
                            sunmireader.close();
                            manual_scanf_card_flag = false;
                            manual_scanf_card_thread_flag = false;
                            return;
                        }
                        // 0 ends the write after success or a reported failure; -1 means no card
                        // yet, and polling goes on.
                        ret = ISO14443ACheckCard(address, text);
                        if (ret == 0) {
                            sunmireader.close();
                            manual_scanf_card_flag = false;
                            manual_scanf_card_thread_flag = false;
                            return;
                        }
                        // A slot-check error (-1) and no tag set (0) both keep polling; only 1
                        // ends the write.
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
                        return;
                    }

                    // Reached after 10 s with no card; the last callback the listener got was the
                    // no-card failure.
                    sunmireader.close();
                    manual_scanf_card_flag = false;
                    manual_scanf_card_thread_flag = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // The reader is closed and the flags cleared, so the next write can run.
                    sunmireader.close();
                    manual_scanf_card_flag = false;
                    manual_scanf_card_thread_flag = false;
                    listener.onWriteFailed(e.getMessage());
                }

            }
        });
        mLoopThread.start();
    }

    /**
     * Same card check as ICReader, but writes the block: readers whose model begins with "R321ST"
     * get up to three tries, others one.
     */
    public int ISO14443ACheckCard(int address, String text) {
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
        }
        if (ret > 0) {
            sunmireader.beepTime('d');
            // Only cards whose two atr bytes are 04 00 are written; any other card is reported as
            // not supported.
            if (atr[0] == 0x04 && atr[1] == 0x00) {
                byte[] iso14443_key = HexStringtoBytes("FFFFFFFFFFFF");

                ret = sunmireader.iso14443AM1Auth((byte) 0, (byte) address, iso14443_key);
                if (ret < 0) {
                    listener.onWriteFailed("认证失败");
                    return 0;
                }
                // Two hex digits per byte, so 32 digits give 16 bytes; the result is passed on at
                // whatever length text gives.
                byte[] sectorData = HexStringtoBytes(text);
                ret = sunmireader.iso14443AM1WriteBlock((byte) address, sectorData);
                if (ret < 0) {
                    listener.onWriteFailed("写卡失败");
                    return 0;
                }
                // Success is reported before the halt, on the write thread.
                listener.onWriteSuccess("写卡成功");
                sunmireader.iso14443AHalt();
            } else {
                listener.onWriteFailed("该卡不支持");
                return 0;
            }
        } else {
            listener.onWriteFailed("卡片未放好");
            return -1;
        }

        return 0;
    }

    /**
     * Returns -1 and clears the tags on a slot-check error, 1 if any card-type tag is 1, otherwise
     * 0; each write starts with all tags at 0.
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
     * Static, so it needs no writer: "FFFFFFFFFFFF" gives six 0xFF bytes, and an odd trailing
     * digit is dropped.
     */
    public static final byte[] HexStringtoBytes(String hex) {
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
     * Both methods are called on the write thread, not the thread that built the ICWriter.
     */
    public interface IWriterListener {
        void onWriteSuccess(String message);

        void onWriteFailed(String message);
    }
}
