/*
 * A notification event made of an integer type, which is one of the five WEBSOCKET_EVENT_
 * constants numbered 1 to 5, and a message string. The constructor fills in both fields.
 */
package com.ke51.market.net.websocket;

/**
 * desc   : 通知事件
 */

public class EchoWebSocketEvent {

    public static final int WEBSOCKET_EVENT_OPEN = 1;
    public static final int WEBSOCKET_EVENT_CLOSED = 2;
    public static final int WEBSOCKET_EVENT_FAILURE = 3;
    public static final int WEBSOCKET_EVENT_RESPONSE = 4;
    public static final int WEBSOCKET_EVENT_LOGOUT = 5;

    public int type;
    public String msg;

    public EchoWebSocketEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
