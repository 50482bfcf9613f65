/*
 * Sends receipts to the shop's foreground printers. Both public methods read the printer list on
 * the calling thread, then hand a job to one single-threaded executor, so order and recharge
 * prints run one at a time in submission order and off the caller's thread. Each job builds bytes
 * per printer, using PrintDataMaker with PrintDataFormat for orders and RechargePrintData for
 * recharges. It then passes them to execute, which queues them on the Bluetooth, network or USB
 * queue matching the printer's type. Failed prints are reported as a ToastEvent on the EventBus.
 */
package com.ke51.market.hardware.printer;

import android.util.Log;

import com.be.printer.connectserver.OnPrintListener;
import com.be.printer.connectserver.bt.BtPrintQueue;
import com.be.printer.connectserver.net.NetPrintQueue;
import com.be.printer.connectserver.usb.USBPrintQueue;
import com.be.printer.core.PrintDataFormat;
import com.ke51.market.App;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.Printer;
import com.ke51.market.bean.result.MemberRechargeResult;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.event.ToastEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintManager {

    /**
     * Shared by all print jobs; its single worker serializes them.
     */
    private ExecutorService mSingleThreadExecutor;

    private static PrintManager instance;

    private PrintManager() {
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Lazily creates the one instance; synchronized so two first callers cannot build two
     * executors.
     */
    public synchronized static PrintManager get() {
        if (null == instance) {
            instance = new PrintManager();
        }
        return instance;
    }

    public void orderConfirm(final Order order, final boolean manual) {
        final ArrayList<Printer> printers = DaoManager.get().getPrinterDao().queryForegroundPrinter();
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (Printer p : printers) {
                    // Automatic prints go only to printers with auto set; a manual call prints on
                    // every foreground printer.
                    if (!manual && !p.auto) {
                        continue;
                    }
                    // 获取打印的数据。
                    List<String[]> list = PrintDataMaker.genForeData(order, p, manual);
                    byte[] data;
                    // Only SPE_80 gets the 80 mm format; any other spe value falls back to 58 mm.
                    if (p.spe.equals(Printer.SPE_80))
                        data = PrintDataFormat.get().getData80(list);
                    else
                        data = PrintDataFormat.get().getData58(list);
                    execute(p, data, new OnPrintListener() {
                        @Override
                        public void onPrintCompleted(boolean isSuc, String info) {
                            if (!isSuc)
                                EventBus.getDefault().post(new ToastEvent(info));
                        }
                    });
                }
            }
        });
    }

    private void execute(final Printer printer, byte[] data, OnPrintListener listener) {
        // Null data, which the recharge builders return after an IOException, is dropped without
        // calling the listener.
        if (data == null)
            return;

        if(listener == null){
            listener = new OnPrintListener() {
                @Override
                public void onPrintCompleted(boolean isSuc, String info) {
                    Log.e("onPrintCompleted", printer.name + isSuc + info);
                }
            };
        }

        // Built-in printers also go through the Bluetooth queue, keyed by the printer's address; a
        // type matching none of the branches is dropped without notice.
        if (printer.type.equals(Printer.PRINT_BT) || printer.type.equals(Printer.PRINT_INNER)) {
            BtPrintQueue.getQueue(App.getAppContext(), printer.address).add(data, printer.count, listener);
        } else if (printer.type.equals(Printer.PRINT_NETWORK)) {
            // A non-numeric port makes parseInt throw NumberFormatException on the executor
            // thread, which ends that job's loop before the remaining printers.
            int port = Integer.parseInt(printer.port);
            NetPrintQueue.getQueue(App.getAppContext(), printer.ip, port).add(data, printer.count, listener);
        } else if (printer.type.equals(Printer.PRINT_USB)) {
            USBPrintQueue.getQueue(App.getAppContext(), printer.deviceName).add(data, printer.count, listener);
        }
    }

    /**
     * 添加前台充值打印
     */
    public void printShoppingCardRecharge(final MemberRechargeResult result) {
        if (result == null)
            return;

        // The catch covers only the query and the submission; exceptions thrown later inside run
        // are not caught here.
        try {
            final ArrayList<Printer> printers = DaoManager.get().getPrinterDao().queryForegroundPrinter();
            if (printers != null && printers.size() > 0) {
                mSingleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Printer p : printers) {
                            // 前台打印
                            if (p.notetype.equals(Printer.NOTETYPE_FOREGROUND)) {
                                byte[] data;
                                // The default is reversed from orderConfirm: only SPE_58 gets the
                                // 58 mm layout, and any other value gets 80 mm.
                                if (p.spe.equals(Printer.SPE_58))
                                    data = RechargePrintData.getShoppingCardRechargeData58(result, p);
                                else
                                    data = RechargePrintData.getShoppingCardRechargeData80(result, p);

                                execute(p, data, new OnPrintListener() {
                                    @Override
                                    public void onPrintCompleted(boolean isSuc, String info) {
                                        if (!isSuc)
                                            EventBus.getDefault().post(new ToastEvent(info));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
