/*
 * Stand-in for com.synerel.UARTDriver of the Uan weighing board driver (vendor code, not served by
 * any registry). The real class opens the serial port of the A&D weighing board; this one plays the
 * board itself, so Loadcell_uan reads and writes it as it would the port.
 *
 * Input: the load on the pan, in grams, from UARTDriver.setWeight(int) or, until that is called,
 * the System property "uan.weight" (default 0). It is read at every reply, so a run can change it
 * at any time.
 *
 * The board answers the frames of loadcellcmdstr (STX, two-digit id, ESC + parameter..., ETX) with
 * frames in the same shape, which Loadcell_uan.Parse_Resp_Packet reads:
 *  - 13 (request weight output): from then on, every 200 ms, "13" ESC status ESC net ESC tare
 *    ESC price ESC total ETX, status being the decimal digits parameters-invalid, power-on-zero
 *    failed, unstable, over range, under 20 d (e.g. 100 = in motion). "13" ESC mode sets the
 *    expanded mode. 6868 stops the output.
 *  - 10 (request weight): one "02" ESC status(0 stable, 1 not) ESC net ESC tare ESC price ESC total.
 *  - 08 (status): "09" ESC 32 (over range) / 30 (under 20 d) / 0.
 *  - 11 zero: the current load becomes zero and the tare is cleared. 12 tare: the current gross
 *    becomes the tare (an empty pan clears it). 03 tare, price: a typed tare and the unit price
 *    (cents per kg; total = price * net / 1000). Each is acknowledged with id ESC 0 (1 = refused,
 *    when over range).
 *  - The reading is unstable for 500 ms after the load changes; net and tare are rounded to the
 *    increment of the range (loadcellcmdstr ranges, set by command 81); in mode 0 on ranges 5 and 6
 *    they are sent in tenths, as Loadcell_uan expects.
 *  - 92 restart: output stops, zero and tare are cleared, no answer.
 *  - 91 firmware download: acknowledged, then, once the port is opened again at 115200, the board
 *    is an XMODEM receiver (checksum mode: NAK every second until the first block, ACK/NAK per
 *    block, ACK to EOT) and then restarts.
 *  - Calibration, creep, temperature compensation, seal, accelerometer, firmware version, serial
 *    number, CPU temperature and cash drawer commands are answered from the board's own state.
 */
