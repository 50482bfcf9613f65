package com.be.printer.connectserver.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM client for a Bluetooth (or the built-in) printer. connect opens the SPP socket on a
 * background thread; once connected it calls BtPrintQueue.write for the device's address itself,
 * so printing happens on the connect thread, like the network and USB services.
 * <p>
 * BtPrintQueue.write prepares a Looper on that thread and posts its reset 2000 ms later, so after
 * the queue has written, the connect thread keeps looping until that reset calls stop. When the
 * queue did not take this service (a newer job replaced it), the socket is closed at once.
 */
public class BtConnectService {
    private static final String TAG = "BtConnectService";

    /**
     * 串口服务（SPP）的标准UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    //连接状态
    public static final int STATE_NONE = 0;       // 未连接
    public static final int STATE_CONNECTING = 2; // 正在连接
    public static final int STATE_CONNECTED = 3;  // 连接成功

    private final OnPrintListener mListener;
    private final Context mContext;
    private int mState;
    private ConnectThread mConnectThread;
    private BluetoothSocket mSocket;
    private OutputStream mOutStream;

    public BtConnectService(Context context, OnPrintListener listener) {
        mContext = context;
        mListener = listener;
        mState = STATE_NONE;
    }

    /**
     * 当前状态
     *
     * @return state
     */
    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
    }

    /**
     * 连接蓝牙打印机
     *
     * @param device
     */
    public synchronized void connect(BluetoothDevice device) {
        // Only one attempt runs at a time; a pending one is closed first.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeSocket();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * 连接成功后保存socket并交给打印队列写入
     */
    private void connected(BluetoothSocket socket, BluetoothDevice device) {
        OutputStream out;
        try {
            out = socket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            connectionFailed(device);
            return;
        }
        synchronized (this) {
            mSocket = socket;
            mOutStream = out;
            mConnectThread = null;
        }
        // The state must be CONNECTED before the queue's write, which returns early otherwise.
        setState(STATE_CONNECTED);
        BtPrintQueue.getQueue(mContext, device.getAddress()).write();

        if (Looper.myLooper() != null) {
            // The queue wrote and posted its reset on this thread; run it, stop() quits the loop.
            Looper.loop();
        } else {
            // The queue belongs to a newer job now, so this connection is not used.
            stop();
        }
    }

    /**
     * 写入数据
     *
     * @param out
     */
    public void write(byte[] out) {
        OutputStream os;
        synchronized (this) {
            if (mState != STATE_CONNECTED || mOutStream == null) {
                if (mListener != null) {
                    mListener.onPrintCompleted(false, "蓝牙打印机未连接，请重试");
                }
                return;
            }
            os = mOutStream;
        }
        try {
            os.write(out);
            os.flush();
            // Reported once per call, so three copies give three callbacks.
            if (mListener != null) {
                mListener.onPrintCompleted(true, "");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception during write", e);
            if (mListener != null) {
                mListener.onPrintCompleted(false, "蓝牙打印异常，请重试");
            }
            connectionLost();
        }
    }

    /**
     * 彻底停止服务：关闭socket，结束连接线程的消息循环
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        closeSocket();
        setState(STATE_NONE);
        // Called from the queue's reset, which runs on the connect thread's looper.
        Looper looper = Looper.myLooper();
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quit();
        }
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
        mOutStream = null;
    }

    private void connectionFailed(BluetoothDevice device) {
        setState(STATE_NONE);
        if (mListener != null) {
            mListener.onPrintCompleted(false, (device.getAddress() + "蓝牙打印机连接失败,请检查蓝牙或重启打印机"));
        }
    }

    private void connectionLost() {
        closeSocket();
        setState(STATE_NONE);
    }

    /**
     * 连接线程
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                // Discovery slows an RFCOMM connect down, so it is cancelled first.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            } catch (Exception e) {
                // Missing scan permission only costs speed.
                e.printStackTrace();
            }
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
                connectionFailed(mDevice);
                return;
            }
            connected(socket, mDevice);
        }

        void cancel() {
            try {
                if (socket != null && mSocket != socket) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
