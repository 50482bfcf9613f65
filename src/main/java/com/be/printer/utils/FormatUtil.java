package com.be.printer.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 按权重排版一行多列文字
 * <br> Each addLineElement adds a column; endLine splits the line's byte width (GBK, a Chinese
 * character counts 2) between the columns by weight and returns the padded text, ending with "\n".
 * Every column after the first starts with one space as a separator. A column too narrow for its
 * text first borrows room from the columns on its left (see fitColumns); what still does not fit
 * wraps onto extra lines in the same column (never splitting a character). The columns are cleared
 * after endLine, so the object can build the next line.
 * <p>
 * Example, 32 bytes with weights 2:1:1 gives columns of 16, 8 and 8 bytes.
 */
public class FormatUtil {

    private static final String CHARSET = "GBK";

    /**
     * 对齐方式，与 ESC a n 的取值相同
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    /**
     * 默认 58mm 纸一行 32 个字节
     */
    private int lineByteSize = 32;

    /**
     * 第一列（品名）被挤压时至少保留的字节数
     */
    private static final int MIN_FIRST_WIDTH = 8;

    private final List<Element> elements = new ArrayList<>();

    public FormatUtil() {
    }

    public FormatUtil(int lineByteSize) {
        setLineByteSize(lineByteSize);
    }

    public void setLineByteSize(int lineByteSize) {
        if (lineByteSize > 0) {
            this.lineByteSize = lineByteSize;
        }
    }

    /**
     * 添加一列，左对齐
     *
     * @param text   内容
     * @param weight 宽度权重
     */
    public FormatUtil addLineElement(String text, float weight) {
        return addLineElement(text, weight, ALIGN_LEFT);
    }

    /**
     * 添加一列
     *
     * @param text   内容
     * @param weight 宽度权重
     * @param align  0 左对齐，1 居中，2 右对齐
     */
    public FormatUtil addLineElement(String text, float weight, int align) {
        elements.add(new Element(text == null ? "" : text, weight > 0 ? weight : 0, align));
        return this;
    }

    /**
     * 结束当前行，返回排好的文字（以换行结尾）
     */
    public String endLine() {
        if (elements.isEmpty()) {
            return "";
        }
        int n = elements.size();
        float totalWeight = 0;
        for (Element e : elements) {
            totalWeight += e.weight;
        }
        // 按权重分配每列字节数，余数给第一列
        int[] widths = new int[n];
        int used = 0;
        for (int i = 0; i < n; i++) {
            float w = totalWeight > 0 ? elements.get(i).weight / totalWeight : 1f / n;
            widths[i] = (int) (lineByteSize * w);
            used += widths[i];
        }
        widths[0] += lineByteSize - used;
        fitColumns(widths);

        // 每列按宽度切分成若干段
        List<List<String>> columns = new ArrayList<>();
        int rows = 1;
        for (int i = 0; i < n; i++) {
            int content = Math.max(1, widths[i] - (i > 0 ? 1 : 0));
            List<String> parts = split(elements.get(i).text, content);
            columns.add(parts);
            rows = Math.max(rows, parts.size());
        }

        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < n; i++) {
                List<String> parts = columns.get(i);
                String part = r < parts.size() ? parts.get(r) : "";
                int sep = i > 0 ? 1 : 0;
                int content = Math.max(1, widths[i] - sep);
                if (sep > 0) {
                    line.append(' ');
                }
                line.append(pad(part, content, elements.get(i).align));
            }
            sb.append(trimEnd(line)).append('\n');
        }
        elements.clear();
        return sb.toString();
    }

    /**
     * A column whose text does not fit (a price like "x1.234" in a 5-byte column) takes the
     * missing bytes from the columns on its left: first the spare room of the nearest ones, then
     * from the first column down to MIN_FIRST_WIDTH bytes, whose text then wraps. So numbers stay
     * whole and only such a row's columns move a little. What still does not fit wraps.
     */
    private void fitColumns(int[] widths) {
        int n = widths.length;
        int[] textWidths = new int[n];
        for (int i = 0; i < n; i++) {
            for (String line : elements.get(i).text.split("\n", -1)) {
                textWidths[i] = Math.max(textWidths[i], getByteWidth(line));
            }
        }
        for (int i = n - 1; i >= 1; i--) {
            int need = textWidths[i] + 1 - widths[i];
            for (int j = i - 1; j >= 0 && need > 0; j--) {
                int spare = widths[j] - (j > 0 ? 1 : 0) - textWidths[j];
                int take = Math.min(need, Math.max(0, spare));
                widths[j] -= take;
                widths[i] += take;
                need -= take;
            }
            if (need > 0) {
                int take = Math.min(need, Math.max(0, widths[0] - MIN_FIRST_WIDTH));
                widths[0] -= take;
                widths[i] += take;
            }
        }
    }

    private static String pad(String text, int width, int align) {
        int spaces = width - getByteWidth(text);
        if (spaces <= 0) {
            return text;
        }
        int left;
        if (align == ALIGN_RIGHT) {
            left = spaces;
        } else if (align == ALIGN_CENTER) {
            left = spaces / 2;
        } else {
            left = 0;
        }
        StringBuilder sb = new StringBuilder();
        appendSpaces(sb, left);
        sb.append(text);
        appendSpaces(sb, spaces - left);
        return sb.toString();
    }

    private static void appendSpaces(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    /**
     * Trailing spaces are dropped, so a line never reaches the paper edge with blanks only.
     */
    private static String trimEnd(StringBuilder line) {
        int end = line.length();
        while (end > 0 && line.charAt(end - 1) == ' ') {
            end--;
        }
        return line.substring(0, end);
    }

    /**
     * 按字节宽度切分，不拆开一个字符；每段至少一个字符
     */
    private static List<String> split(String text, int width) {
        List<String> parts = new ArrayList<>();
        if (text.isEmpty()) {
            parts.add("");
            return parts;
        }
        StringBuilder cur = new StringBuilder();
        int curWidth = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += Character.charCount(cp);
            if (cp == '\n') {
                parts.add(cur.toString());
                cur.setLength(0);
                curWidth = 0;
                continue;
            }
            int w = getByteWidth(ch);
            if (curWidth + w > width && cur.length() > 0) {
                parts.add(cur.toString());
                cur.setLength(0);
                curWidth = 0;
            }
            cur.append(ch);
            curWidth += w;
        }
        parts.add(cur.toString());
        return parts;
    }

    /**
     * GBK 编码后的字节数，即打印宽度（汉字 2，ASCII 1）
     */
    static int getByteWidth(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return toGbk(text).length;
    }

    /**
     * 转为 GBK 字节；GBK 无法表示的字符按 '?' 输出
     */
    static byte[] toGbk(String text) {
        try {
            return text.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // GBK ships with every Android and desktop JVM
            throw new IllegalStateException(e);
        }
    }

    private static class Element {
        final String text;
        final float weight;
        final int align;

        Element(String text, float weight, int align) {
            this.text = text;
            this.weight = weight;
            this.align = align;
        }
    }
}
