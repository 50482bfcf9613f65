/*
 * Runs checkouts on the selling screen and checks the bytes each kind of printer row receives: USB
 * through the shadowed printer manager, a network printer through a local Python process, and
 * Bluetooth through Robolectric's RFCOMM socket. Each test rewrites the printer table with
 * printers() before paying, because rows persist between tests. It then polls with until() until
 * the captured bytes hold CUT and, after it, DRAWER. Finally assertPrinted looks for GBK-encoded
 * receipt lines in the raw bytes, and indexOf is the byte search behind all of these checks.
 */
package com.ke51.market.hardware.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.bean.Printer;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.event.ToastEvent;
import com.ke51.market.shadow.ShadowUsbPrinterManager;
import com.ke51.market.view.activity.MainActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadows whose static hooks the USB test drives: printer, permissionRequest,
 * answerPermission and received.
 */
@Config(shadows = {ShadowUsbPrinterManager.class, ShadowUsbPrinterManager.Connection.class})
public class ReceiptPrintTest extends CheckoutTestBase {
    // The tests need CUT at an index above 0, so that receipt bytes come before it, and they need
    // DRAWER to appear after CUT.
    static final byte[] CUT = {0x1D, 'V', 1};
    static final byte[] DRAWER = {0x1B, 'p', 0, 25, (byte) 250};

