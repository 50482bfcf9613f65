package com.ke51.market.view.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.bean.Product;
import com.ke51.market.bean.result.CateListResult;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.view.activity.MainActivity;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class ProsFragmentTest extends AppTestBase {

    /**
     * The stand-in restarts on other goods (shop2.json): pulling the grid down first shows the lost session's
     * errmsg and keeps the old goods; once a call has renewed the session, the pull shows the new goods.
     */
    @Test
    public void pullDownReloadsTheProducts() throws Exception {
        MainActivity main = login();
        startServer("shop2.json");
        View pull = main.findViewById(R.id.gv_pros);
        GridView grid = pull.findViewById(android.R.id.list);
        pull(pull);
        run(1500);
        assertEquals("登录已过期，请重新登录", toastText());
        assertEquals(10, grid.getAdapter().getCount());

        HttpManager.getServerApi().getCateList(new HashMap<String, String>()).enqueue(new CallbackPro<CateListResult>() {
            @Override
            public void success(CateListResult result) {
            }
        });
        run(1500);
        pull(pull);
        run(3000);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("黄瓜", ((Product) grid.getAdapter().getItem(1)).name);
    }

    /** A finger drags 300 px down from the grid's top and lets go. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {20, 40, 120, 200, 320, 320};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
