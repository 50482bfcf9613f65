/*
 * Base for background jobs: a subclass puts its work in exec, and run wraps it so the outcome is
 * posted to the main thread. execute hands the task to TaskManager's async pool. After exec
 * returns, listener.onSucceed is posted; any exception is posted as listener.onFailed with its
 * message, or as onError when no listener is set. Helpers build request parameter maps, test for
 * emptiness, sleep and post work to the main thread.
 */
package com.ke51.market.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ke51.market.net.http.utils.ParamsMaker;
import com.ke51.market.net.http.utils.ParamsMap;

import java.util.ArrayList;

public abstract class Task implements Runnable {
    public int type = -1;
    public int id;
    public TaskListener listener = null;
    private Handler mHandler;

    public Task() {

    }

    public Task(TaskListener listener) {
        this.listener = listener;
    }

    public Task(TaskListener listener, int id) {
        this.listener = listener;
        this.id = id;
    }

    public abstract void exec() throws Exception;

    public Task setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    public void execute() {
        TaskManager.get().addTask(this);
    }

    @Override
    public void run() {
        try {
            exec();
            // Success is reported only when a listener is set, because onError has no success
            // counterpart.
            if (listener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceed();
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(e.getMessage());
                    } else {
                        onError(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Throws, so code after a call to error never runs and run reports the message as a failure.
     */
    protected void error(String msg) throws Exception {
        throw new Exception(msg);
    }

    public void runOnMainThread(Runnable r) {
        // The main-thread handler is created on first use and then reused.
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(r);
    }

    public void onError(String msg) {

    }

    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String k, String v) {
        return ParamsMaker.get().make(k,v);
    }

    /**
     * True for null, an empty String or an empty ArrayList; every other object, including other
     * empty collections, counts as non-empty.
     */
    protected boolean isEmpty(Object s) {
        if (s == null) {
            return true;
        }
        if (s instanceof String) {
            return TextUtils.isEmpty((String) s);
        }
        if (s instanceof ArrayList) {
            return ((ArrayList) s).isEmpty();
        }
        return false;
    }

    /**
     * An interruption is printed and the method returns early instead of throwing.
     */
    public void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