    // Brute-force search that returns the first start index where every byte of part matches, or
    // -1. For example, data {1,2,3,2,3} with part {2,3} gives 1. An empty part gives 0, and a part
    // longer than data gives -1 because the outer loop never runs.
    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The shop's printer rows are these (the DB outlives a test in Robolectric's sandbox) */
    static void printers(Printer... rows) throws Exception {
        // Everything is deleted before the rows are added, so rows left by an earlier test never
        // become extra printers; called with no rows, it empties the table.
        DaoManager.get().getPrinterDao().deleteAll();
        for (Printer row : rows) {
            DaoManager.get().getPrinterDao().add(row);
        }
    }

    /** The default row of this host (DatabaseHelper) */
    static Printer usbRow() {
        Printer row = Printer.getDefaultPrint(Printer.PRINT_USB);
        // This matches the product id 30016 that the USB test gives
        // ShadowUsbPrinterManager.printer.
        row.deviceName = "30016";
        return row;
    }

    /** Each text is in the bytes, GBK encoded (raster bytes around it don't decode as text) */
    static void assertPrinted(byte[] data, String... texts) {
        for (String s : texts) {
            // The decoded text only feeds the failure message: characters other than letters,
            // numbers, punctuation, space and newline are stripped, and the text is cut to 800
            // chars. The match itself is made on GBK bytes.
            String text = new String(data, Charset.forName("GBK")).replaceAll("[^\\p{L}\\p{N}\\p{P} \n]", "");
            assertTrue(s + " not printed in " + text.substring(0, Math.min(800, text.length())),
                    indexOf(data, s.getBytes(Charset.forName("GBK"))) >= 0);
        }
    }

    /** initPrinter puts every printer row back to printing all products. */
    @Test
    public void initPrinterResetsTheProductChoiceOfEveryRow() throws Exception {
        Printer row = usbRow();
        row.all = false;
        row.pro_ids = "201,207";
        printers(row);
        // The row was saved with all=false and two product ids, so the asserts below show that
        // initPrinter changed both fields.
        DaoManager.get().getPrinterDao().initPrinter();
        row = DaoManager.get().getPrinterDao().queryAll().get(0);
        assertTrue(row.all);
        assertEquals("", row.pro_ids);
    }

    /** The default USB row (product id 30016): permission asked and granted, receipt, then ESC p. */
    @Test
    public void cashOrderPrintsOnUsbPrinterThenOpensDrawer() throws Exception {
        ShadowUsbPrinterManager.clear();
        UsbDevice printer = ShadowUsbPrinterManager.printer(30016);
        // The device is added without permission (false), so the app has to ask for it; the first
        // poll below waits for that request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(printer, false);
        MainActivity main = login();
        printers(usbRow());
        addToCart(main, 6, 2);      // 鸡蛋(盒装) 15.9 x2
        addToCart(main, 7, 1);      // 金龙鱼调和油5L 69.9
        main.findViewById(R.id.ll_cash_pay).performClick();

        until("USB permission asked", 8000, () -> ShadowUsbPrinterManager.permissionRequest() != null);
        ShadowUsbPrinterManager.answerPermission(printer, true);
        until("receipt, then drawer pulse", 8000, () -> {
            byte[] got = ShadowUsbPrinterManager.received();
            // If DRAWER is missing, indexOf gives -1, which is never greater than a CUT index, so
            // the poll keeps waiting.
            return indexOf(got, CUT) > 0 && indexOf(got, DRAWER) > indexOf(got, CUT);
        });

        byte[] got = ShadowUsbPrinterManager.received();
        // The total is the two cart lines: 15.9 x2 = 31.8, plus 69.9, gives 101.7.
        assertPrinted(got, "老王蔬菜摊 #", "鸡蛋(盒装)        15.9 x2   31.8", "金龙鱼调和油5L    69.9 x1   69.9",
                "合计：", "101.7", "现金支付:101.7元", "扫码追溯");
        // The server's state must hold exactly one order after this single cash payment.
        assertEquals(1, orders().length());
    }
    /** A 网络打印机 row: off, the code's ToastEvent is shown; on (stubs/server/netprinter.py), the next receipt prints. */
    @Test
    public void networkPrinterOffShowsToastThenNextReceiptPrints() throws Exception {
        int npPort;
        // Binding port 0 gets a free port, which is then closed again, so nothing listens there
        // during the first payment; the same port is later given to the Python printer.
        try (ServerSocket s = new ServerSocket(0)) {
            npPort = s.getLocalPort();
        }
        MainActivity main = login();
        Toasts toasts = new Toasts();
        // Registered before the first payment so the connect-failure ToastEvent is captured; it is
        // unregistered in the finally block.
        EventBus.getDefault().register(toasts);
        Printer row = new Printer(Printer.PRINT_NETWORK);
        row.ip = "127.0.0.1";
        row.port = "" + npPort;
        printers(row);

        addToCart(main, 6, 1);
        main.findViewById(R.id.ll_table_card_pay).performClick();
        until("connect failure toast", 8000, () -> toasts.seen.contains("127.0.0.1连接失败,请检查网络状态或重启打印机"));

        File out = new File(System.getProperty("java.io.tmpdir"), "netprinter-" + npPort + ".txt");
        // The test reads raw receipt bytes from the .bin file next to the --out path, and text
        // from the .txt file.
        File bin = new File(out.getPath().replace(".txt", ".bin"));
        Process printer = new ProcessBuilder("python3", "stubs/server/netprinter.py", "--port", "" + npPort,
                "--out", out.getPath()).redirectErrorStream(true).start();
        try {
            until("printer listening", 5000, () -> {
                // A connect that fails returns false, so until() keeps polling until the process
                // accepts connections.
                try (Socket ignored = new Socket("127.0.0.1", npPort)) {
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            addToCart(main, 7, 1);
            main.findViewById(R.id.ll_table_card_pay).performClick();
            // bin.exists() is checked first because reading a missing file would throw inside the
            // poll.
            until("receipt at the network printer", 8000, () -> bin.exists() && indexOf(Files.readAllBytes(bin.toPath()), CUT) > 0);
            assertPrinted(Files.readAllBytes(bin.toPath()), "老王蔬菜摊 #", "金龙鱼调和油5L", "台卡支付:69.9元");
            assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("合计："));
        } finally {
            // The process is destroyed in finally, so it never outlives a failed test.
            printer.destroy();
            EventBus.getDefault().unregister(toasts);
        }
    }

    /** A 蓝牙打印机 row: receipt and drawer pulse over RFCOMM (Robolectric's Bluetooth socket is the printer). */
    @Test
    public void bluetoothPrinterGetsReceiptThenDrawerPulse() throws Exception {
        MainActivity main = login();
        Printer row = Printer.getDefaultPrint(Printer.PRINT_BT);
        row.address = "66:55:44:33:22:11";
        printers(row);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(row.address)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The output stream sink yields the bytes written to the socket, and the drain thread
        // copies them into got.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        // got is written under its own lock because the until() poll and the final assert read it
        // from the test thread.
        Thread drain = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = in.read(buf)) != -1; ) {
                    synchronized (got) {
                        got.write(buf, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // socket closed
            }
        });
        // Daemon, because read() can block after the test ends.
        drain.setDaemon(true);
        drain.start();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads are collected instead of being lost; the previous handler
        // is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            addToCart(main, 6, 3);
            main.findViewById(R.id.ll_cash_pay).performClick();
            until("receipt, then drawer pulse over Bluetooth", 8000, () -> {
                synchronized (got) {
                    byte[] b = got.toByteArray();
                    return indexOf(b, CUT) > 0 && indexOf(b, DRAWER) > indexOf(b, CUT);
                }
            });
            // Each job's queue resets 2 s after its write, so 3 s lets that reset run while
            // crashes are still being recorded.
            run(3000);      // each job's queue reset, 2 s after its write
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        synchronized (got) {
            // 15.9 x3 = 47.7, which is both the line total and the cash amount.
            assertPrinted(got.toByteArray(), "老王蔬菜摊 #", "鸡蛋(盒装)               15.9    x3      47.7", "现金支付:47.7元");
        }
    }

    // Public, with a public method named onEvent, because greenrobot EventBus finds subscriber
    // methods by that name.
    public static class Toasts {
        /**
         * A copy-on-write list, because events may arrive on another thread while the poll calls
         * contains().
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        public void onEvent(ToastEvent e) {
            seen.add(e.message);
        }
    }
}
