package com.be.printer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ESC/POS 指令生成
 * <br> Collects the commands of one ticket in a ByteArrayOutputStream; getData returns them. The
 * constructor writes ESC @ (init) first. Text is encoded in GBK, where a Chinese character takes
 * two bytes and two columns, so every width here is counted in GBK bytes.
 * <p>
 * 字体大小 (the codes Printer.size / PrintDataFormat use), sent as GS ! n:
 * <ul>
 * <li>0 小号: n = 0x00, normal size</li>
 * <li>8 中号: n = 0x01, double height only, so a line still holds the full
 * {@link #getLineWidth()} bytes and the column layouts keep fitting</li>
 * <li>1 大号: n = 0x11, double width and height, a line holds half as many bytes</li>
 * </ul>
 * Any other code is treated as 中号.
 */
public abstract class PrinterWriter {

    private static final int FONT_SIZE_SMALL = 0;
    private static final int FONT_SIZE_BIG = 1;

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    /**
     * 切刀前走纸行数，打印头到切刀的距离
     */
    private static final int FEED_LINES_BEFORE_CUT = 4;
    /**
     * 蜂鸣默认次数
     */
    private static final int DEFAULT_BUZZ_TIMES = 1;
    /**
     * GS v 0 一次发送的最大行数，分段发送以免打印机缓冲区溢出
     */
    private static final int BITMAP_BAND_HEIGHT = 240;

    private final ByteArrayOutputStream bos;
    private int fontSize = FONT_SIZE_SMALL;

    public PrinterWriter() throws IOException {
        bos = new ByteArrayOutputStream();
        // ESC @ 初始化打印机
        bos.write(new byte[]{ESC, '@'});
    }

    /**
     * 一行可打印的字节数（常规字号）
     */
    protected abstract int getLineWidth();

    /**
     * 纸宽对应的点数，位图按此宽度缩放
     */
    protected abstract int getDrawerWidth();

    /**
     * 获取打印数据
     */
    public byte[] getData() {
        return bos.toByteArray();
    }

    /**
     * 左对齐 ESC a 0
     */
    public void setAlignLeft() throws IOException {
        bos.write(new byte[]{ESC, 'a', 0});
    }

    /**
     * 居中 ESC a 1
     */
    public void setAlignCenter() throws IOException {
        bos.write(new byte[]{ESC, 'a', 1});
    }

    /**
     * 右对齐 ESC a 2
     */
    public void setAlignRight() throws IOException {
        bos.write(new byte[]{ESC, 'a', 2});
    }

    /**
     * 加粗 ESC E 1
     */
    public void setEmphasizedOn() throws IOException {
        bos.write(new byte[]{ESC, 'E', 1});
    }

    /**
     * 取消加粗 ESC E 0
     */
    public void setEmphasizedOff() throws IOException {
        bos.write(new byte[]{ESC, 'E', 0});
    }

    /**
     * 设置字体大小 GS ! n
     *
     * @param size 0 小号，8 中号，1 大号
     */
    public void setFontSize(int size) throws IOException {
        fontSize = size;
        bos.write(new byte[]{GS, '!', sizeToMode(size)});
    }

    public int getFontSize() {
        return fontSize;
    }

    private static byte sizeToMode(int size) {
        if (size == FONT_SIZE_SMALL) {
            return 0x00;
        } else if (size == FONT_SIZE_BIG) {
            return 0x11;
        }
        return 0x01;
    }

    /**
     * 指定字号下一行可容纳的字节数；只有大号是倍宽
     */
    private int getLineWidth(int size) {
        return size == FONT_SIZE_BIG ? getLineWidth() / 2 : getLineWidth();
    }

    /**
     * 打印文字（GBK），不换行
     */
    public void print(String text) throws IOException {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        bos.write(FormatUtil.toGbk(text));
    }

    /**
     * 换行
     */
    public void printLineFeed() throws IOException {
        bos.write(LF);
    }

    /**
     * 标题：居中打印，字号由调用方传入；不换行
     */
    public void printTitle(String title, int size) throws IOException {
        setAlignCenter();
        if (size != fontSize) {
            setFontSize(size);
        }
        print(title);
    }

    /**
     * 一行两端对齐：左边文字靠左，右边文字靠右，中间补空格；不换行。
     * <br> textSize is the font code the line is laid out for (大号 halves the width). When both
     * texts do not fit, the left text takes its own line and the right text is right aligned on
     * the next one.
     */
    public void printInOneLine(String str1, String str2, int textSize) throws IOException {
        String left = str1 == null ? "" : str1;
        String right = str2 == null ? "" : str2;
        int width = getLineWidth(textSize);
        int leftWidth = FormatUtil.getByteWidth(left);
        int rightWidth = FormatUtil.getByteWidth(right);
        StringBuilder sb = new StringBuilder(left);
        if (leftWidth + rightWidth > width) {
            sb.append('\n');
            leftWidth = 0;
        }
        int spaces = width - leftWidth - rightWidth;
        for (int i = 0; i < spaces; i++) {
            sb.append(' ');
        }
        sb.append(right);
        print(sb.toString());
    }

    /**
     * 分割线（减号铺满一行），不换行
     */
    public void printLine() throws IOException {
        printRepeat('-');
    }

    /**
     * 星号线，铺满一行后换行
     */
    public void printAstLine() throws IOException {
        printRepeat('*');
        printLineFeed();
    }

    private void printRepeat(char c) throws IOException {
        int width = getLineWidth(fontSize);
        StringBuilder sb = new StringBuilder(width);
        for (int i = 0; i < width; i++) {
            sb.append(c);
        }
        print(sb.toString());
    }

    /**
     * 蜂鸣 ESC B n t（n 次，每次 t×50ms）
     */
    public void playBuzzer() throws IOException {
        playBuzzer(DEFAULT_BUZZ_TIMES);
    }

    /**
     * @param times 次数的十进制文本，非法时使用默认次数
     */
    public void playBuzzer(String times) throws IOException {
        int n;
        try {
            n = Integer.parseInt(times.trim());
        } catch (Exception e) {
            n = DEFAULT_BUZZ_TIMES;
        }
        playBuzzer(n);
    }

    private void playBuzzer(int times) throws IOException {
        if (times <= 0) {
            return;
        }
        bos.write(new byte[]{ESC, 'B', (byte) Math.min(times, 9), 3});
    }

    /**
     * 走纸 ESC d n
     */
    private void feedPaper(int lines) throws IOException {
        bos.write(new byte[]{ESC, 'd', (byte) Math.max(0, Math.min(lines, 255))});
    }

    /**
     * 走纸后全切 GS V 0
     */
    public void feedPaperCut() throws IOException {
        feedPaper(FEED_LINES_BEFORE_CUT);
        bos.write(new byte[]{GS, 'V', 0});
    }

    /**
     * 走纸后半切 GS V 1
     */
    public void feedPaperCutPartial() throws IOException {
        feedPaper(FEED_LINES_BEFORE_CUT);
        bos.write(new byte[]{GS, 'V', 1});
    }

    /**
     * 打印位图：GS v 0 光栅位图。
     * <br> A bitmap wider than the paper is scaled down to the paper's dot width (keeping its
     * aspect ratio); a narrower one keeps its size and follows the current alignment. Pixels darker
     * than the middle grey print black, transparent pixels stay white. A line feed follows.
     */
    public void printBitmap(Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        int dstW = Math.min(srcW, getDrawerWidth());
        int dstH = Math.max(1, Math.round((float) srcH * dstW / srcW));
        int[] pixels = new int[srcW * srcH];
        bitmap.getPixels(pixels, 0, srcW, 0, 0, srcW, srcH);

        int bytesPerRow = (dstW + 7) / 8;
        for (int bandTop = 0; bandTop < dstH; bandTop += BITMAP_BAND_HEIGHT) {
            int bandH = Math.min(BITMAP_BAND_HEIGHT, dstH - bandTop);
            byte[] raster = new byte[bytesPerRow * bandH];
            for (int y = 0; y < bandH; y++) {
                // 最近邻采样缩放
                int sy = Math.min(srcH - 1, (int) ((long) (bandTop + y) * srcH / dstH));
                for (int x = 0; x < dstW; x++) {
                    int sx = Math.min(srcW - 1, (int) ((long) x * srcW / dstW));
                    if (isBlack(pixels[sy * srcW + sx])) {
                        raster[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                    }
                }
            }
            // GS v 0 m xL xH yL yH d1...dk
            bos.write(new byte[]{GS, 'v', '0', 0,
                    (byte) (bytesPerRow & 0xFF), (byte) ((bytesPerRow >> 8) & 0xFF),
                    (byte) (bandH & 0xFF), (byte) ((bandH >> 8) & 0xFF)});
            bos.write(raster);
        }
        printLineFeed();
    }

    private static boolean isBlack(int color) {
        if (Color.alpha(color) < 128) {
            return false;
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // 亮度 = 0.299R + 0.587G + 0.114B
        int luminance = (r * 299 + g * 587 + b * 114) / 1000;
        return luminance < 128;
    }
}
