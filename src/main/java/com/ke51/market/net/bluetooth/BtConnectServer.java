/*
 * Accepts one Bluetooth client and passes its incoming bytes to a listener. createServer is the
 * entry point: it tears down both threads, then after 3 seconds on the Handler's Looper starts
 * CreateServerThread, which opens the listening socket, accepts, and hands the socket to a
 * ConnectedThread that reads until failure. mState is shared by all threads; the reader loops only
 * while it is STATE_CREATED, so cancel() setting STATE_NONE also stops it. write sends on the
 * current ConnectedThread's stream from the caller's thread. Listener callbacks arrive on the
 * worker threads, except onServerCanceled, which runs on whichever thread calls cancel().
 */
package com.ke51.market.net.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Single-client RFCOMM server. It listens, accepts one client, closes the listener, then reads on
 * a separate thread. On any error it cancels and listens again after 3 seconds; the errors that
 * cancel() itself causes (closing the listener or the socket) end it without listening again.
 */
public class BtConnectServer {
    private static final String TAG = "BtService";
    /**
     * A client must connect with this same service UUID to reach this server's service record.
     */
    private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    /**
     * The server thread sets NONE, then CREATING while the listening socket opens, then CREATED,
     * which lasts for the whole connection; the reader checks for CREATED.
     */
    public static final int STATE_NONE = 0; //无连接
    public static final int STATE_LISTEN = 1;  //等待链接
    public static final int STATE_CREATING = 2; //链接中
    public static final int STATE_CREATED = 3; //已链接
    /**
     * Written only through the synchronized setState; the reader loop reads it on every pass.
     */
    private int mState = STATE_NONE;

    private BluetoothAdapter mBtAdapter;
    private Handler mHandler;
    /**
     * Both references are set on worker or Handler threads and cleared by cancel() from the
     * caller's thread.
     */
    private CreateServerThread mCreateServerThread;
    private ConnectedThread mConnectedThread;
    private onConnectEventListener mListener;

    class CreateServerThread extends Thread {
        private final BluetoothAdapter mmBtAdapter;
        private BluetoothServerSocket mmServer;
        private volatile boolean mmCanceled;

        public CreateServerThread(BluetoothAdapter btAdapter) {
            mmBtAdapter = btAdapter;
        }

        @Override
        public void run() {
            try {
                setState(STATE_CREATING);
                // The service record is named after the adapter's own name; this call and accept
                // throw IOException on errors such as Bluetooth being off, which leads to the
                // retry below.
                mmServer = mmBtAdapter.listenUsingRfcommWithServiceRecord(mBtAdapter.getName(), MY_UUID);
                setState(STATE_CREATED);
                if (mListener != null) {
                    mListener.onServerCreated();
                }
                // Blocks until a client connects or mmServer is closed; the listener is then
                // closed at once, so no second client can connect while this one is served.
                BluetoothSocket socket = mmServer.accept();
                //关闭服务
                mmServer.close();

                if (mListener != null) {
                    mListener.onDeviceConnect(socket.getRemoteDevice());
                }
                // Assigned from this worker thread; write() and cancel() read it from other
                // threads.
                mConnectedThread = new ConnectedThread(socket);
                mConnectedThread.start();
            } catch (Exception e) {
                // Any failure while listening or accepting restarts through createServer, 3
                // seconds later, with no retry limit; not the accept that cancel() aborts.
                if (!mmCanceled) {
                    createServer();
                }
            }
        }

