/*
 * Sends a print job to a network printer over a plain TCP socket. connect starts a ConnectThread
 * that opens the socket off the caller's thread. On success that thread hands the socket to
 * connected, which wraps its streams in a ConnectedThread, marks the service connected and calls
 * back into NetPrintQueue.getQueue(...).write(), so the job's bytes are written on the connecting
 * thread. Results go to the OnPrintListener given at construction, and stop closes whichever
 * socket either thread holds.
 */
package com.be.printer.connectserver.net;

import android.content.Context;

import com.be.printer.connectserver.OnPrintListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetConnectionService {
    //连接状态
    public static final int STATE_NONE = 0;       // 未连接
    public static final int STATE_CONNECTED = 2;  // 连接成功
    private final OnPrintListener mListener;
    /**
     * Only STATE_NONE or STATE_CONNECTED; write sends nothing unless it is STATE_CONNECTED.
     */
    private int mState;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private Context mContext;

    public NetConnectionService(Context context, OnPrintListener listener) {
        mContext = context;
        mState = STATE_NONE;
        mListener = listener;
    }

    /**
     * 当前状态
     *
     * @return state
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * 设置状态
     *
     * @param state
     */
    private synchronized void setState(int state) {
        mState = state;
    }

    /**
     * 连接网络服务
     *
     * @param ip
     * @param port
     */
    public synchronized void connect(String ip, int port) {
        // A connect still in progress is dropped and its socket closed, so only the newest address
        // goes on to connected.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        mConnectThread = new ConnectThread(ip, port);
        mConnectThread.start();
    }

    /**
     * 连接操作并打开线程执行
     *
     * @param socket
     * @param name
     * @param port
     */
    public synchronized void connected(Socket socket, String name, int port) {

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
        // name is the IP the queue was looked up by, so this reaches the NetPrintQueue that
        // started the connection; its write runs on the ConnectThread that called connected.
        NetPrintQueue.getQueue(mContext, name, port).write();
    }

    /**
     * 彻底停止服务
     */
    public synchronized void stop() {
        // This also clears mConnectThread, so a ConnectThread still opening its socket fails the
        // check in its run and closes that socket itself.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * 写入数据
     *
     * @param out
     */
    public void write(byte[] out) {
        // The thread is read under the lock but written to outside it, so a slow socket write does
        // not hold up getState, stop or connect.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void connectionFailed() {
        setState(STATE_NONE);
    }

    private void connectionLost() {
        setState(STATE_NONE);
    }

    /**
     * 连接服务
     */
    private class ConnectThread extends Thread {
        private String ip;
        private int port;
        private Socket socket;

        public ConnectThread(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        @Override
        public void run() {
            try {
                // The Socket constructor resolves and connects in one step; setSoTimeout only sets
                // a 10000 ms read timeout and does not limit the connect.
                socket = new Socket(ip, port);
                socket.setSoTimeout(10000);
            } catch (IOException e) {
                e.printStackTrace();
                // socket is non-null here only when setSoTimeout threw after the connection
                // opened, so that socket is closed before failure is reported.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                mListener.onPrintCompleted(false, (ip + "连接失败,请检查网络状态或重启打印机"));
                connectionFailed();
                return;
            }
            // This must be cleared before connected(), which otherwise cancels this thread and
            // closes the socket it is about to use. A stop() or a newer connect() while connecting
            // has already dropped this thread: its socket is closed and not used.
            synchronized (NetConnectionService.this) {
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                mConnectThread = null;
            }
            connected(socket, ip, port);
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接成功之后操作所使用的线程
     */
    private class ConnectedThread extends Thread {

        private Socket mSocket;
        private final InputStream mmInStream;
        private final OutputStream mOutStream;

        /**
         * If either stream cannot be obtained it stays null; a later write then fails inside its
         * try and is reported like a lost connection.
         */
        public ConnectedThread(Socket socket) {
            mSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mmInStream = tmpIn;
            mOutStream = tmpOut;
        }

        @Override
        public void run() {
            // 不读取打印机返回信息
        }

        public void write(byte[] buffer) {
            try {
                // Each call reports its own result, so a job of three copies calls the listener
                // three times.
                mOutStream.write(buffer);

                if (mListener != null) {
                    mListener.onPrintCompleted(true, "");
                }
            } catch (Exception e) {
                if (mListener != null) {
                    mListener.onPrintCompleted(false, "网络打印异常，请重试");
                }
                connectionLost();
            }
        }

        /**
         * Waits time milliseconds before writing and reports nothing to the listener; a failure
         * only resets the state.
         */
        public void write(byte[] buffer, long time) {
            try {
                Thread.sleep(time);
                mOutStream.write(buffer);
            } catch (Exception e) {
                connectionLost();
            }
        }

        /**
         * Close errors are swallowed, so stop always goes on to reset the state.
         */
        public void cancel() {
            try {
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
