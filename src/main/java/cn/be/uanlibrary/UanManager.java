package cn.be.uanlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.synerel.Loadcell_uan;

/**
 * Owns the one Loadcell_uan of the process. The load cell reports to a main-looper Handler
 * (what 200, arg1 1 = new weight, 2 = status, 6/7 = command answered ok/failed, ...), and every
 * message is passed on to the listener as it is.
 */
public class UanManager {
    private static final UanManager sInstance = new UanManager();

    private Loadcell_uan mLoadCell;
    private Listener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Listener listener = mListener;
            if (listener != null) {
                listener.onHandlerMessage(msg);
            }
        }
    };

    public static UanManager get() {
        return sInstance;
    }

    private UanManager() {
    }

    /**
     * Starts the load cell once; later calls keep the running one. Must run on a thread with a
     * Looper (the main thread), because Loadcell_uan makes its own Handler when it is built.
     */
    public synchronized void start(Context context) {
        if (mLoadCell == null) {
            mLoadCell = new Loadcell_uan(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context, mHandler);
        }
    }

    public Loadcell_uan getLoadCell() {
        return mLoadCell;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onHandlerMessage(Message msg);
    }
}