        public void cancel() {
            mmCanceled = true;
            try {
                if (mmServer != null) {
                    mmServer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ConnectedThread extends Thread {
        private BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;
        private volatile boolean mCanceled;

        public ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        public void run() {
            try {
                mInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
                // cancel() sets STATE_NONE, so the loop ends at the latest when the read in
                // progress returns or throws.
                while (mState == STATE_CREATED) {
                    Log.i(TAG, "begin mConnectedThread");
                    int count = 0;
                    // A new buffer each pass, so the listener may keep the array it gets; only the
                    // first count bytes are data, and reads of zero or -1 bytes are not reported.
                    byte[] buffer = new byte[1024];
                    try {
                        count = mInStream.read(buffer);
                        if (mListener != null && count > 0) {
                            mListener.onGetBytes(count, buffer);
                        }
                    } catch (IOException e) {
                        // An IOException here is either a lost link or the socket closed by
                        // cancel(); only a lost link restarts, and the listener then hears
                        // onServerCanceled from the cancel() inside createServer.
                        Log.e(TAG, "disconnected", e);
                        setState(STATE_NONE);
                        //等待重连（cancel() 关掉的连接不重连）
                        if (!mCanceled) {
                            createServer();
                        }
                        break;
                    } catch (Exception e) {
                        // Any other exception, including one thrown by the listener's onGetBytes,
                        // lands here; the listener hears onServerCanceled now and again from
                        // cancel() inside createServer when it restarts.
                        if (mListener != null) {
                            mListener.onServerCanceled();
                        }
                        e.printStackTrace();
                        setState(STATE_NONE);
                        //等待重连（cancel() 关掉的连接不重连）
                        if (!mCanceled) {
                            createServer();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Reached when the socket's streams cannot be obtained; errors inside the loop are
                // caught there.
                e.printStackTrace();
                setState(STATE_NONE);
                //等待重连（cancel() 关掉的连接不重连）
                if (!mCanceled) {
                    createServer();
                }
            }
        }

        /**
         * The socket is closed first, so a pending read throws, and the reader then ends without
         * listening again. Each close is tried on its own, so one failure does not skip the rest.
         */
        public void cancel() {
            mCanceled = true;
            try {
                if (mSocket != null) {
                    mSocket.close();
                    mSocket = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mOutStream != null) {
                    mOutStream.close();
                    mOutStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mInStream != null) {
                    mInStream.close();
                    mInStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes with the platform default charset, which is UTF-8 on Android.
     */
    public void write(String data) {
        write(data.getBytes());
    }

    /**
     * Writes on the calling thread and may block; any failure, including having no connected
     * thread yet, is swallowed, so a write while disconnected has no effect and nothing reports
     * it.
     */
    public void write(byte[] out) {
        try {
            OutputStream mmOutStream = mConnectedThread.mOutStream;
            if (mmOutStream != null) {
                mmOutStream.write(out);
            }
        } catch (Exception e) {

        }
    }

    public BtConnectServer(BluetoothAdapter btAdapter) {
        mBtAdapter = btAdapter;
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a Looper thread such as the main thread, and the delayed starts run there.
        mHandler = new Handler();
    }

    /**
     * Each call cancels at once and posts its own delayed start; starts posted earlier are not
     * removed.
     */
    public void createServer() {
        cancel();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startServer(mBtAdapter); //启动蓝牙服务
            }
        }, 3000);
    }

    private void startServer(BluetoothAdapter btAdapter) {
        mCreateServerThread = new CreateServerThread(btAdapter);
        mCreateServerThread.start();
    }

    /**
     * Stops the listener before the reader and clears both references so the next start begins
     * fresh, then sets STATE_NONE, which also ends the reader loop, and finally tells the
     * listener.
     */
    public void cancel() {
        if (mCreateServerThread != null) {
            mCreateServerThread.cancel();
            mCreateServerThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
        if (mListener != null) {
            mListener.onServerCanceled();
        }
    }

    /**
     * Every state change passes through here and is logged as old -> new.
     */
    private synchronized void setState(int status) {
        Log.d(TAG, "setState() " + mState + " -> " + status);
        mState = status;
    }

    public void setListener(onConnectEventListener listener) {
        mListener = listener;
    }

    public interface onConnectEventListener {
        void onServerCreated();

        void onDeviceConnect(BluetoothDevice connectDevice);

        void onGetBytes(int count, byte[] buffer);

        void onServerCanceled();
    }
}