package com.synerel;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class UARTDriver {

    private static volatile Integer sWeight;

    /**
     * Puts a load of the given grams on the pan (overrides the "uan.weight" property).
     */
    public static void setWeight(int grams) {
        sWeight = grams;
    }

    static int currentLoad() {
        Integer w = sWeight;
        return w != null ? w : Integer.getInteger("uan.weight", 0);
    }

    private static final long OUTPUT_PERIOD_MS = 200;
    private static final long SETTLE_MS = 500;
    private static final long NAK_PERIOD_MS = 1000;
    private static final int ZERO_COUNTS = 80000;
    private static final int COUNTS_PER_100G = 327;

    private static final byte SOH = 0x01;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte CAN = 0x18;

    public InputStream mInputStream;
    public OutputStream mOutputStream;

    private final Context mContext;
    private boolean mOpen;
    private int mBaudrate;

    private final ArrayDeque<Byte> mTx = new ArrayDeque<>();
    private final ByteArrayOutputStream mRx = new ByteArrayOutputStream();
    private boolean mInFrame;

    /* board state */
    private int mZeroOffset;
    private int mTare;
    private int mPrice;
    private int mMode;
    private int mRange;
    private int mFilter;
    private int mPrecision;
    private int mCalMode;
    private int mSeal;
    private int mCreepMode = 1;
    private final int[] mCreepPara = new int[10];
    private int mTcMode;
    private final int[] mTcPara = new int[9];
    private final int[] mAcceleCal = {0, 0, 1000};
    private int mFwVersion = 110;
    private String mSn = "";
    private boolean mOutput;
    private long mNextOutputAt;
    private int mLastLoad = Integer.MIN_VALUE;
    private long mLastChangeAt;

    /* firmware download (XMODEM receiver) */
    private boolean mDownload;
    private int mExpectBlock;
    private long mNextNakAt;
    private final ByteArrayOutputStream mBlock = new ByteArrayOutputStream();

    public UARTDriver(Context context) {
        mContext = context;
        mInputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                int n = read(b, 0, 1);
                return n < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) {
                    return 0;
                }
                while (true) {
                    byte[] tmp = new byte[len];
                    int n = ReadData(tmp, len);
                    if (n < 0) {
                        return -1;
                    }
                    if (n > 0) {
                        System.arraycopy(tmp, 0, b, off, n);
                        return n;
                    }
                }
            }

            @Override
            public int available() {
                synchronized (UARTDriver.this) {
                    pump(System.currentTimeMillis());
                    return mTx.size();
                }
            }
        };
        mOutputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                byte[] tmp = new byte[len];
                System.arraycopy(b, off, tmp, 0, len);
                if (WriteData(tmp, len) < 0) {
                    throw new IOException("port closed");
                }
            }
        };
    }

    public synchronized boolean UartInit(int baudrate) {
        mBaudrate = baudrate;
        mOpen = true;
        mRx.reset();
        mInFrame = false;
        if (mDownload) {
            mNextNakAt = 0;
        }
        notifyAll();
        return true;
    }

    public synchronized void CloseDevice() {
        mOpen = false;
        mTx.clear();
        notifyAll();
    }

    /**
     * Waits up to 50 ms for data; returns the bytes read, 0 when none came, -1 when closed.
     */
    public synchronized int ReadData(byte[] buffer, int len) {
        long deadline = System.currentTimeMillis() + 50;
        while (true) {
            if (!mOpen) {
                return -1;
            }
            long now = System.currentTimeMillis();
            pump(now);
            if (!mTx.isEmpty() || now >= deadline) {
                break;
            }
            try {
                wait(Math.max(1, Math.min(deadline, nextEventAt(now)) - now));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        int n = 0;
        while (n < len && n < buffer.length && !mTx.isEmpty()) {
            buffer[n++] = mTx.poll();
        }
        return n;
    }

    public synchronized int WriteData(byte[] buffer, int len) {
        if (!mOpen) {
            return -1;
        }
        long now = System.currentTimeMillis();
        pump(now);
        for (int i = 0; i < len && i < buffer.length; i++) {
            if (mDownload) {
                onDownloadByte(buffer[i]);
            } else {
                onCommandByte(buffer[i], now);
            }
        }
        notifyAll();
        return Math.min(len, buffer.length);
    }

    private long nextEventAt(long now) {
        long next = Long.MAX_VALUE;
        if (mOutput) {
            next = mNextOutputAt;
        }
        if (mDownload && mExpectBlock == 1 && mBaudrate == 115200) {
            next = Math.min(next, mNextNakAt);
        }
        return next == Long.MAX_VALUE ? now + 50 : next;
    }

    /**
     * Brings the board up to the time now: follows the load, sends the weight output that is due
     * and the receiver's NAKs while waiting for firmware.
     */
    private void pump(long now) {
        int load = currentLoad();
        if (load != mLastLoad) {
            mLastLoad = load;
            mLastChangeAt = now;
        }
        if (mOutput && now >= mNextOutputAt) {
            send(weightFrame(13, now));
            mNextOutputAt = now + OUTPUT_PERIOD_MS;
        }
        if (mDownload && mExpectBlock == 1 && mBlock.size() == 0 && mBaudrate == 115200
                && now >= mNextNakAt) {
            mTx.add(NAK);
            mNextNakAt = now + NAK_PERIOD_MS;
        }
    }

    /* ---------------------------------------------------------------- weighing */

    private int[] increments() {
        int[] inc = new int[2];
        new loadcellcmdstr().Get_weightincrement(mRange, inc);
        return inc;
    }

    private static int roundTo(int value, int d) {
        if (d <= 1) {
            return value;
        }
        int sign = value < 0 ? -1 : 1;
        return sign * ((Math.abs(value) + d / 2) / d * d);
    }

    private int gross() {
        return mLastLoad - mZeroOffset;
    }

    private int net() {
        int[] inc = increments();
        int capLow = loadcellcmdstr.RANGE_CAPACITY[loadcellcmdstr.rangeIndex(mRange)][0];
        int net = gross() - mTare;
        return roundTo(net, Math.abs(net) <= capLow ? inc[0] : inc[1]);
    }

    private boolean overRange() {
        int[] inc = increments();
        return gross() > new loadcellcmdstr().Get_weightmaxrange(mRange) + 9 * inc[1];
    }

    private boolean under20d() {
        return net() < 20 * increments()[0];
    }

    private boolean stable(long now) {
        return now - mLastChangeAt >= SETTLE_MS;
    }

    /**
     * Weights go out in tenths in mode 0 on the ranges Loadcell_uan multiplies by 10.
     */
    private int toBoard(int grams) {
        return mMode == 0 && mRange >= 5 ? roundTo(grams, 10) / 10 : grams;
    }

    private int fromBoard(int value) {
        return mMode == 0 && mRange >= 5 ? value * 10 : value;
    }

    private byte[] weightFrame(int id, long now) {
        int net = net();
        int tare = roundTo(mTare, increments()[0]);
        int total = (int) ((long) mPrice * Math.max(net, 0) / 1000);
        int status;
        if (id == 13) {
            status = (stable(now) ? 0 : 100) + (overRange() ? 10 : 0) + (under20d() ? 1 : 0);
        } else {
            id = 2;
            status = stable(now) ? 0 : 1;
        }
        return reply(id, status, toBoard(net), toBoard(tare), mPrice, total);
    }

    /* ---------------------------------------------------------------- commands */

    private void onCommandByte(byte b, long now) {
        if (b == loadcellcmdstr.STX) {
            mRx.reset();
            mInFrame = true;
        } else if (b == loadcellcmdstr.ETX) {
            if (mInFrame) {
                handleCommand(mRx.toByteArray(), now);
            }
            mRx.reset();
            mInFrame = false;
        } else if (mInFrame) {
            mRx.write(b);
            if (mRx.size() > 256) {
                mRx.reset();
                mInFrame = false;
            }
        }
    }

    private void handleCommand(byte[] body, long now) {
        List<String> fields = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= body.length; i++) {
            if (i == body.length || body[i] == loadcellcmdstr.ESC) {
                fields.add(new String(body, start, i - start));
                start = i + 1;
            }
        }
        int id;
        try {
            id = Integer.parseInt(fields.get(0).trim());
        } catch (NumberFormatException e) {
            return;
        }
        int[] p = new int[fields.size() - 1];
        for (int i = 1; i < fields.size(); i++) {
            try {
                p[i - 1] = Integer.parseInt(fields.get(i).trim());
            } catch (NumberFormatException e) {
                p[i - 1] = 0;
            }
        }

        switch (id) {
            case loadcellcmdstr.REQUESTWEIGHTTARECMD:
                if (p.length > 0) {
                    mMode = p[0];
                }
                mOutput = true;
                mNextOutputAt = now;
                pump(now);
                break;
            case loadcellcmdstr.STOPWEIGHTSENDCMD:
                mOutput = false;
                break;
            case loadcellcmdstr.REQUESTWEIGHTCMD:
                send(weightFrame(2, now));
                break;
            case loadcellcmdstr.REQUESTSTATUSCMD:
                send(reply(9, overRange() ? 32 : under20d() ? 30 : 0));
                break;
            case loadcellcmdstr.ZEROCMD:
                if (overRange()) {
                    send(reply(id, 1));
                } else {
                    mZeroOffset = mLastLoad;
                    mTare = 0;
                    send(reply(id, 0));
                }
                break;
            case loadcellcmdstr.TARECMD:
                if (overRange()) {
                    send(reply(id, 1));
                } else {
                    mTare = Math.max(gross(), 0);
                    send(reply(id, 0));
                }
                break;
            case loadcellcmdstr.SETPRICETARECMD:
                if (p.length > 0) {
                    mTare = Math.max(fromBoard(p[0]), 0);
                }
                if (p.length > 1) {
                    mPrice = p[1];
                }
                send(reply(id, 0));
                break;
            case loadcellcmdstr.CREEPSWCMD:
                mCreepMode = p.length > 0 ? p[0] : 0;
                send(reply(id, 0));
                break;
            case loadcellcmdstr.CREEPPARACMD:
                if (p.length > 1 && p[0] >= 0 && p[0] < mCreepPara.length) {
                    mCreepPara[p[0]] = p[1];
                    send(reply(id, 0));
                } else {
                    send(reply(id, 1));
                }
                break;
            case loadcellcmdstr.CALSWITCHCMD:
                send(reply(id, mCalMode));
                break;
            case loadcellcmdstr.ENTERCALCMD:
                mCalMode = 1;
                send(reply(id, 0));
                break;
            case loadcellcmdstr.SETCALPARACMD:
                if (mCalMode != 1) {
                    send(reply(id, 1));
                    break;
                }
                // field 1: range digit then filter digit, field 2: two precision digits
                String rf = fields.size() > 1 ? fields.get(1) : "";
                if (rf.length() > 0) {
                    mRange = loadcellcmdstr.rangeIndex(rf.charAt(0) - '0');
                }
                if (rf.length() > 1) {
                    mFilter = rf.charAt(1) - '0';
                }
                if (p.length > 1) {
                    mPrecision = p[1];
                }
                send(reply(id, 0));
                break;
            case loadcellcmdstr.READZEROCMD:
            case loadcellcmdstr.READSPANCMD:
                send(reply(id, mCalMode == 1 ? 0 : 1,
                        ZERO_COUNTS + (int) ((long) mLastLoad * COUNTS_PER_100G / 100)));
                break;
            case loadcellcmdstr.SAVEPARACMD:
                if (mCalMode == 1) {
                    mCalMode = 0;
                    mSeal++;
                    send(reply(id, 0));
                } else {
                    send(reply(id, 1));
                }
                break;
            case loadcellcmdstr.ABORTCALCMD:
                mCalMode = 0;
                send(reply(id, 0));
                break;
            case loadcellcmdstr.GETCALPARACMD: {
                int idx = loadcellcmdstr.rangeIndex(mRange);
                int[] inc = increments();
                send(reply(id, 0, mFilter, 0, loadcellcmdstr.RANGE_CAPACITY[idx][0],
                        loadcellcmdstr.RANGE_CAPACITY[idx][1], inc[0], inc[1]));
                break;
            }
            case loadcellcmdstr.OPENCASHDRAWCMD:
                send(reply(id, 0));
                break;
            case loadcellcmdstr.FIRMWAREOPCMD:
                send(reply(id, 0));
                mOutput = false;
                mDownload = true;
                mExpectBlock = 1;
                mBlock.reset();
                mNextNakAt = 0;
                break;
            case loadcellcmdstr.RESTARTCMD:
                restart();
                break;
            case loadcellcmdstr.CPUTEMPCMD:
                send(reply(id, 0, Integer.getInteger("uan.temp", 35)));
                break;
            case loadcellcmdstr.TCSWITCHCMD:
                mTcMode = p.length > 0 ? p[0] : 0;
                send(reply(id, 0));
                break;
            case loadcellcmdstr.TCPARAWRCMD:
                for (int i = 0; i < p.length && i < mTcPara.length; i++) {
                    mTcPara[i] = p[i];
                }
                send(reply(id, 0));
                break;
            case loadcellcmdstr.TCPARARD: {
                int[] r = new int[mTcPara.length + 1];
                r[0] = mTcMode;
                System.arraycopy(mTcPara, 0, r, 1, mTcPara.length);
                send(reply(id, r));
                break;
            }
            case loadcellcmdstr.SEALPARARDCMD:
                send(reply(id, mSeal));
                break;
            case loadcellcmdstr.SEALPARACLRCMD:
                mSeal = 0;
                send(reply(id, 0));
                break;
            case loadcellcmdstr.ACCELPARARDCMD:
                send(reply(id, 0, 0, 0, 1000));
                break;
            case loadcellcmdstr.ACCELCALRDCMD:
                send(reply(id, 0, mAcceleCal[0], mAcceleCal[1], mAcceleCal[2]));
                break;
            case loadcellcmdstr.FWVERRD:
                send(reply(id, 0, mFwVersion));
                break;
            case loadcellcmdstr.WRITESNCMD:
                mSn = fields.size() > 1 ? fields.get(1) : "";
                send(reply(id, 0));
                break;
            case loadcellcmdstr.READSNCMD:
                send(frame(id, "0", mSn));
                break;
            default:
                // unknown command: the board stays silent
                break;
        }
    }

    private void restart() {
        mOutput = false;
        mZeroOffset = 0;
        mTare = 0;
        mCalMode = 0;
    }

    /* ---------------------------------------------------------------- firmware download */

    private void onDownloadByte(byte b) {
        if (mBaudrate != 115200) {
            // the board's UART runs at 115200 now, bytes at another speed are noise
            return;
        }
        if (mBlock.size() == 0) {
            if (b == EOT) {
                mTx.add(ACK);
                mDownload = false;
                mFwVersion++;
                restart();
                return;
            }
            if (b == CAN) {
                mDownload = false;
                restart();
                return;
            }
            if (b != SOH) {
                return;
            }
        }
        mBlock.write(b);
        if (mBlock.size() == 132) {
            byte[] blk = mBlock.toByteArray();
            mBlock.reset();
            int num = blk[1] & 0xff;
            int inv = blk[2] & 0xff;
            int sum = 0;
            for (int i = 3; i < 131; i++) {
                sum += blk[i] & 0xff;
            }
            boolean ok = num + inv == 255 && (sum & 0xff) == (blk[131] & 0xff);
            if (ok && num == (mExpectBlock & 0xff)) {
                mExpectBlock++;
                mTx.add(ACK);
            } else if (ok && num == ((mExpectBlock - 1) & 0xff)) {
                // repeated block, already stored
                mTx.add(ACK);
            } else {
                mTx.add(NAK);
            }
        }
    }

    /* ---------------------------------------------------------------- frames */

    private void send(byte[] frame) {
        for (byte b : frame) {
            mTx.add(b);
        }
    }

    private static byte[] reply(int id, int... paras) {
        String[] s = new String[paras.length];
        for (int i = 0; i < paras.length; i++) {
            s[i] = String.valueOf(paras[i]);
        }
        return frame(id, s);
    }

    private static byte[] frame(int id, String... paras) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(loadcellcmdstr.STX);
        byte[] idBytes = String.format("%02d", id).getBytes();
        out.write(idBytes, 0, idBytes.length);
        for (String p : paras) {
            out.write(loadcellcmdstr.ESC);
            byte[] b = p.getBytes();
            out.write(b, 0, b.length);
        }
        out.write(loadcellcmdstr.ETX);
        return out.toByteArray();
    }
}
