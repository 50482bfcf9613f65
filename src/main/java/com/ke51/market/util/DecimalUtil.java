/*
 * Rounds and formats amounts and quantities with BigDecimal, rounding HALF_UP. Every public method
 * converts its input through one of the two toDecimal helpers, which return null for empty,
 * unparsable, NaN or infinite input; each caller then turns null into 0, "0" or "0.00".
 */
package com.ke51.market.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 描述：金额/数量的取舍与格式化（BigDecimal，四舍五入）
 * A float is always taken by its decimal string (Float.toString), so 2.675f rounds to 2.68 and not
 * to the binary value's 2.67. Text that does not parse counts as 0.
 */
public class DecimalUtil {

    private static final int DEFAULT_SCALE = 2;

    /**
     * 文本转 float，不取舍；空或无法解析时为 0
     */
    public static float parse(String s) {
        BigDecimal d = toDecimal(s);
        return d == null ? 0 : d.floatValue();
    }

    /**
     * 文本转 int，小数部分舍去，例如 "5" → 5，"5.8" → 5；空或无法解析时为 0
     */
    public static int parseInt(String s) {
        BigDecimal d = toDecimal(s);
        // intValue truncates toward zero, so "-5.8" gives -5.
        return d == null ? 0 : d.intValue();
    }

    /**
     * 保留两位小数
     */
    public static float trim(float f) {
        return trim(f, DEFAULT_SCALE);
    }

    /**
     * 保留 scale 位小数，例如 trim(1.2345f, 3) → 1.235
     */
    public static float trim(float f, int scale) {
        BigDecimal d = toDecimal(f);
        // HALF_UP rounds halves away from zero: -1.235f to 2 places gives -1.24.
        return d == null ? 0 : d.setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 文本保留两位小数，例如 "12.345" → 12.35；空或无法解析时为 0
     */
    public static float trim(String s) {
        BigDecimal d = toDecimal(s);
        return d == null ? 0 : d.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 按数值的十进制文本取舍到 scale 位。scale 可以为负：1 到角，0 到元，-1 到十元，
     * 例如 trimByStrValue(12.35f, 1) → 12.4，trimByStrValue(15f, -1) → 20
     */
    public static float trimByStrValue(float f, int scale) {
        BigDecimal d = toDecimal(f);
        // Computed the same way as trim(float, int); e.g. 15f with scale -1 rounds to 2E+1, which
        // floatValue turns into 20.
        return d == null ? 0 : d.setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * 保留两位小数后转文本，去掉末尾的0，例如 12.50 → "12.5"，1250.0 → "1250"
     */
    public static String trim2Str(float f) {
        return trim2Str(f, DEFAULT_SCALE);
    }

    /**
     * 最多保留 scale 位小数后转文本，去掉末尾的0，例如 (1.2500f, 3) → "1.25"
     */
    public static String trim2Str(float f, int scale) {
        BigDecimal d = toDecimal(f);
        if (d == null) return "0";
        d = d.setScale(scale, RoundingMode.HALF_UP);
        // A value that is zero after rounding, e.g. 0.004f, returns "0" directly.
        if (d.signum() == 0) return "0";
        // toPlainString avoids exponent form: 1250.00 strips to 1.25E+3, but it prints as "1250".
        return d.stripTrailingZeros().toPlainString();
    }

    /**
     * 金额格式：固定两位小数，例如 12.5 → "12.50"
     */
    public static String format(float f) {
        BigDecimal d = toDecimal(f);
        if (d == null) d = BigDecimal.ZERO;
        return d.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 金额文本格式：固定两位小数，例如 "12.5" → "12.50"；空或无法解析时为 "0.00"
     */
    public static String format(String s) {
        BigDecimal d = toDecimal(s);
        if (d == null) d = BigDecimal.ZERO;
        return d.setScale(DEFAULT_SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(float f) {
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            // The BigDecimal constructor would throw NumberFormatException on the text "NaN" or
            // "Infinity".
            return null;
        }
        return new BigDecimal(Float.toString(f));
    }

    private static BigDecimal toDecimal(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            // Surrounding spaces are trimmed, so " 3.5 " parses; exponent text such as "1e2" is
            // accepted too.
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
