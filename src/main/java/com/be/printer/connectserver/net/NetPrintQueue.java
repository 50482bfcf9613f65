/*
 * Keeps one print job per printer IP and runs it through a NetConnectionService. add stores the
 * bytes and copy count and starts a connection; the service calls write once the socket is up,
 * which sends the copies, then stops and drops the service.
 */
package com.be.printer.connectserver.net;

import android.content.Context;

import com.be.printer.connectserver.OnPrintListener;

import java.util.HashMap;
import java.util.Map;

public class NetPrintQueue {

    /**
     * Keyed by IP alone, so a later getQueue with the same IP but another port gets the queue
     * built with the first port.
     */
    private static Map<String, NetPrintQueue> mMap = new HashMap<>();

    /**
     * Set once, from the first getQueue call; later contexts are ignored.
     */
    private static Context mContext;
    private String mIp;
    private int mPort;

    private NetConnectionService mNetService;
    private byte[] mBytes;//待打印模版字节码

    private int mCount = 1;//打印份数

    private NetPrintQueue(String IP, int Port) {
        mIp = IP;
        mPort = Port;
    }

    public static NetPrintQueue getQueue(Context context, String ip, int port) {
        NetPrintQueue instance = mMap.get(ip);
        if (instance == null) {
            instance = new NetPrintQueue(ip, port);
            mMap.put(ip, instance);
        }
        if (mContext == null) mContext = context;

        return instance;
    }

    public void add(byte[] bytes, int count, OnPrintListener listener) {
        this.mBytes = bytes;
        this.mCount = count;
        connect(listener);
    }

    private void connect(OnPrintListener listener) {
        if (mBytes == null) return;
        // The service of an earlier job that is still connecting is stopped, so its socket closes.
        if (mNetService != null) mNetService.stop();
        mNetService = new NetConnectionService(mContext, listener);
        mNetService.connect(mIp, mPort);
    }

    public void write() {
        if (mNetService == null // 打印服务已释放
                || mNetService.getState() != NetConnectionService.STATE_CONNECTED) return;

        for (int i = 0; i < mCount; i++) {
            mNetService.write(mBytes);
        }
        // With the job and service cleared, a repeated write, or a connected callback from an
        // older service, returns at the null check above.
        mBytes = null;
        mNetService.stop();
        mNetService = null;
        mCount = 1;
    }

}
