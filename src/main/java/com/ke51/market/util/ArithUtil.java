/*
 * Exact decimal helpers for numeric text: the remainder of two numbers, and trimming of trailing
 * zeros.
 */
package com.ke51.market.util;

import java.math.BigDecimal;

/**
 * 描述：精确运算工具（BigDecimal）
 */
public class ArithUtil {

    /**
     * a 除以 b 的余数，按十进制精确计算，例如 12.34 对 1 得 0.34，12.34 对 0.1 得 0.04。
     * 无法解析或除数为 0 时返回 0。
     */
    public static float divideAndRemainder(String a, String b) {
        try {
            BigDecimal dividend = new BigDecimal(a.trim());
            BigDecimal divisor = new BigDecimal(b.trim());
            if (divisor.signum() == 0) {
                return 0;
            }
            // The remainder keeps the dividend's sign, e.g. -12.34 by 1 gives -0.34; null input
            // throws inside the try and gives 0.
            return dividend.divideAndRemainder(divisor)[1].floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 去掉小数末尾的0和多余的小数点，例如 "2.50" → "2.5"，"3.0" → "3"
     */
    public static String subZeroAndDot(String s) {
        // A point at index 0, as in ".50", leaves the text unchanged.
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }
}
