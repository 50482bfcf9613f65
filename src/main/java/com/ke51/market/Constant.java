/*
 * String constants shared across the app: broadcast actions for payment query, error, success and
 * order or active-payment refresh, a network error message, and the package name and download
 * locations for face-payment apps.
 */
package com.ke51.market;

public class Constant {
    public static final String NET_ERROR_MSG = "";
    public static final String BT_OP_SHOW_QR = "";
    //查询支付广播
    public static final String BT_OP_PAY_QUERY = "BT_OP_PAY_QUERY";
    //支付错误广播
    public static final String BT_OP_PAY_ERROR = "BT_OP_PAY_ERROR";
    //支付成功广播
    public static final String BT_OP_PAY_SUCCEED = "BT_OP_PAY_SUCCEED";
    //刷新营业单
    public static final String BT_OP_REFRESH_ORDER = "BT_OP_REFRESH_ORDER";
    //刷新当前支付单
    public static final String BT_OP_REFRESH_ACTIVE_PRO = "BT_OP_REFRESH_ACTIVE_PRO";

    //支付宝smile包名
    public static final String SMILE_PACKGE_NAME = "";

    /**
     * Direct download location of the face-payment APK.
     */
    public static final String SMILE_APK_DOWNLOAD_URL = "https://gw.alipayobjects.com/os/basement_prod/18b913b1-cd70-4654-ad25-ec0dc518281f.apk";
    public static final String ALI_FACEPAY_APK_DOWNLOAD_URL = "";

}
