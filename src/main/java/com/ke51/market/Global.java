/*
 * App-wide static values: a client user agent from the device model, an image URL prefix, an HTTP
 * log tag, intent extra keys and broadcast action names.
 */
package com.ke51.market;

import android.os.Build;

public class Global {
    public static final String NET_ERROR_MSG = "";
    /**
     * Build.MODEL is copied once, when the class loads.
     */
    public final static String CLIENT_UA = Build.MODEL;
    public final static String IMG_URL_PREFIX = "http://img.example/uploads/";
    public final static String TAG_HTTP = "Http";
    public static final String EXTRACT_URL = "EXTRACT_URL";
    public static final String EXTRACT_ORDER_NO = "orderNo";
    public static final String EXTRACT_TABLE_ID = "table_id";

    /**
     * Private constructor keeps this holder from being instantiated.
     */
    private Global() {
    }

    public static class Broadcast {
        public static final String USB_PERMISSION = "com.android.example.USB_PERMISSION";
        public static final String PUSH = "tengyue.dinner.push";

    }

}
