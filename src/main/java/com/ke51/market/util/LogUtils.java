/*
 * Logging helpers under one tag. Every public logging method has an empty body, so calls to them
 * produce no output.
 */
package com.ke51.market.util;

public class LogUtils {

    private static final String TAG = "market";

    private LogUtils() {

    }

    private static String buildMessage(String msg) {
        // trace[0] is buildMessage, trace[1] is the logging method that called it, and trace[2] is
        // that method's caller. The caller's simple class name and method name prefix the message,
        // as in "OrderManager.addPro(): msg".
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String caller = trace[2].getClassName();
        caller = caller.substring(caller.lastIndexOf(".") + 1);
        String caller2 = caller + "." + trace[2].getMethodName();
        return String.format("%s(): %s", caller2, msg);
    }

    public static void d(String str) {
    }

    public static void i(String str) {
    }

    public static void w(String str) {
    }

    public static void e(String str) {
    }

    public static void wtf(String str) {
    }

    public static void println(String str) {
    }

    public static void v(String str) {
    }
}
