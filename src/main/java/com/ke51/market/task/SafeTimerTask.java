/*
 * Adapts a TimerTask so its work runs on a handler's thread: each timer tick posts exec to the
 * handler, and any exception from exec is caught and printed instead of propagating there.
 */
package com.ke51.market.task;

import android.os.Handler;

import java.util.TimerTask;

public abstract class SafeTimerTask extends TimerTask {
    protected Handler mHandler;

    public SafeTimerTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    exec();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public abstract void exec();
}
