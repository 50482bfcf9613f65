package com.ke51.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * type:ID=文字  click:ID  key:条码(扫码枪按键+ENTER)  wait:毫秒  shot:NAME  texts
 * set:属性=值（替身设备的设置）  sh:命令（如向替身服务器推送）  back
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Activity current;
    private String lastToast;

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        open(main);
        String steps = System.getProperty("start.steps", "");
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
                    find(arg).performClick();
                    break;
                case "key":
                    KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                    for (KeyEvent e : map.getEvents((arg + "\n").toCharArray())) {
                        current.dispatchKeyEvent(e);
                    }
                    break;
                case "set":
                    System.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    break;
                case "sh":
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
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            run(200);
        }
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== " + cls.getSimpleName());
    }

    /** 主线程（模拟时钟）与后台线程一起跑 ms 毫秒；新打开的 Activity 接着显示，新的 Toast 打印出来 */
    private void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
            }
            lastToast = toast;
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
        }
    }

    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current.getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View v = top().findViewById(id);
        if (v == null) {
            v = current.getWindow().getDecorView().findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName);
        }
        return v;
    }

    private void texts() {
        System.out.println("-- texts of " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
        View top = top();
        if (top != current.getWindow().getDecorView()) {
            System.out.println("-- texts of the dialog");
            print(top);
        }
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString().trim();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                System.out.println(name + ": " + (text.isEmpty() ? "(" + hint + ")" : text.replace('\n', ' ')));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void shot(String name) throws Exception {
        View v = top();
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
