package com.ke51.market.hardware.sunmi;

import android.content.Context;
import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;
import com.be.printer.connectserver.bt.BtPrintQueue;
import com.be.printer.connectserver.net.NetPrintQueue;
import com.be.printer.connectserver.usb.USBPrintQueue;
import com.ke51.market.App;
import com.ke51.market.bean.Printer;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.event.ToastEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 钱箱管理
 * <br> The cash drawer hangs on the receipt printer's drawer port, so opening it means sending the
 * ESC/POS drawer pulse ESC p 0 25 250 (pin 2, on 25×2 ms, off 250×2 ms) to every 前台 printer
 * row, through the same print queues PrintManager uses (USB by product id, network by ip/port,
 * Bluetooth and the inner printer by address). A printer without a drawer ignores the pulse.
 * <p>
 * Each print queue holds one job and a later add replaces a pending one, and a receipt is usually
 * queued just before the drawer is opened (OrderFinishTask prints before its onSucceed). So the
 * pulse is sent from a worker thread after a short delay, and for a USB printer only once its
 * queue has no service left (the previous job finished). Bluetooth and network queues expose no
 * such state; for them the delay is all there is.
 */
public class CashBoxManager {
    private static final String TAG = "CashBoxManager";

    /**
     * ESC p m t1 t2
     */
    private static final byte[] CMD_OPEN_DRAWER = {0x1B, 0x70, 0x00, 25, (byte) 250};

    /**
     * 给刚加入队列的小票留出时间
     */
    private static final long DELAY_MS = 1000;
    /**
     * 等待USB打印队列空闲的最长时间
     */
    private static final long USB_IDLE_TIMEOUT_MS = 15000;
    private static final long POLL_MS = 100;

    private static CashBoxManager instance;

    private Context mContext;
    private ExecutorService mExecutor;

    private CashBoxManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CashBoxManager getInstance(Context context) {
        if (instance == null) {
            instance = new CashBoxManager(context);
        }
        return instance;
    }

    /**
     * 初始化钱箱指令的发送线程
     */
    public synchronized void init() {
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 打开钱箱；立即返回，指令在后台线程发送
     */
    public static void openDrawer() {
        final CashBoxManager manager = getInstance(App.getAppContext());
        manager.init();
        manager.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                manager.sendPulse();
            }
        });
    }

    private void sendPulse() {
        try {
            Thread.sleep(DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
        ArrayList<Printer> printers = DaoManager.get().getPrinterDao().queryForegroundPrinter();
        if (printers == null || printers.isEmpty()) {
            Log.w(TAG, "no foreground printer, cash drawer not opened");
            return;
        }
        OnPrintListener listener = new OnPrintListener() {
            @Override
            public void onPrintCompleted(boolean isSuc, String info) {
                if (!isSuc) {
                    Log.e(TAG, "open drawer failed: " + info);
                    EventBus.getDefault().post(new ToastEvent("钱箱打开失败：" + info));
                }
            }
        };
        for (Printer printer : printers) {
            if (printer.type == null) {
                continue;
            }
            // The pulse goes out once, whatever the printer's copy count.
            if (printer.type.equals(Printer.PRINT_BT) || printer.type.equals(Printer.PRINT_INNER)) {
                BtPrintQueue.getQueue(mContext, printer.address).add(CMD_OPEN_DRAWER, 1, listener);
            } else if (printer.type.equals(Printer.PRINT_NETWORK)) {
                int port;
                try {
                    port = Integer.parseInt(printer.port);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "bad port of " + printer.name + ": " + printer.port);
                    continue;
                }
                NetPrintQueue.getQueue(mContext, printer.ip, port).add(CMD_OPEN_DRAWER, 1, listener);
            } else if (printer.type.equals(Printer.PRINT_USB)) {
                if (!waitUsbIdle(printer.deviceName)) {
                    Log.w(TAG, "USB printer " + printer.deviceName + " still busy, cash drawer not opened");
                    EventBus.getDefault().post(new ToastEvent("打印机忙，钱箱未打开"));
                    continue;
                }
                USBPrintQueue.getQueue(mContext, printer.deviceName).add(CMD_OPEN_DRAWER, 1, listener);
            }
        }
    }

    /**
     * Waits until the USB queue of this device has no service, i.e. no job is connecting or
     * writing. Returns false on timeout; the polls are counted rather than timed by the clock.
     */
    private boolean waitUsbIdle(String deviceName) {
        long polls = USB_IDLE_TIMEOUT_MS / POLL_MS;
        while (USBPrintQueue.getQueue(mContext, deviceName).getUsbService() != null) {
            if (polls-- <= 0) {
                return false;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
