/*
 * Logs in, makes the server serve shop2.json, and checks that one pull gesture on the product
 * container reloads the grid from 10 items to 5. pull builds the gesture by hand as a down event,
 * four moves and an up.
 */
package com.ke51.market.view.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.bean.Product;
import com.ke51.market.view.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ProsFragmentTest extends AppTestBase {

    /** The stand-in switches to other goods (shop2.json): one pull of the grid shows them. */
    @Test
    public void pullDownReloadsTheProducts() throws Exception {
        MainActivity main = login();
        http("/admin/load", "data=stubs/server/shop2.json");
        View pull = main.findViewById(R.id.gv_pros);
        GridView grid = pull.findViewById(android.R.id.list);
        // The first load is still shown, because changing the server's data alone does not refresh
        // the grid.
        assertEquals(10, grid.getAdapter().getCount());
        pull(pull);
        // Gives the reload three seconds to fetch and show the new goods.
        run(3000);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("黄瓜", ((Product) grid.getAdapter().getItem(1)).name);
    }

    /** A finger drags 300 px down from the grid's top and lets go. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Runs from y 20 to y 320, a 300 px drag, and the last point repeats for the up event.
        float[] ys = {20, 40, 120, 200, 320, 320};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are stamped 20 ms apart at x 50 with no meta state.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
