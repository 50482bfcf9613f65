/*
 * Base callback type for WebSocket events relayed by EchoWebSocketListener. Each method is an
 * empty hook that subclasses override, except the binary handler and the closing handler.
 */
package com.ke51.market.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

public abstract class Airfone {
    public void onOpen(WebSocket webSocket, Response response) {

    }

    public void onMessage(WebSocket webSocket, String text) {

    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are decoded as UTF-8 and passed to the text handler, so a subclass that
        // overrides only the text handler receives both kinds of frame.
        onMessage(webSocket, bytes.utf8());
    }

    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
    }

    public void onClosed(WebSocket webSocket, int code, String reason) {

    }

    public void onFailure(WebSocket webSocket, Throwable t, Response response) {

    }
}
