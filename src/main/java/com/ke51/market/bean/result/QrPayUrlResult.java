/*
 * Response with a QR code string and a custom flag.
 */
package com.ke51.market.bean.result;

public class QrPayUrlResult extends BaseResult{
    public Result result;

    public class Result{
        public boolean custom;
        public String qrcode;
    }
}
