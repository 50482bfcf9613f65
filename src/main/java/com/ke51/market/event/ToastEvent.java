/*
 * Event carrying only the text of the message to show.
 */
package com.ke51.market.event;

/**
 * 描述：在主界面弹出提示
 */
public class ToastEvent {

    public String message;

    public ToastEvent(String message) {
        this.message = message;
    }
}
