/*
 * Event with one public field holding the payment code's url.
 */
package com.ke51.market.event;

/**
 * 描述：在副屏和顶屏显示收款二维码，url 为空串时收起二维码
 */
public class ShowQrcodeEvent {

    public String url;

    public ShowQrcodeEvent(String url) {
        this.url = url;
    }
}
