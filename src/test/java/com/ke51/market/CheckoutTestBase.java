package com.ke51.market;

import android.app.Dialog;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.GridView;

import com.ke51.market.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout and printing tests: a cart made on the selling screen, a scan gun, the stand-in's state.
 */
public abstract class CheckoutTestBase extends AppTestBase {
    private static final int SCANNER_ID = 7;

    /** Taps product tile pos of the grid n times (a counted product adds one per tap), then 加入. */
    protected void addToCart(MainActivity main, int pos, int n) throws Exception {
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        for (int i = 0; i < n; i++) {
            grid.performItemClick(grid.getChildAt(pos), pos, pos);
            run(40);
        }
        main.findViewById(R.id.keyboard_join).performClick();
        run(100);
    }

    /** The scan gun types code + ENTER into the dialog (a hardware keyboard, not "Virtual"). */
    protected static void scan(Dialog dialog, String code) {
        InputManager im = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        if (im.getInputDevice(SCANNER_ID) == null) {
            shadowOf(im).addInputDevice(new InputDevice.Builder().setId(SCANNER_ID).setName("Scanner").build());
        }
        KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (KeyEvent e : map.getEvents((code + "\n").toCharArray())) {
            dialog.dispatchKeyEvent(new KeyEvent(e.getDownTime(), e.getEventTime(), e.getAction(), e.getKeyCode(),
                    0, e.getMetaState(), SCANNER_ID, 0));
        }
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
            fail("timed out: " + what);
        }
    }
}
