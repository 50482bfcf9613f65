/*
 * Keeps one process-wide WebSocket to the shop server and re-establishes it after failures.
 * connect builds the URL from the sn value and the merchant id, then opens the socket through
 * OkHttp with a single shared listener that updates this object's status and flags. tryReconnect
 * schedules connect again on a main-thread Handler, with a delay that grows ten seconds per
 * attempt up to forty. Nothing connects until shop info with a merchant exists. A bounded list of
 * message ids rejects duplicates through add.
 */
package com.ke51.market.net.websocket;

import android.os.Handler;
import android.os.Looper;

import com.ke51.market.bean.ShopInfo;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.DeviceUtils;
import com.ke51.market.util.ShopInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * desc   : echo管理
 */
public class EchoWebSocketManager {

    /**
     * Passed through HttpManager.local inside connect before the query string is appended.
     */
    public static final String BASE_URL = "ws://shop.example:18308/websocket";

    public static final int STATUS_CONNECTED = 0;   //已连接
    public static final int STATUS_CONNECTING = 1;  //连接中
    public static final int STATUS_RECONNECT = 2;   // 重连状态
    public static final int STATUS_DISCONNECTED = 3;    // 未连接（未开始连接）

    /**
     * The delay is reconnectCount times this step: 10 s, then 20 s, then 30 s. From the fourth
     * attempt on, the delay is capped at RECONNECT_MAX_TIME.
     */
    private final static int RECONNECT_INTERVAL = 10000;    //重连自增步长
    private final static long RECONNECT_MAX_TIME = 40000L;   //重连最大时长
    private final static int MAX_MSG_LIMIT = 80;

    /**
     * This is static and public and is written by the listener. send and ping only write to the
     * socket while it equals STATUS_CONNECTED.
     */
    public static int mCurrentStatus = STATUS_DISCONNECTED; // 当前状态

    /**
     * cancelReconnect resets this to 1 after a successful open.
     */
    private int reconnectCount = 1; // 重连次数

    private static EchoWebSocketManager instance;
    private WebSocket mWebSocket;
    private OkHttpClient mClient;
    private Request mRequest;
    private EchoWebSocketListener mListener;

    private final String CLIENT_KET_PASSWORD = "";   //证书密码

    /**
     * When this is false, tryReconnect does nothing. init sets it back to true.
     */
    public boolean needReconnect = true;

    /**
     * add returns false for an id already present. When 81 entries are held, the oldest 40 are
     * dropped before appending: adding the 82nd distinct id leaves 42 entries.
     */
    public ArrayList<String> mListMsgId = new ArrayList<String>() {
        @Override
        public boolean add(String s) {
            if (mListMsgId.contains(s)) {
                return false;
            } else {
                // 超过上限时丢弃最早的一半消息id
                if (size() > MAX_MSG_LIMIT) {
                    for (int i = 0; i < MAX_MSG_LIMIT / 2; i++) {
                        mListMsgId.remove(0);
                    }
                }
                return super.add(s);
            }
        }
    };

    /**
     * wsLogined follows the socket state set by the listener. logined is only set by login and
     * gates postLogin.
     */
    private boolean wsLogined = false;
    private boolean logined = false;

    /**
     * 重新连接并登录（断开旧连接）
     */
    public void init() {
        // needReconnect is set first so that failures of the new socket schedule retries.
        // disconnect cancels the old socket before connect replaces mWebSocket.
        needReconnect = true;
        disconnect();
        connect();
        login();
    }

    /**
     * 服务器凭连接地址里的 sn、mch_id 认出收银机，不另发登录消息：连接打开（onOpen）即已连接、已登录
     */
    public void login() {
        login(true);
    }

    public void login(boolean isSignin) {
        // Nothing is sent. Passing false makes any later postLogin a no-op.
        setLogined(isSignin);
    }

    private EchoWebSocketManager() {
        // One listener is created here and reused by every connect, so an Airfone set once applies
        // to all later sockets.
        mListener = new EchoWebSocketListener();
    }

    public static EchoWebSocketManager get() {
        if (instance == null) {
            instance = new EchoWebSocketManager();
        }
        return instance;
    }

