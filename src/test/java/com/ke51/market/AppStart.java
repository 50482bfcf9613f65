/*
 * Runs the app under Robolectric: it resolves the manifest's launcher activity, opens it, then
 * carries out the semicolon-separated steps of the start.steps property one by one, each followed
 * by 200 ms of running. The shared state is current, the page on screen, and opened, a stack of
 * earlier pages: run() pushes onto it when the app starts another activity and pops pages that
 * have finished. find() looks up id names in the top dialog first and then in the current page;
 * texts(), print() and shot() walk views and write to stdout and target/. main() runs the one test
 * method and sets the exit code from its result.
 */
package com.ke51.market;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowDisplayManager;
import com.ke51.market.shadow.ShadowRfcommListenAdapter;
import com.ke51.market.shadow.ShadowUsbPrinterManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动收银 App（此处 Robolectric 就是 App 的宿主）：先由清单创建 App，再打开清单里 MAIN/LAUNCHER
 * 的 Activity，横屏收银机尺寸。打印屏幕上的文字，并把屏幕存成 target/NAME.png。
 * 不是测试：README 里的命令（mvn -q test-compile exec:exec@start）运行它。
 * -Dstart.steps 用 ';' 分隔的步骤驱动它：
 * type:ID=文字  click:ID  item:ID=位置[/子ID](点列表/网格的第几项)  key:条码(扫码枪按键+ENTER)  wait:毫秒  shot:NAME  texts
 * set:属性=值（替身设备的设置）  sh:命令（如向替身服务器推送）  back  beeps（秤的提示音响了几次）
 * display:限定符（加一块副屏，如 w1024dp-h600dp）  vice:NAME（副屏的文字与 PNG）
 * topscreen[:地址]（一台蓝牙顶屏连上 App 的 RFCOMM 服务）  bt（打印顶屏此后收到的行）
 * pull:ID（下拉刷新）  spoken（语音播报念过的文字）
 * usb:产品号（插上一台已授权的 USB 打印机）  printed（它收到的文字，位图记作 [位图]；字节存成 target/usb.bin）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi",
        shadows = {ShadowUsbPrinterManager.class, ShadowUsbPrinterManager.Connection.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    // Runs start() through JUnitCore, prints each failure's stack trace, and exits with 1 on any
    // failure, including an unknown step.
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Set by open(); the other pages that are still open wait in opened, the most recent on top.
    private Activity current;
    private final java.util.ArrayDeque<Activity> opened = new java.util.ArrayDeque<>();
    // The text printed last, so a toast that stays the latest is printed only once; a null resets
    // it.
    private String lastToast;
    /** 蓝牙顶屏收到的行（topscreen 连上之后） */
    private final java.util.List<String> btLines = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    @Test
    public void start() throws Exception {
        // Limits the launcher query to the app's own package; open() needs the resolved class name
        // in the intent's component, which is why it is set next.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        open(main);
        String steps = System.getProperty("start.steps", "");
        // With no steps given, it shows the first screen for half a second, prints its texts and
        // saves target/start.png.
        if (steps.trim().isEmpty()) {
            steps = "wait:500;texts;shot:start";
        }
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            switch (step.split(":")[0]) {
                case "type":
                    ((TextView) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                    break;
                case "click":
                    if (find(arg) instanceof com.suke.widget.SwitchButton) {
                        ((com.suke.widget.SwitchButton) find(arg)).toggle(false); // 开关只认触摸，点一下就是切换
                    } else {
                        find(arg).performClick();
                    }
                    break;
                case "item": {
                    // item:ID=位置 点这一项；item:ID=位置/子ID 点这一项里的那个子 View（如行里的删除）
                    String[] pos = arg.substring(arg.indexOf('=') + 1).split("/");
                    // child is a field read by clickItem and its recursion, and it is set again by
                    // every item step. For example, "item:gv=3/iv_del" clicks iv_del inside item
                    // 3, and "item:gv=3" sets child to 0.
                    child = pos.length > 1 ? current.getResources().getIdentifier(pos[1], "id", current.getPackageName()) : 0;
                    clickItem(find(arg.substring(0, arg.indexOf('='))), Integer.parseInt(pos[0]));
                    break;
                }
                case "key":
                    // getEvents turns each character into key events, and the appended "\n" adds
                    // the ENTER that ends a scanned code.
                    KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                    // 按键进有焦点的窗口：开着的对话框，否则当前页
                    Dialog focused = topDialog();
                    // The target window is chosen once, before any key of this step is sent.
                    boolean toDialog = focused != null;
                    for (KeyEvent e : map.getEvents((arg + "\n").toCharArray())) {
                        // 扫码枪的大写字母前后有 SHIFT 的按下、抬起（此处 getEvents 只给 metaState）
                        boolean shift = e.isShiftPressed();
                        // Wraps each event with an optional SHIFT press. For example, 'A' is sent
                        // as SHIFT down, A down, A up, SHIFT up; the null slots of unshifted keys
                        // are skipped.
                        for (KeyEvent k : new KeyEvent[]{shift && e.getAction() == KeyEvent.ACTION_DOWN ? new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT) : null,
                                e, shift && e.getAction() == KeyEvent.ACTION_UP ? new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT) : null}) {
                            if (k == null) continue;
                            k = fromScanner(k);
                            if (toDialog) focused.dispatchKeyEvent(k); else current.dispatchKeyEvent(k);
                        }
                    }
                    break;
                case "set":
                    // Sets a JVM system property, the place where the app's code reads these
                    // settings.
                    System.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "sh":
                    // Runs the command through sh -c with this process's output and waits until it
                    // ends, so the next step sees its effect.
                    new ProcessBuilder("sh", "-c", arg).inheritIO().start().waitFor();
                    break;
                case "back":
                    current.onBackPressed();
                    break;
                case "wait":
                    run(Long.parseLong(arg));
                    break;
                case "shot":
                    shot(arg);
                    break;
                case "texts":
                    texts();
                    break;
                case "pull":
                    pull(find(arg));
                    break;
                case "spoken":
                    spoken();
                    break;
                case "beeps":
                    beeps();
                    break;
                case "display":
                    ShadowDisplayManager.addDisplay(arg);
                    break;
                case "vice":
                    vice(arg);
                    break;
                case "topscreen":
                    // With no address given, a default one is used; lines that arrive are appended
                    // to btLines.
                    ShadowRfcommListenAdapter.connect(arg.isEmpty() ? "00:11:22:33:44:55" : arg, 5000, btLines);
                    break;
                case "bt":
                    // Iterating a synchronized list needs its lock while the connection thread may
                    // still add lines; clearing it means the next bt step prints only newer lines.
                    synchronized (btLines) {
                        for (String line : btLines) {
                            System.out.println("bt: " + line);
                        }
                        btLines.clear();
                    }
                    break;
                case "usb":
                    // The second argument gives the app permission for the device, so no
                    // permission dialog is needed.
                    shadowOf((UsbManager) current.getSystemService(Context.USB_SERVICE))
                            .addOrUpdateUsbDevice(ShadowUsbPrinterManager.printer(Integer.parseInt(arg)), true);
                    break;
                case "printed":
                    printed();
                    break;
                case "printer": {
                    // 加一行网络打印机：printer:127.0.0.1:9100（接 stubs/server/netprinter.py）
                    com.ke51.market.bean.Printer row = new com.ke51.market.bean.Printer(com.ke51.market.bean.Printer.PRINT_NETWORK);
                    // Splits at the last colon; the port is stored as a string.
                    row.ip = arg.substring(0, arg.lastIndexOf(':'));
                    row.port = arg.substring(arg.lastIndexOf(':') + 1);
                    com.ke51.market.db.dao.DaoManager.get().getPrinterDao().add(row);
                    break;
                }
                default:
                    // An unknown step ends the run as a test failure.
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // Lets work posted by the step run, and lets any activity it starts open before the
            // next step.
            run(200);
        }
    }

    /** 扫码枪的按键：来自一台名为 "scan gun" 的输入设备（App 按设备名把它和虚拟键盘分开） */
    static KeyEvent fromScanner(KeyEvent e) {
        ((ShadowInputEvent) Shadow.extract(e)).setDevice(ShadowInputDevice.makeInputDeviceNamed("scan gun"));
        return e;
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            opened.push(current);
        }
        // setup() takes the activity through create, start and resume until it is shown.
        current = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName());
    }

    /** 主线程（模拟时钟）与后台线程一起跑 ms 毫秒；新打开的 Activity 接着显示，新的 Toast 打印出来 */
    private void run(long ms) throws Exception {
        // Each 20 ms slice moves the main looper's clock, then sleeps the same real time so
        // background threads keep pace. A length that is not a multiple of 20 rounds up: for
        // example, 50 runs 60 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast == null && ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
                // 自定义布局的 Toast（MyToast）：取布局里的文字
                toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
            }
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
            // The started intent is consumed here, so each slice opens at most one new page.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            // 当前页关闭（返回、finish）后回到之前仍开着的那一页
            while (current.isFinishing() && !opened.isEmpty()) {
                current = opened.pop();
                if (!current.isFinishing()) {
                    System.out.println("== back to " + current.getClass().getSimpleName());
                }
            }
        }
    }

    private View top() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            // The top dialog's window counts as the screen when one is showing.
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    /** 最后显示、仍开着的对话框（一个进度框关掉后，它下面的对话框又在最上面），没有则 null */
    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Shown dialogs are kept in show order, so the last one still showing wins;
            // Presentations on a second display are left to vice().
            if (d.isShowing() && !(d instanceof Presentation)) {
                top = d;
            }
        }
        return top;
    }

    private View find(String idName) {
        // Turns the id name into the app's id number.
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = top().findViewById(id);
        if (v == null) {
            // Falls back to the page behind an open dialog, so its views can still be reached by
            // id.
            v = current.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    private int child;

    /** 点 v（或其中第一个列表/网格）的第 pos 项 */
    private boolean clickItem(View v, int pos) {
        if (v instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) v;
            // Only items that are on screen have a child view. For example, with first visible
            // position 10, item 12 is child 2.
            View item = a.getChildAt(pos - a.getFirstVisiblePosition());
            // performItemClick runs the adapter view's item-click listener; with a child id, only
            // that sub-view is clicked instead.
            return child != 0 ? item.findViewById(child).performClick() : a.performItemClick(item, pos, a.getItemIdAtPosition(pos));
        }
        if (v instanceof RecyclerView) {
            RecyclerView.ViewHolder h = ((RecyclerView) v).findViewHolderForAdapterPosition(pos);
            // A holder that is not laid out gives null, which counts as a miss.
            return h != null && (child != 0 ? h.itemView.findViewById(child) : h.itemView).performClick();
        }
        // Searches depth-first and stops at the first list that takes the click; this is how a
        // wrapper such as PullToRefreshGridView reaches its inner grid.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickItem(((ViewGroup) v).getChildAt(i), pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void texts() {
        System.out.println("-- texts of " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
        View top = top();
        // The dialog is printed separately only when top() returned a window other than the page's
        // own.
        if (top != current.getWindow().getDecorView()) {
            System.out.println("-- texts of the dialog");
            print(top);
        }
    }

    private void print(View v) {
        // Skips a hidden view together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                // An empty field prints its hint in parentheses, views without an id print an
                // empty name, and line breaks become spaces.
                System.out.println(name + ": " + (text.isEmpty() ? "(" + hint + ")" : text.replace('\n', ' ')));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** 手指在 v 上从上往下拖 300 像素再松开（下拉刷新） */
    private void pull(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        // DOWN at y=20, moves to 40, 120, 200 and 320, then UP at 320, all at x=50 and 20 ms
        // apart. If PullToRefreshBase starts its drag at the move to 40, the last move gives a
        // header of (320 − 40) / 2 = 140 px, past the 56 px refresh height at mdpi, so UP starts a
        // refresh.
        float[] ys = {20, 40, 120, 200, 320};
        for (int i = 0; i <= ys.length; i++) {
            // Index 0 is the down event and the index past the array is the up event, which reuses
            // the last y.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == ys.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** 秤的提示音（SoundUtils 的 raw/digital_scales）到现在响了几次 */
    private void beeps() {
        // Reads the private fields by name; the shadow counts each playback of that raw resource.
        Object pool = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.util.ReflectionHelpers.getField(
                com.ke51.market.util.SpeechUtils.get(), "soundUtils"), "mSoundPool");
        System.out.println("-- beeps: " + shadowOf((android.media.SoundPool) pool).getResourcePlaybacks(R.raw.digital_scales).size());
    }

    /** 语音播报（BDTTS 的 TextToSpeech）念过的文字 */
    private void spoken() {
        Object tts = org.robolectric.util.ReflectionHelpers.getField(
                com.ke51.market.util.BDTTS.getInstance(RuntimeEnvironment.getApplication()), "mTts");
        System.out.println("-- spoken: " + shadowOf((android.speech.tts.TextToSpeech) tts).getSpokenTextList());
    }

    /** 副屏（第二块显示屏上的 Presentation）：打印文字并存成 target/NAME.png */
    private void vice(String name) throws Exception {
        Presentation shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing()) {
                shown = (Presentation) d;
            }
        }
        if (shown == null) {
            throw new IllegalStateException("no presentation on a second display");
        }
        System.out.println("-- texts of " + shown.getClass().getSimpleName() + " on display " + shown.getDisplay().getDisplayId());
        print(shown.getWindow().getDecorView());
        shot(shown.getWindow().getDecorView(), name);
    }

    /** USB 打印机收到的字节：存成 target/usb.bin，文字按 GBK 打出来（GS v 0 光栅位图跳过） */
    private void printed() throws Exception {
        byte[] b = ShadowUsbPrinterManager.received();
        // The raw bytes are saved first, before any filtering.
        try (FileOutputStream out = new FileOutputStream(new File("target", "usb.bin"))) {
            out.write(b);
        }
        java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            // A raster block is 0x1D 'v' '0', a mode byte, then width in bytes and height, both
            // little-endian, followed by width × height data bytes. Skipping 7 plus the data, and
            // then the loop's i++, lands just past it. For example, width 48 and height 100 skip
            // 4800 data bytes.
            if (b[i] == 0x1D && i + 7 < b.length && b[i + 1] == 'v' && b[i + 2] == '0') {
                i += 7 + ((b[i + 4] & 0xFF) | (b[i + 5] & 0xFF) << 8) * ((b[i + 6] & 0xFF) | (b[i + 7] & 0xFF) << 8);
                text.write("[位图]".getBytes("GBK"));
            } else if (b[i] == '\n' || (b[i] & 0xFF) >= 0x20) {
                text.write(b[i]);
            }
        }
        System.out.println("-- printed " + b.length + " bytes\n" + new String(text.toByteArray(), "GBK"));
    }

    private void shot(String name) throws Exception {
        shot(top(), name);
    }

    private void shot(View v, String name) throws Exception {
        // Uses at least 1×1, since a bitmap cannot have a zero size before layout; the white fill
        // shows under transparent areas.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
