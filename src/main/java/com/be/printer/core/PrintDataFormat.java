/*
 * Turns the command list built by PrintData into printer bytes for 58 mm or 80 mm paper. One
 * shared instance walks the list in order and dispatches on each entry's tag to a fresh
 * PrinterWriter, laying out multi-column rows through FormatUtil weights. Bitmap entries are
 * resolved through an optional QREncoder and held in a small shared cache, which is why the public
 * conversions are synchronized. Every conversion ends with a partial feed and cut, and any
 * IOException yields null instead of bytes.
 */
package com.be.printer.core;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.be.printer.utils.FormatUtil;
import com.be.printer.utils.PrinterWriter;
import com.be.printer.utils.PrinterWriter58mm;
import com.be.printer.utils.PrinterWriter80mm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 格式化打印数据，并将其转换为字节流
 */
public class PrintDataFormat {

    /**
     * Single instance, so its QREncoder and bitmap cache are shared by every caller.
     */
    private static final PrintDataFormat instance = new PrintDataFormat();

    public static PrintDataFormat get() {
        return instance;
    }

    private PrintDataFormat() {}

    /**
     * 58mm打印格式化为字节流
     */
    public synchronized byte[] getData58(List<String[]> data) {
        try {
            // Builds with 40 characters per line and the 58 mm writer; an IOException is printed
            // and turned into null, the same result a null list gives.
            return getBytes(data, 40, new PrinterWriter58mm());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 80mm打印格式化为字节流
     */
    public synchronized byte[] getData80(List<String[]> data) {
        try {
            return getBytes(data, 50, new PrinterWriter80mm());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empty arrays and unrecognised tags are skipped; array lengths are not checked, so each tag
     * relies on the entry holding its full argument count as PrintData stores it.
     */
    private byte[] getBytes(List<String[]> printData, int charPerLine, PrinterWriter pw) throws IOException {
        if (printData == null)
            return null;

        for (String[] element : printData) {
            if (element.length > 0) {
                String opt = element[0];
                switch (opt) {
                    case PrintData.TAG_2STR:
                        // Two-column rows use whatever size the writer currently has, not a size
                        // stored in the entry.
                        print2Element(pw, element[1], element[2], pw.getFontSize());
                        break;
                    case PrintData.TAG_3STR:
                        print3Element(pw, element[1], element[2], element[3]);
                        break;
                    case PrintData.TAG_4STR:
                        print4Element(pw, element[1], element[2], element[3], element[4]);
                        break;
                    case PrintData.TAG_5STR:
                        print5Str(pw, element[1], element[2], element[3], element[4], element[5]);
                        break;
                    case PrintData.TAG_TITLE:
                        // Title sizes map as large to 1, small to 0 and anything else to 8; an
                        // entry without a size element is printed at 1.
                        if (element.length > 2) {
                            int fontType = 0;
                            String size = element[2];
                            if (size.equals("大号")) {
                                fontType = 1;
                            } else if (!size.equals("小号")) {
                                fontType = 8;
                            }
                            printTitle(charPerLine, pw, element[1], fontType);
                        } else {
                            printTitle(charPerLine, pw, element[1], 1);
                        }
                        break;
                    case PrintData.TAG_NORMAL:
                        pw.print(element[1]);
                        String newLine = element[2];
                        // PrintData stores the newline flag as "true" or "false", so only an exact
                        // "true" feeds a line.
                        if (newLine.equals("true")) {
                            pw.printLineFeed();
                        }
                        break;
                    case PrintData.TAG_BITMAP_BY_STRING:
                        pw.setAlignCenter();
                        String url = element[1];
                        // The encoded content string is the cache key. A miss asks the QREncoder
                        // to build the bitmap, and only non-null results are cached, so a failed
                        // build is tried again on the next job.
                        Bitmap b = bitmaps.get(url);
                        if (b == null) {
                            if (mQrEncoder != null) {
                                b = mQrEncoder.url2Bitmap(url);
                                if (b != null)
                                    bitmaps.put(url, b);
                            }
                        }
                        // Without a bitmap nothing is printed, caption included; alignment stays
                        // centered after this entry until a later align or title entry resets it.
                        if (b != null) {
                            pw.printBitmap(b);
                            if (!TextUtils.isEmpty(element[2])) {
                                pw.print(element[2]);
                                pw.printLineFeed();
                            }
                        }
                        break;
                    case PrintData.TAG_BITMAP_BY_URL:
                        pw.setAlignCenter();
                        String surl = element[1];
                        Bitmap b2 = bitmaps.get(surl);
                        if (b2 == null) {
                            if (mQrEncoder != null) {
                                // Downloads run inside the synchronized conversion, so a slow
                                // fetch holds up every other conversion on this instance.
                                b2 = mQrEncoder.downloadBitmap(surl);
                                if (b2 != null)
                                    bitmaps.put(surl, b2);
                            }
                        }
                        if (b2 != null)
                            pw.printBitmap(b2);
                        // Unlike the string-bitmap case, alignment is set back to left after the
                        // image.
                        pw.setAlignLeft();
                        break;
                    case PrintData.TAG_SETSIZE:
                        String sizeName = element[1];
                        int size;
                        if (sizeName.equals("大号")) {
                            size = 1;
                        } else if (sizeName.equals("小号")) {
                            size = 0;
                        } else {
                            size = 8;
                        }
                        // Uses the same name-to-number mapping as titles: a TAG_SETSIZE entry with
                        // the medium name, for example, becomes writer size 8.
                        pw.setFontSize(size);
                        break;
                    case PrintData.TAG_PALY_BUZZ:
                        String times = element[1];
                        // An empty count falls back to the writer's no-argument buzzer; otherwise
                        // the count text is passed on unparsed.
                        if (TextUtils.isEmpty(times))
                            pw.playBuzzer();
                        else
                            pw.playBuzzer(times);
                        break;
                    case PrintData.TAG_STAR:
                        pw.printAstLine();
                        break;
                    case PrintData.TAG_LINE:
                        // The rule is drawn at size 0 and the previous size is restored before the
                        // line feed, so the text that follows keeps its size.
                        int oldsize = pw.getFontSize();
                        pw.setFontSize(0);
                        pw.printLine();
                        pw.setFontSize(oldsize);
                        pw.printLineFeed();
                        break;
                    case PrintData.TAG_PAPERCUT:
                        pw.feedPaperCut();
                        break;
                    case PrintData.TAG_FEED_PAPERCUT:
                        pw.feedPaperCutPartial();
                        break;
                    case PrintData.TAG_ALIGN:
                        String align = element[1];
                        if (!TextUtils.isEmpty(align)) {
                            // Only "0", "1" and "2" change alignment; any other value leaves it
                            // unchanged.
                            if (align.equals("0")) {
                                pw.setAlignLeft();
                            } else if (align.equals("1")) {
                                pw.setAlignCenter();
                            } else if (align.equals("2")) {
                                pw.setAlignRight();
                            }
                        }
                        break;
                }
            }
        }
        // Every job ends with a partial feed and cut, in addition to any cut entries in the list.
        pw.feedPaperCutPartial();
        return pw.getData();
    }

    /**
     * Emphasis is switched off after the text, then size 0 and left alignment are set, so whatever
     * follows a title starts small and left-aligned regardless of earlier size entries.
     */
    private void printTitle(int charPerLine, PrinterWriter pw, String data, int fontType) throws IOException {
        pw.setEmphasizedOn();
        pw.setFontSize(fontType);
        pw.printTitle(data, fontType);
        pw.setEmphasizedOff();
        pw.printLineFeed();
        pw.printLineFeed();
        pw.setFontSize(0);
        pw.setAlignLeft();
    }

    private void print2Element(PrinterWriter pw, String e1, String e2, int fontType) {
        try {
            pw.setFontSize(fontType);
            // Three spaces are appended to the second column before the writer lays both columns
            // out on one line.
            pw.printInOneLine(e1, e2+"   ", 0);
            pw.printLineFeed();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * List-based four-column layout with weights 5:2:2:2 and an explicit size that is applied
     * before the row.
     */
    private void print4Element(PrinterWriter pw, ArrayList<String> tableCols, int fontType) {
        String element1 = tableCols.get(0);
        String element2 = tableCols.get(1);
        String element3 = tableCols.get(2);
        String element4 = tableCols.get(3);
        try {
            pw.setFontSize(fontType);
            FormatUtil fu = new FormatUtil();
            // For the 80 mm writer the row is laid out over 48 bytes; otherwise FormatUtil's own
            // line size applies.
            if (pw instanceof PrinterWriter80mm)
                fu.setLineByteSize(48);
            fu.addLineElement(element1, 5);// 设置该元素的权重占比5
            fu.addLineElement(element2, 2);
            fu.addLineElement(element3, 2);
            fu.addLineElement(element4, 2);
            pw.print(fu.endLine());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void print5Element(PrinterWriter pw, ArrayList<String> tableCols, int fontType) {
        String element1 = tableCols.get(0);
        String element2 = tableCols.get(1);
        String element3 = tableCols.get(2);
        String element4 = tableCols.get(3);
        String element5 = tableCols.get(4);
        try {
            pw.setFontSize(fontType);
            FormatUtil fu = new FormatUtil();
            if (pw instanceof PrinterWriter80mm)
                fu.setLineByteSize(48);
            fu.addLineElement(element1, 4);// 设置该元素的权重占比4
            fu.addLineElement(element2, 2);
            fu.addLineElement(element3, 2);
            fu.addLineElement(element4, 2);
            fu.addLineElement(element5, 2);
            pw.print(fu.endLine());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 三元素一行
     */
    private void print3Element(PrinterWriter pw, String e1, String e2, String e3) {
        try {
            FormatUtil fu = new FormatUtil();
            if (pw instanceof PrinterWriter80mm)
                fu.setLineByteSize(48);
            // Weights 3.5:1:1 give the first column 3.5 of 5.5 units and the other two 1 each; no
            // font size is set, so the row uses the writer's current size.
            fu.addLineElement(e1, 3.5f);
            fu.addLineElement(e2, 1);
            fu.addLineElement(e3, 1);
            pw.print(fu.endLine());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 四元素一行
     */
    private void print4Element(PrinterWriter pw, String e1, String e2, String e3, String e4) {
        try {
            FormatUtil fu = new FormatUtil();
            if (pw instanceof PrinterWriter80mm)
                fu.setLineByteSize(48);
            // Weights 2.5:1:1:1, so the first column takes 2.5 of 5.5 units.
            fu.addLineElement(e1, 2.5f);
            fu.addLineElement(e2, 1);
            fu.addLineElement(e3, 1);
            fu.addLineElement(e4, 1);
            pw.print(fu.endLine());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 五元素一行
     */
    private void print5Str(PrinterWriter pw, String e1, String e2, String e3, String e4, String e5) {
        try {
            FormatUtil fu = new FormatUtil();
            if (pw instanceof PrinterWriter80mm)
                fu.setLineByteSize(48);
            // Weights 2.5:1:1:1:1, so the first column takes 2.5 of 6.5 units.
            fu.addLineElement(e1, 2.5f);
            fu.addLineElement(e2, 1);
            fu.addLineElement(e3, 1);
            fu.addLineElement(e4, 1);
            fu.addLineElement(e5, 1);
            pw.print(fu.endLine());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional; when it is null, bitmap entries print only if their image is already cached.
     */
    private QREncoder mQrEncoder;

    public void setQrEncoder(QREncoder qrEncoder) {
        mQrEncoder = qrEncoder;
    }

    // 最多缓存10张位图，超出时移除最早的
    private LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(10) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // Both bitmap tags share this cache, keyed by the raw content or URL string. Because
            // get does not reorder an insertion-ordered map, a frequently printed image is still
            // evicted once ten newer ones have been added.
            return size() > 10;
        }
    };

}
