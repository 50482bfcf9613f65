/*
 * Checks the order history screen against orders placed through the main screen. One test pays a
 * cash order and a QR order, opens the history and compares the day's count and per-method totals.
 * It then picks yesterday in the date dialog and expects everything empty. The other places a cash
 * order while the server is down so it stays local, restarts the server, presses sync, and checks
 * the pending count on the button, the progress dialog and the final toast.
 */
package com.ke51.market.view.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 历史订单 (tv_history_order → OrderListActivity) from the orders and payments the stand-in stored.
 */
public class OrderListActivityTest extends CheckoutTestBase {

    /**
     * Waits up to 2000 ms for the screen, then runs the looper 1000 ms so the order query has
     * answered before the caller reads the totals.
     */
    private OrderListActivity openHistory(MainActivity main) throws Exception {
        main.findViewById(R.id.tv_history_order).performClick();
        OrderListActivity list = next(OrderListActivity.class, 2000);
        run(1000);
        return list;
    }

    @Test
    public void listsTodaysOrdersWithTotalsPerPayMethodAndReloadsForAPickedDate() throws Exception {
        MainActivity main = login();
        addToCart(main, 6, 2);                                  // 鸡蛋(盒装) 15.9 ×2, cash
        main.findViewById(R.id.ll_cash_pay).performClick();
        until("cash order stored", 5000, () -> orders().length() == 1);
        run(3000);                                              // the receipt is printed, then the cart cleared
        addToCart(main, 8, 1);                                  // 海天酱油500ml 8.5, alipay QR
        main.findViewById(R.id.ll_pay).performClick();
        until("QR payment", 3000, () -> state().getJSONArray("payments").length() == 1);
        JSONArray pays = state().getJSONArray("payments");
        // Marks the QR payment paid as alipay through the server's URL, using the payment number
        // the server stored.
        http("/pay/" + pays.getJSONObject(0).getString("no") + "?method=alipay", null);
        until("QR order stored", 10000, () -> orders().length() == 2);

        OrderListActivity list = openHistory(main);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), list.tvDate.getText().toString());
        assertEquals("2", list.tvOrderCount.getText().toString());
        assertEquals(2, list.gvOrderList.getAdapter().getCount());
        // Cash is 15.9 × 2 = 31.8; alipay's 8.5 comes from the one paid QR order, and WeChat stays
        // 0.0.
        assertEquals("￥31.8", list.tvCashTotal.getText().toString());
        assertEquals("￥8.5", list.tvAlipayTotal.getText().toString());
        assertEquals("￥0.0", list.tvWxTotal.getText().toString());
        assertEquals("￥8.5", list.tvReachTotal.getText().toString());           // Pay/mobilePayList
        assertEquals("￥8.5", list.tvAlipayTotalReach.getText().toString());
        assertEquals(1, list.rvStat.getAdapter().getItemCount());

        list.findViewById(R.id.ll_date).performClick();                         // yesterday: nothing
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        // DatePickerDialog takes zero-based months just as Calendar returns them, so the values
        // pass straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), list.tvDate.getText().toString());
        assertEquals("0", list.tvOrderCount.getText().toString());
        assertEquals("￥0.0", list.tvCashTotal.getText().toString());
        assertEquals(0, list.rvStat.getAdapter().getItemCount());
    }

    @Test
    public void syncButtonUploadsTheOfflineOrderWithProgress() throws Exception {
        MainActivity main = login();
        stopServer();                                           // the upload fails: an offline order
        addToCart(main, 6, 1);
        main.findViewById(R.id.ll_cash_pay).performClick();
        run(3500);
        // The restarted server holds no orders, so the upload after sync is the only order it
        // counts.
        startServer("shop.json");                               // back, with no orders (and new tokens)

        OrderListActivity list = openHistory(main);
        // The button's text carries the number of orders waiting to upload, here the one placed
        // offline.
        assertEquals("同步订单(1)", list.btnSyncOrder.getText().toString());
        list.btnSyncOrder.performClick();
        // The latest dialog right after the click is the progress dialog, which must close once
        // the upload is done.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        until("offline order uploaded", 5000, () -> orders().length() == 1);
        run(1000);
        assertFalse(hud.isShowing());
        assertEquals("订单同步完成", toastText());
        assertEquals("同步订单", list.btnSyncOrder.getText().toString());
        assertEquals("1", list.tvOrderCount.getText().toString());
    }
}
