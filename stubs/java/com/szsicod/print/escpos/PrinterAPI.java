/*
 * Stand-in for com.szsicod.print.escpos.PrinterAPI, the ESC/POS command class of the szsicod
 * printer SDK used by the Uan weighing terminals (vendor SDK, not served by any registry). Only the
 * members com.synerel.uan_printer calls. connect(USBAPI) opens the USB printer (see USBAPI); each
 * command is turned into its ESC/POS bytes and sent as a bulk transfer; disconnect closes the port.
 * Every command returns 0 on success and a negative value when it could not be sent, as the caller
 * expects.
 *
 * Commands as sent:
 *   initprinter ESC @ | printString text in the given charset, plus LF when it does not end with one
 *   printRasterBitmap GS v 0 (pixels darker than mid grey print; the caller has already scaled and
 *   dithered the bitmap) | cutPaper(m, n) GS V m n | setLineSpace ESC 3 n
 *   setCharSize(h, v) GS ! with h in the width bits and v in the height bits (0 = normal .. 7 = 8x)
 *   setLeftMargin GS L nL nH | setPrnAreaWidth GS W nL nH | setCharRightSpace ESC SP n
 *   setChineseLeftRightMargin FS S n1 n2 | setBarCodeHeight GS h n | setBarCodeWidth GS w n
 *   setBarCodeHRI GS H n | printBarCode GS k m (m 0..6: NUL-terminated, m 65..73: with count)
 *   getStatus DLE EOT 1 and DLE EOT 4; returns (paper sensor byte << 8) | printer byte, -1 if no
 *   answer came.
 * The label commands of the Uan board are vendor-private; the stand-in sends the nearest standard
 * ESC/POS commands instead:
 *   SetPaperType(0 receipt, 1 label) is kept here and decides what LabelLocate sends (GS FF, feed
 *   to the next label's print start, for label paper; nothing for receipt paper)
 *   LabelGoStep(n) ESC J n forward / ESC K n backward, in dots, in steps of at most 255
 *   SetLabelHead2SensorLen GS ( F a=1 (print start position), SetLabelRewindStep GS ( F a=2
 *   (cut/tear position), both in dots | SetLabelConstrastSpeed(speed << 8 | contrast)
 *   GS ( K fn 49 (density) and fn 50 (speed) | LabelSensorTest and TakeupSensorTest query DLE EOT
 *   4 and succeed when the printer answers.
 */
