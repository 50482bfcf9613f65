package com.ke51.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.be.printer.connectserver.bt.BtPrintQueue;
import com.be.printer.connectserver.net.NetPrintQueue;
import com.be.printer.connectserver.usb.USBPrintQueue;
import com.ke51.market.db.DatabaseHelper;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.hardware.printer.PrintManager;
import com.ke51.market.hardware.sunmi.CashBoxManager;
import com.ke51.market.util.OrderManager;
import com.ke51.market.util.SPUtils;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.view.activity.LoginActivity;
import com.ke51.market.view.activity.MainActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run the app as AppStart does, against the stand-in shop server (stubs/server/server.py),
 * started fresh on a free port for every test and pointed at with -Dmarket.host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public abstract class AppTestBase {
    public static final String TEL = "13800000000";
    public static final String PSW = "123456";

    protected Process server;
    protected int port;
    /** The screens this test has built (see screen()) */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        startServer("shop.json");
    }

    /** (Re)starts the stand-in on the same port with the data file under stubs/server/ */
    protected void startServer(String data) throws Exception {
        stopServer();
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "" + port,
                "--data", "stubs/server/" + data).redirectErrorStream(true)
                .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "stand-in-" + port + ".log")).start();
        System.setProperty("market.host", "127.0.0.1:" + port);
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        fail("stand-in server did not start");
    }

    /**
     * What the app keeps in statics outlives a test here (on a device the process ends with it): the
     * cart (OrderManager's one order), SPUtils' preferences (opened once, with the settings), the
     * offline orders and printer rows of the one database, and the printing statics. They are reset,
     * so no test leaves them to the next. The test's screens are destroyed first, as the process's
     * end ends them there: what they started (the selling screen's 30 s ping timer) stops with them.
     */
    @After
    public void forgetAppState() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        OrderManager.get().clear();
        SPUtils.clear(RuntimeEnvironment.getApplication());
        // A test that has not logged in has opened no shop database: its name needs the shop's id.
        boolean shopDatabase = ShopInfoUtils.get().getShopInfo() != null;
        if (shopDatabase) {
            DaoManager.get().getOffLineOrderDao().deleteAll();
        }
        forgetPrinters(shopDatabase);
        // ButterKnife ignores clicks until its re-enabling post runs on the main looper; a test that
        // ends before that post runs would leave every later test's clicks ignored.
        field(DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
    }

    /**
     * The printing statics: jobs still queued or waiting (CashBoxManager polls a USB queue for up to
     * 15 s) are ended, and the print queues and CashBoxManager, which keep the Context (this test's
     * Application, whose UsbManager has this test's shadow) and a failed job's service, are dropped.
     * The printer rows go back to those DatabaseHelper writes into a new database (tests replace them).
     */
    private static void forgetPrinters(boolean shopDatabase) throws Exception {
        ExecutorService printing = (ExecutorService) field(PrintManager.class, "mSingleThreadExecutor").get(PrintManager.get());
        printing.submit(() -> { }).get(10, TimeUnit.SECONDS);
        CashBoxManager drawer = (CashBoxManager) field(CashBoxManager.class, "instance").get(null);
        ExecutorService pulses = drawer == null ? null : (ExecutorService) field(CashBoxManager.class, "mExecutor").get(drawer);
        if (pulses != null) {
            pulses.shutdownNow();
            pulses.awaitTermination(5, TimeUnit.SECONDS);
        }
        field(CashBoxManager.class, "instance").set(null, null);
        ((Map<?, ?>) field(USBPrintQueue.class, "mQueueMap").get(null)).clear();
        ((Map<?, ?>) field(BtPrintQueue.class, "sBtPrintQueues").get(null)).clear();
        ((Map<?, ?>) field(NetPrintQueue.class, "mMap").get(null)).clear();
        field(NetPrintQueue.class, "mContext").set(null, null);
        if (shopDatabase) {
            DatabaseHelper db = DatabaseHelper.get(RuntimeEnvironment.getApplication());
            db.onCreate(db.getWritableDatabase(), db.getConnectionSource());
        }
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /** Runs the main looper (fake clock) and the real background threads together for ms. */
    protected void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs until the next activity is started (or fails after ms) and creates it. */
    protected <T extends Activity> T next(Class<T> cls, long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            run(50);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(cls.getName())) {
                return screen(cls, intent).get();
            }
        }
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    /** Builds and shows a screen (intent null: as the launcher starts it); it is destroyed after the test. */
    protected <T extends Activity> ActivityController<T> screen(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen;
    }

    protected LoginActivity loginScreen() {
        return screen(LoginActivity.class, null).get();
    }

    /** Logs in on the login screen with the shop of stubs/server/shop.json, returns MainActivity. */
    protected MainActivity login() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.et_tel, TEL);
        type(login, R.id.et_password, PSW);
        login.findViewById(R.id.btn_login).performClick();
        MainActivity main = next(MainActivity.class, 15000);
        run(500);
        return main;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest toast's text, also of the app's MyToast (a custom layout, where toast() gives null). */
    protected static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return toast();
        }
        return ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** GET or POST (form) to the stand-in server, returns the reply body. */
    protected String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
