/*
 * Builds a print job as an ordered list of string arrays. Element 0 of each array is one of the
 * TAG constants and the remaining elements are that command's arguments, all stored as text. Each
 * public method appends one command, except the sized print, which appends three. PrintDataFormat
 * later walks the list in order to produce printer bytes. getPrintData hands the list out only
 * after setNotEmpty has been called, and clear empties the list and resets that flag.
 */
package com.be.printer.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印数据生成
 * <br> 列出所有打印数据
 */
public class PrintData {

    public final static String TAG_TITLE = "TAG_TITLE";
    public final static String TAG_NORMAL = "TAG_NORMAL";
    public final static String TAG_2STR = "TAG_2STR";
    public final static String TAG_4STR = "TAG_4STR";
    public final static String TAG_3STR = "TAG_3STR";
    public final static String TAG_5STR = "TAG_5STR";
    public final static String TAG_BITMAP_BY_STRING = "TAG_BITMAP_BY_STRING";
    public final static String TAG_BITMAP_BY_URL = "TAG_BITMAP_BY_URL";
    public final static String TAG_SETSIZE = "TAG_SETSIZE";
    public final static String TAG_PALY_BUZZ = "TAG_PALY_BUZZ";
    public final static String TAG_PAPERCUT = "TAG_PAPERCUT";
    public static final String TAG_FEED_PAPERCUT = "TAG_FEED_PAPERCUT";
    public final static String TAG_ALIGN = "TAG_ALIGN_LEFT";
    public final static String TAG_STAR = "TAG_STAR";
    public final static String TAG_LINE = "TAG_LINE";

    /**
     * Shared single-element commands: the same array instance is appended every time, so entries
     * in the list must not be modified in place.
     */
    private String[] STAR = {TAG_STAR};
    private String[] LINE = {TAG_LINE};
    private List<String[]> printData = new ArrayList<>();
    /**
     * Starts true and is cleared only by setNotEmpty, no matter how many commands have been
     * queued.
     */
    public boolean empty = true;

    public void printAstLine() {
        printData.add(STAR);
    }

    /**
     * Font size names carried in TAG_TITLE and TAG_SETSIZE entries; PrintDataFormat maps the large
     * name to writer size 1, the small name to 0 and anything else to 8.
     */
    public static String FONT_SIZE_MAX = "大号";
    public static String FONT_SIZE_MID = "中号";
    public static String FONT_SIZE_MIN = "小号";

    /**
     * 标题
     */
    public void printTitle(String data) {
        printData.add(new String[]{TAG_TITLE, data, FONT_SIZE_MAX});
    }

    /**
     * 标题
     *
     * @param size 字体大小
     */
    public void printTitle(String data, String size) {
        printData.add(new String[]{TAG_TITLE, data, size});
    }

    /**
     * 标题
     *
     * @param size 字体大小：1 大号，0 小号，其他 中号
     */
    public void printTitle(String data, int size) {
        // Maps 1 to the large name, 0 to the small name and any other value, such as 2 or -1, to
        // the medium name, which the formatter turns into writer size 8.
        String sSize;
        if (size == 1) {
            sSize = "大号";
        } else if (size == 0) {
            sSize = "小号";
        } else {
            sSize = "中号";
        }
        printData.add(new String[]{TAG_TITLE, data, sSize});
    }

    /**
     * 普通文本;换行
     *
     * @param data 文本内容
     */
    public void print(String data) {
        print(data, true);
    }

    /**
     * 普通文本
     *
     * @param data
     * @param newLine 是否换行
     */
    public void print(String data, boolean newLine) {
        // The flag is stored as the text "true" or "false", which the formatter compares against
        // "true" to decide whether to feed a line.
        printData.add(new String[]{TAG_NORMAL, data, "" + newLine});
    }

    /**
     * 2个元素一行
     */
    public void print2Str(String e1, String e2) {
        printData.add(new String[]{TAG_2STR, e1, e2});
    }

    /**
     * 4个元素一行
     */
    public void print4Str(String e1, String e2, String e3, String e4) {
        printData.add(new String[]{TAG_4STR, e1, e2, e3, e4});
    }

    /**
     * 3个元素一行
     */
    public void print3Str(String e1, String e2, String e3) {
        printData.add(new String[]{TAG_3STR, e1, e2, e3});
    }

    /**
     * 5个元素一行
     */
    public void print5Str(String e1, String e2, String e3, String e4, String e5) {
        printData.add(new String[]{TAG_5STR, e1, e2, e3, e4, e5});
    }

    /**
     * 将字符生成位图后打印；居中
     */
    public void printBitmapByString(String data) {
        printData.add(new String[]{TAG_BITMAP_BY_STRING, data, ""});
    }

    public void printBitmapByString(String data, String text) {
        printData.add(new String[]{TAG_BITMAP_BY_STRING, data, text});
    }

    /**
     * 通过url获取bitmap对象后打印；居中
     */
    public void printBitmapByUrl(String url) {
        printData.add(new String[]{TAG_BITMAP_BY_URL, url, ""});
    }

    /**
     * Tracks the last size set through this object so print(int, String, boolean) can restore it;
     * it starts at the large name without any matching TAG_SETSIZE entry in the list.
     */
    public String curFontSize = FONT_SIZE_MAX;

    /**
     * default FONT_SIZE_MAX
     */
    public void setFontSize(String size) {
        curFontSize = size;
        printData.add(new String[]{TAG_SETSIZE, curFontSize});
    }

    public void setFontSize(int size) {
        String sSize;
        if (size == 1) {
            sSize = "大号";
        } else if (size == 0) {
            sSize = "小号";
        } else {
            sSize = "中号";
        }
        curFontSize = sSize;
        printData.add(new String[]{TAG_SETSIZE, curFontSize});
    }

    public void printLine() {
        printData.add(LINE);
    }

    /**
     * 播放蜂鸣次数
     */
    public void playBuzz(int times) {
        printData.add(new String[]{TAG_PALY_BUZZ, "" + times});
    }

    /**
     * 走纸切纸
     */
    public void paperCut() {
        printData.add(new String[]{TAG_PAPERCUT});
    }

    /**
     * 打印一行星号
     */
    public void printStar() {
        printData.add(STAR);
    }

    public void setAlignLeft() {
        printData.add(new String[]{TAG_ALIGN, "0"});
    }

    public void setAlignCenter() {
        printData.add(new String[]{TAG_ALIGN, "1"});
    }

    public void setAlignRight() {
        printData.add(new String[]{TAG_ALIGN, "2"});
    }

    public void clear() {
        printData.clear();
        empty = true;
    }

    public List<String[]> getPrintData() {
        // Returns null while empty is true, even if commands were appended, so callers must call
        // setNotEmpty before reading the list.
        if (empty)
            return null;
        return printData;
    }

    public void setNotEmpty() {
        if (empty) {
            empty = false;
        }
    }

    public void print(int size, String data) {
        print(size, data, true);
    }

    /**
     * 打印指定字体大小的内容
     *
     * @param size    字体大小
     * @param newLine 是否换行
     */
    public void print(int size, String data, boolean newLine) {
        // Emits three entries: a size change, the text, and a size entry restoring the previous
        // name. For example, print(0, "x") with nothing set earlier queues the small name, the
        // text, then the large name.
        String old = curFontSize;
        setFontSize(size);
        print(data, newLine);
        setFontSize(old);
    }

}