package com.szsicod.print.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.szsicod.print.io.USBAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class PrinterAPI {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte FS = 0x1C;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final byte LF = 0x0A;

    private static final int TIMEOUT = 3000;
    private static final int LABEL_PAPER = 1;

    private USBAPI mIo;
    private int mPaperType = 0;

    public PrinterAPI() {
    }

    /**
     * @return 0 when the port is open, otherwise the port's error code
     */
    public synchronized int connect(USBAPI io) {
        if (io == null) {
            return -1;
        }
        int res = io.openDevice();
        if (res == 0) {
            mIo = io;
        }
        return res;
    }

    public synchronized int disconnect() {
        if (mIo != null) {
            mIo.closeDevice();
            mIo = null;
        }
        return 0;
    }

    private synchronized int send(byte[] data) {
        if (mIo == null) {
            return -1;
        }
        return mIo.writeBuffer(data, 0, data.length, TIMEOUT) == data.length ? 0 : -2;
    }

    /**
     * Sends one command given as byte values (each taken modulo 256).
     */
    private int cmd(int... codes) {
        byte[] data = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            data[i] = (byte) codes[i];
        }
        return send(data);
    }

    public int initprinter() {
        return cmd(ESC, '@');
    }

    public int printString(String text, String charset) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(text)) {
            return cmd(LF);
        }
        String s = text.endsWith("\n") ? text : text + "\n";
        return send(s.getBytes(charset));
    }

    public int printRasterBitmap(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return -1;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int bytesPerRow = (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{GS, 'v', '0', 0,
                (byte) (bytesPerRow & 0xFF), (byte) ((bytesPerRow >> 8) & 0xFF),
                (byte) (h & 0xFF), (byte) ((h >> 8) & 0xFF)});
        byte[] raster = new byte[bytesPerRow * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) >= 128 && lum < 128) {
                    raster[y * bytesPerRow + x / 8] |= (0x80 >> (x % 8));
                }
            }
        }
        out.write(raster);
        out.write(LF);
        return send(out.toByteArray());
    }

    public int cutPaper(int m, int n) {
        return cmd(GS, 'V', m, n);
    }

    public int setLineSpace(int n) {
        return cmd(ESC, '3', n);
    }

    public int setCharSize(int hsize, int vsize) {
        int h = Math.max(0, Math.min(7, hsize));
        int v = Math.max(0, Math.min(7, vsize));
        return cmd(GS, '!', ((h << 4) | v));
    }

    public int setLeftMargin(int nL, int nH) {
        return cmd(GS, 'L', nL, nH);
    }

    public int setPrnAreaWidth(int nL, int nH) {
        return cmd(GS, 'W', nL, nH);
    }

    public int setCharRightSpace(int n) {
        return cmd(ESC, ' ', n);
    }

    public int setChineseLeftRightMargin(int left, int right) {
        return cmd(FS, 'S', left, right);
    }

    public int setBarCodeHeight(int n) {
        return cmd(GS, 'h', n);
    }

    public int setBarCodeWidth(int n) {
        return cmd(GS, 'w', n);
    }

    public int setBarCodeHRI(int n) {
        return cmd(GS, 'H', n);
    }

    public int printBarCode(int type, int count, String data) {
        if (data == null) {
            return -1;
        }
        byte[] d = data.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(GS);
        out.write('k');
        out.write(type);
        if (type >= 65) {
            int n = Math.max(0, Math.min(count, d.length));
            out.write(n);
            out.write(d, 0, n);
        } else {
            out.write(d, 0, d.length);
            out.write(0);
        }
        out.write(LF);
        return send(out.toByteArray());
    }

    /**
     * @return (DLE EOT 4 answer << 8) | DLE EOT 1 answer, or -1
     */
    public int getStatus() {
        int printer = query(1);
        int paper = query(4);
        if (printer < 0 || paper < 0) {
            return -1;
        }
        return (paper << 8) | printer;
    }

    private synchronized int query(int n) {
        if (cmd(DLE, EOT, n) != 0) {
            return -1;
        }
        byte[] answer = new byte[1];
        if (mIo.readBuffer(answer, 1, TIMEOUT) < 1) {
            return -1;
        }
        return answer[0] & 0xFF;
    }

    public int SetPaperType(int type) {
        mPaperType = type;
        return mIo == null ? -1 : 0;
    }

    public int LabelLocate() {
        if (mPaperType != LABEL_PAPER) {
            return mIo == null ? -1 : 0;
        }
        return cmd(GS, 0x0C);
    }

    public int LabelGoStep(int dots) {
        int op = dots >= 0 ? 'J' : 'K';
        int left = Math.abs(dots);
        if (left == 0) {
            return mIo == null ? -1 : 0;
        }
        while (left > 0) {
            int n = Math.min(255, left);
            int r = cmd(ESC, op, n);
            if (r != 0) {
                return r;
            }
            left -= n;
        }
        return 0;
    }

    public int SetLabelHead2SensorLen(int dots) {
        return setPosition(1, dots);
    }

    public int SetLabelRewindStep(int dots) {
        return setPosition(2, dots);
    }

    /**
     * GS ( F pL pH a m nL nH; m 0 forward, 1 backward
     */
    private int setPosition(int a, int dots) {
        int m = dots < 0 ? 1 : 0;
        int n = Math.abs(dots);
        return cmd(GS, '(', 'F', 4, 0, a, m, (n & 0xFF), ((n >> 8) & 0xFF));
    }

    public int SetLabelConstrastSpeed(int contrastSpeed) {
        int contrast = contrastSpeed & 0xFF;
        int speed = (contrastSpeed >> 8) & 0xFF;
        int r = cmd(GS, '(', 'K', 2, 0, 49, contrast);
        if (r != 0) {
            return r;
        }
        return cmd(GS, '(', 'K', 2, 0, 50, speed);
    }

    public int LabelSensorTest() {
        return query(4) < 0 ? -1 : 0;
    }

    public int TakeupSensorTest(int type) {
        return query(4) < 0 ? -1 : 0;
    }
}
