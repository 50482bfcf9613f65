package com.ke51.market.hardware.serialport;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 串口秤的公共部分: opens the device node that getNotePath() names, sets its baud rate with
 * stty (raw, no echo, reads time out after 0.1 s so the reader thread can stop), and hands every
 * chunk it reads to onDataReceived on the reading thread. mHandler runs on the main thread for the
 * subclasses to post their results.
 */
public abstract class SerialPortLinker {
    private static final String TAG = "SerialPortLinker";

    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private InputStream mInputStream;
    private ReadThread mReadThread;
    private volatile boolean mPause;

    /**
     * 串口设备路径, e.g. /dev/ttyS4
     */
    public abstract String getNotePath();

    public abstract int getBaudrate();

    /**
     * Called on the reading thread with the bytes of one read.
     */
    protected abstract void onDataReceived(byte[] buffer, int size);

    /**
     * Opening an already opened port does nothing. Failures are thrown as IllegalStateException,
     * which ScalesManager logs.
     */
    public synchronized void open() {
        mPause = false;
        if (mReadThread != null) {
            return;
        }
        String path = getNotePath();
        File device = new File(path);
        if (!device.exists() || !device.canRead()) {
            throw new IllegalStateException("串口不可用: " + path);
        }
        setBaudrate(path, getBaudrate());
        try {
            mInputStream = new FileInputStream(device);
        } catch (IOException e) {
            throw new IllegalStateException("打开串口失败: " + path, e);
        }
        mReadThread = new ReadThread(mInputStream);
        mReadThread.start();
    }

    public synchronized void close() {
        if (mReadThread != null) {
            mReadThread.mRunning = false;
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mInputStream = null;
        }
    }

    public void reset() {
        close();
        open();
    }

    /**
     * While paused the port keeps being read, but the data is dropped.
     */
    public void pause() {
        mPause = true;
    }

    public void keep() {
        mPause = false;
    }

    /**
     * stty -F path speed raw -echo min 0 time 1: a read returns after 0.1 s even without data.
     */
    private static void setBaudrate(String path, int baudrate) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"stty", "-F", path,
                    String.valueOf(baudrate), "raw", "-echo", "min", "0", "time", "1"});
            int rc = process.waitFor();
            if (rc != 0) {
                Log.w(TAG, "stty " + path + " " + baudrate + " exit " + rc);
            }
        } catch (Exception e) {
            Log.w(TAG, "stty " + path + " failed: " + e);
        }
    }

    private class ReadThread extends Thread {
        private final InputStream mIn;
        volatile boolean mRunning = true;

        ReadThread(InputStream in) {
            super("SerialPortRead");
            mIn = in;
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buffer = new byte[64];
            while (mRunning) {
                int size;
                try {
                    size = mIn.read(buffer);
                } catch (IOException e) {
                    // The stream was closed by close(), or the device went away.
                    if (mRunning) {
                        Log.e(TAG, "read " + getNotePath() + ": " + e);
                    }
                    break;
                }
                if (size > 0) {
                    if (!mPause) {
                        onDataReceived(buffer, size);
                    }
                } else {
                    // No data within the read timeout.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }
}
