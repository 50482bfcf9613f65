/*
 * Receives OkHttp WebSocket callbacks, updates the status and login flag on the shared
 * EchoWebSocketManager singleton, and relays most events to an optional Airfone set through
 * setAirfone. Opening marks the socket connected and logged in, then cancels any pending
 * reconnect. Closing and closed both clear the login flag. Failure switches the status to
 * reconnect and schedules a retry. Each relay is skipped when no Airfone is set.
 */
package com.ke51.market.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * desc   : WebSocket监听类
 */

public class EchoWebSocketListener extends WebSocketListener {

    private final String TAG = getClass().getSimpleName();
    private Airfone mAirfone;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i(TAG, "--------open");
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_CONNECTED);
        EchoWebSocketManager.get().setWsLogined(true);
        if (mAirfone != null) {
            mAirfone.onOpen(webSocket, response);
        }
        // Removes any queued retry and resets the backoff counter to 1, so the next failure waits
        // only the shortest delay of ten seconds.
        EchoWebSocketManager.get().cancelReconnect();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i("onMessage text -----" , text);
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket, text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.i("onMessage binary-----", bytes.utf8());
        if (mAirfone != null) {
            mAirfone.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("onClosed  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
        if (mAirfone != null) {
            mAirfone.onClosed(webSocket, code, reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i("onFailure  -----", "onFailure  -----");
        EchoWebSocketManager.get().setWsLogined(false);
        // The status moves off STATUS_CONNECTED before the retry is scheduled, so send and ping
        // refuse to write while the socket is down.
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_RECONNECT);
        EchoWebSocketManager.get().tryReconnect();
        if (mAirfone != null) {
            mAirfone.onFailure(webSocket, t, response);
        }
    }

    public void setAirfone(Airfone airfone) {
        mAirfone = airfone;
    }
}
