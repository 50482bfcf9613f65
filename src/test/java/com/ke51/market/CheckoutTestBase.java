package com.ke51.market;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ke51.market.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;

import static org.junit.Assert.fail;

/**
 * Checkout and printing tests: a cart made on the selling screen, a scan gun, the stand-in's state.
 */
public abstract class CheckoutTestBase extends AppTestBase {
    /** Taps product tile pos of the grid n times (a counted product adds one per tap), then 加入. */
    protected void addToCart(MainActivity main, int pos, int n) throws Exception {
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        for (int i = 0; i < n; i++) {
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            run(40);
        }
        main.findViewById(R.id.keyboard_join).performClick();
        run(1000);      // the join key ignores a second press within a second
    }

    /** The scan gun types code (digits, letters) + ENTER into the dialog: a hardware keyboard, not "Virtual". */
    protected static void scan(Dialog dialog, String code) {
        // On the app's device (Android 7) a clickable view takes no key focus; on this host's SDK a
        // clickable view does (focusable "auto"), and the scanner's ENTER would click it (iv_close).
        ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
        decor.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (dialog.getCurrentFocus() != null) {
            dialog.getCurrentFocus().clearFocus();
        }
        for (char c : (code + "\n").toCharArray()) {
            int key = c == '\n' ? KeyEvent.KEYCODE_ENTER
                    : Character.isDigit(c) ? KeyEvent.KEYCODE_0 + c - '0' : KeyEvent.KEYCODE_A + Character.toUpperCase(c) - 'A';
            boolean shift = Character.isUpperCase(c);
            if (shift) {
                key(dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
            }
            key(dialog, KeyEvent.ACTION_DOWN, key);
            key(dialog, KeyEvent.ACTION_UP, key);
            if (shift) {
                key(dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
            }
        }
    }

    private static void key(Dialog dialog, int action, int code) {
        KeyEvent e = new KeyEvent(action, code);
        ((ShadowInputEvent) Shadow.extract(e)).setDevice(ShadowInputDevice.makeInputDeviceNamed("scan gun"));
        dialog.dispatchKeyEvent(e);
    }

    protected JSONObject state() throws Exception {
        return new JSONObject(http("/admin/state", null));
    }

    protected JSONArray orders() throws Exception {
        return state().getJSONArray("orders");
    }

    protected interface Cond {
        boolean ok() throws Exception;
    }

    /** Runs the app until cond holds, or fails after ms. */
    protected void until(String what, long ms, Cond cond) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            if (cond.ok()) {
                return;
            }
            run(100);
        }
        if (!cond.ok()) {
            fail("timed out: " + what + " (last toast: " + toastText() + ")");
        }
    }
}
