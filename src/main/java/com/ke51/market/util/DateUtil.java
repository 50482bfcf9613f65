/*
 * Formats a Date with a pattern in the device locale, building a new SimpleDateFormat on each
 * call.
 */
package com.ke51.market.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：日期工具
 */
public class DateUtil {

    /**
     * 按格式输出日期，例如 "yyyyMMddHHmmss" 或 "MM-dd HH:mm"
     */
    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