    public boolean send(Object msgOrBytes) {
            if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
                // A String goes out as a text frame and a ByteString as a binary frame. Any other
                // type yields false and so also takes the failure branch below.
                boolean status = msgOrBytes instanceof String ? mWebSocket.send((String) msgOrBytes) : msgOrBytes instanceof ByteString && mWebSocket.send((ByteString) msgOrBytes);
                // OkHttp returns false when the socket is closing, closed or its outgoing buffer
                // is full. The flag is cleared and a retry is scheduled.
                if (!status) {
                    setWsLogined(false);
                    tryReconnect();
                }
                return status;
            }

        return false;
    }

    public void ping() {
        if (mWebSocket != null && mCurrentStatus == STATUS_CONNECTED) {
            // This is an application-level text frame, separate from the one-minute protocol ping
            // configured in connect.
            send("ping");
        }
    }

    /**
     * 尝试重连
     */
    public void tryReconnect() {
        if (!needReconnect) {
            return;
        }
        // reconnectCount 3 gives 30000 ms. A count of 5 gives 50000, which is cut to 40000.
        long delay = reconnectCount * RECONNECT_INTERVAL;
        mHandler.removeCallbacks(mReconnectRunnable);   // 只留一个待重连
        mHandler.postDelayed(mReconnectRunnable, delay > RECONNECT_MAX_TIME ? RECONNECT_MAX_TIME : delay);
        // The count only grows here and is reset only by cancelReconnect when a socket opens.
        reconnectCount++;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        if (mWebSocket != null) {
            // cancel drops the socket without a close handshake. The status is reset only when a
            // socket existed.
            mWebSocket.cancel();

            mCurrentStatus = STATUS_DISCONNECTED;
        }
    }

    /**
     * 取消重连
     */
    public void cancelReconnect() {
        mHandler.removeCallbacks(mReconnectRunnable);
        reconnectCount = 1;
    }



    public void connect() {


        ShopInfo shopInfo = ShopInfoUtils.get().getShopInfo();

        // Returns with mWebSocket and the status untouched, so no retry is scheduled from here.
        if (shopInfo == null || shopInfo.merchant == null) {
            return;
        }

        HashMap<String, String> query = new HashMap<>();
        query.put("sn", DeviceUtils.getSn());
        query.put("mch_id", shopInfo.merchant.id);

        String baseUrl = HttpManager.local(BASE_URL);

        String query_string = "";
        // The map always holds two entries, so the else branch does not run. HashMap order is
        // unspecified: "&sn=A&mch_id=7" loses its leading "&" via substring(1) and the parameters
        // may appear in either order.
        if (query.size() > 0) {
            for (HashMap.Entry<String, String> stringStringEntry : query.entrySet()) {
                query_string += "&" + stringStringEntry.getKey() + "=" + stringStringEntry.getValue();
            }
            query_string = query_string.substring(1);
            query_string = baseUrl + "?" + query_string;
        } else {
            query_string = baseUrl;
        }

        System.out.println(query_string);
        mRequest = new Request.Builder()
                .url(query_string)
                .build();

        // A fresh client is built on every connect, with ten-second read and write timeouts.
        mClient = new OkHttpClient().newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .pingInterval(1, TimeUnit.MINUTES)
                .build();
        mWebSocket = mClient.newWebSocket(mRequest, mListener);
        // shutdown lets the already enqueued connect finish. Because each connect builds a new
        // client, later attempts get a working executor.
        mClient.dispatcher().executorService().shutdown();
    }

    /**
     * The Handler is bound to the main looper, so reconnect and postLogin runnables run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // It reconnects without calling disconnect first, then sets the logined flag again.
            connect();
            EchoWebSocketManager.get().login();
        }
    };

    /**
     * Builds a TLS socket factory that trusts only the given X.509 certificates, stored under
     * aliases "0", "1" and so on. Each stream is closed after it is read. Any exception is printed
     * and null is returned.
     */
    private static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            return sslSocketFactory;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    public boolean isWsLogined() {
        return wsLogined;
    }

    public void setWsLogined(boolean wsLogined) {
        this.wsLogined = wsLogined;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }


    public void postLogin(int delay) {
        // This only acts if login already ran. After delay milliseconds it sets logined to true
        // again.
        if (!logined) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, delay);
    }

    public void close() {
        try {
            if (mWebSocket != null) {
                // 1001 is the standard WebSocket "going away" close code. needReconnect and the
                // status are left unchanged here.
                mWebSocket.close(1001, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAirfone(Airfone airfone) {
        mListener.setAirfone(airfone);
    }

    public boolean add(String msgId) {
        return mListMsgId.add(msgId);
    }

    public void remove(String msgId) {
        mListMsgId.remove(msgId);
    }
}
