/*
 * Stand-in for com.synerel.xmodem of the Uan weighing board driver (vendor code, not served by any
 * registry): sends a firmware file to the weighing board over the serial streams with XMODEM
 * (128-byte blocks; checksum when the receiver asks with NAK, CRC-16 when it asks with 'C').
 *
 * Reports to the handler given to send():
 *   what MSG_PROGRESS (300), arg1 = percent sent;
 *   what MSG_DONE (301), arg1 = 0 done, 1 failed, obj = a short text.
 */
package com.synerel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class xmodem {

    public static final int MSG_PROGRESS = 300;
    public static final int MSG_DONE = 301;

    private static final byte SOH = 0x01;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;
    private static final byte CRC_REQ = 'C';
    private static final byte PAD = 0x1A;

    private static final int BLOCK = 128;
    private static final int MAX_RETRY = 10;
    private static final long START_TIMEOUT_MS = 60000;
    private static final long ACK_TIMEOUT_MS = 10000;

    private final InputStream mIn;
    private final OutputStream mOut;

    public xmodem(InputStream in, OutputStream out) {
        mIn = in;
        mOut = out;
    }

    /**
     * Blocks until the whole file is sent or the transfer fails.
     */
    public boolean send(String path, Handler handler) {
        byte[] data;
        try {
            data = readFile(path);
        } catch (IOException e) {
            done(handler, false, "读取固件失败: " + e.getMessage());
            return false;
        }
        try {
            // the receiver starts the transfer
            int start = readByte(START_TIMEOUT_MS);
            while (start != NAK && start != CRC_REQ) {
                if (start < 0 || start == CAN) {
                    done(handler, false, "等待接收方超时");
                    return false;
                }
                start = readByte(START_TIMEOUT_MS);
            }
            boolean crc = start == CRC_REQ;

            int blocks = (data.length + BLOCK - 1) / BLOCK;
            int lastPercent = -1;
            for (int n = 0; n < blocks; n++) {
                byte[] packet = packet(data, n, crc);
                int retry = 0;
                while (true) {
                    mOut.write(packet);
                    mOut.flush();
                    int answer = readByte(ACK_TIMEOUT_MS);
                    if (answer == ACK) {
                        break;
                    }
                    if (answer == CAN || ++retry >= MAX_RETRY) {
                        mOut.write(new byte[]{CAN, CAN});
                        done(handler, false, "第" + (n + 1) + "块发送失败");
                        return false;
                    }
                }
                int percent = (n + 1) * 100 / blocks;
                if (percent != lastPercent && handler != null) {
                    lastPercent = percent;
                    handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, percent, 0));
                }
            }

            for (int retry = 0; ; retry++) {
                mOut.write(EOT);
                mOut.flush();
                if (readByte(ACK_TIMEOUT_MS) == ACK) {
                    break;
                }
                if (retry >= MAX_RETRY) {
                    done(handler, false, "结束传输失败");
                    return false;
                }
            }
        } catch (IOException e) {
            done(handler, false, "串口错误: " + e.getMessage());
            return false;
        }
        done(handler, true, "固件发送完成");
        return true;
    }

    private static byte[] packet(byte[] data, int n, boolean crc) {
        byte[] packet = new byte[3 + BLOCK + (crc ? 2 : 1)];
        packet[0] = SOH;
        packet[1] = (byte) (n + 1);
        packet[2] = (byte) (255 - ((n + 1) & 0xff));
        int off = n * BLOCK;
        for (int i = 0; i < BLOCK; i++) {
            packet[3 + i] = off + i < data.length ? data[off + i] : PAD;
        }
        if (crc) {
            int c = crc16(packet, 3, BLOCK);
            packet[3 + BLOCK] = (byte) (c >> 8);
            packet[4 + BLOCK] = (byte) c;
        } else {
            int sum = 0;
            for (int i = 0; i < BLOCK; i++) {
                sum += packet[3 + i] & 0xff;
            }
            packet[3 + BLOCK] = (byte) sum;
        }
        return packet;
    }

    /**
     * CRC-16/XMODEM (polynomial 0x1021, start 0).
     */
    private static int crc16(byte[] buf, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= (buf[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    /**
     * One byte from the receiver, or -1 after timeoutMs without one.
     */
    private int readByte(long timeoutMs) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            if (mIn.available() > 0) {
                return mIn.read();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return -1;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static void done(Handler handler, boolean ok, String text) {
        Log.d("xmodem", text);
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_DONE, ok ? 0 : 1, 0, text));
        }
    }
}
