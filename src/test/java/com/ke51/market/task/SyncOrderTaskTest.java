/*
 * Tests offline order sync in two rounds. Each sale is made with the test server switched down, so
 * it lands in the OfflineOrder table. The server then comes back and the app must upload the
 * order: first when the user confirms the prompt shown on back, then on a fresh start of
 * MainActivity. The server's order list is checked by order number, in upload order.
 */
package com.ke51.market.task;

import android.app.Dialog;
import android.widget.TextView;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Orders finished while the server is unreachable stay as OfflineOrder rows until SyncOrderTask sends them. */
public class SyncOrderTaskTest extends CheckoutTestBase {

    /** Sells one product while the stand-in is down; returns the order's row. */
    private OfflineOrder sellWhileDown(MainActivity main, int product) throws Exception {
        http("/admin/down", "");
        addToCart(main, product, 1);
        main.findViewById(R.id.ll_cash_pay).performClick();
        run(2000);
        List<OfflineOrder> rows = DaoManager.get().getOffLineOrderDao().queryAll();
        assertEquals(1, rows.size());
        // No new order reached the server; uploaded counts the orders it already holds from
        // earlier rounds.
        assertEquals(0, orders().length() - uploaded);
        http("/admin/up", "");
        return rows.get(0);
    }

    private int uploaded;

    @Test
    public void offlineOrdersUploadedOnBackAndAfterStart() throws Exception {
        MainActivity main = login();
        DaoManager.get().getPrinterDao().deleteAll();
        // Starting with an empty offline table makes the single-row check in sellWhileDown exact.
        DaoManager.get().getOffLineOrderDao().deleteAll();

        OfflineOrder first = sellWhileDown(main, 6);
        main.onBackPressed();
        run(200);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("有1笔离线订单，是否同步", ((TextView) ask.findViewById(R.id.tv_alert_hint)).getText().toString());
        ask.findViewById(R.id.tv_alert_confirm).performClick();
        until("uploaded on back", 8000, () -> DaoManager.get().getOffLineOrderDao().queryAll().isEmpty());
        assertEquals(first.no, orders().getJSONObject(0).getString("no"));
        assertEquals("订单同步完成", toastText());
        // The server now holds one order, so the second round's check subtracts it and the new
        // order sits at index 1.
        uploaded = 1;

        OfflineOrder second = sellWhileDown(main, 7);
        screen(MainActivity.class, null);      // the next start of the selling screen
        until("uploaded 3 s after start", 8000, () -> DaoManager.get().getOffLineOrderDao().queryAll().isEmpty());
        assertEquals(second.no, orders().getJSONObject(1).getString("no"));
        assertEquals("69.9", orders().getJSONObject(1).getString("price"));
    }
}
