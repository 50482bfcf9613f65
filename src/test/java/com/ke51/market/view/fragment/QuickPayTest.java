/*
 * Covers keypad quick pay. Cash and the pay dialog both refuse an empty cart; a table-card payment
 * for 2 x 15.9 stores a 31.8 order, clears the cart and drops the offline row. Erase typed twice
 * is replaced rather than added, and it stays out of the paylist.
 */
package com.ke51.market.view.fragment;

import android.app.Dialog;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.util.OrderManager;
import com.ke51.market.view.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Quick pay by keypad (现金支付 / 台卡支付): OrderFinishTask stores the order on the server. */
public class QuickPayTest extends CheckoutTestBase {

    @Test
    public void emptyCartRefusedThenTableCardPayStoresOrderAndClearsCart() throws Exception {
        MainActivity main = login();
        // Clearing the stored printers lets the order finish without printing.
        DaoManager.get().getPrinterDao().deleteAll();
        main.findViewById(R.id.ll_cash_pay).performClick();
        run(100);
        assertEquals("请先选购商品", toastText());
        main.findViewById(R.id.ll_pay).performClick();
        run(100);
        // The pay button gives the same refusal toast as cash pay when the cart is empty.
        assertEquals("请先选购商品", toastText());

        addToCart(main, 6, 2);      // 鸡蛋(盒装) 15.9 x2
        main.findViewById(R.id.ll_table_card_pay).performClick();
        // until polls for up to 8 s until the server holds the one order.
        until("order stored", 8000, () -> orders().length() == 1);
        JSONObject order = orders().getJSONObject(0);
        // 15.9 x 2 = 31.8.
        assertEquals("31.8", order.getString("price"));
        assertEquals("台卡支付", order.getJSONArray("paylist").getJSONObject(0).getString("pay_method"));
        assertEquals("2", order.getJSONArray("prolist").getJSONObject(0).getString("num"));
        until("order finished", 4000, () -> "订单已完成".equals(toastText()));
        until("cart cleared", 4000, () -> OrderManager.get().getPros().isEmpty());
        // The offline copy is deleted only after the order has been sent and finished.
        until("offline row deleted", 4000, () -> DaoManager.get().getOffLineOrderDao().queryAll().isEmpty());
    }

    /** A typed erase (抹零), typed again to replace it, is a discount: the order's paylist holds only the cash. */
    @Test
    public void erasedAmountIsReplacedAndNotSentAsAPayment() throws Exception {
        MainActivity main = login();
        DaoManager.get().getPrinterDao().deleteAll();
        addToCart(main, 6, 2);      // 鸡蛋(盒装) 15.9 x2
        // The erase dialog is opened twice, once typing 2 and once typing 1; the second entry
        // replaces the first, so the erase is 1 and not 3 or 21.
        for (int key : new int[]{R.id.tv_two, R.id.tv_one}) {
            main.findViewById(R.id.tv_fraction).performClick();
            run(100);
            Dialog erase = ShadowDialog.getLatestDialog();
            erase.findViewById(key).performClick();
            run(100);
            erase.findViewById(R.id.keyboard_join).performClick();
            run(100);
        }
        main.findViewById(R.id.ll_cash_pay).performClick();
        until("order stored", 8000, () -> orders().length() == 1);
        JSONArray pays = orders().getJSONObject(0).getJSONArray("paylist");
        assertEquals(1, pays.length());
        assertEquals("现金支付", pays.getJSONObject(0).getString("pay_method"));
        // The cart's 31.8 less the 1 erased leaves 30.8 paid in cash; the erase itself is not a
        // pay line.
        assertEquals("30.8", pays.getJSONObject(0).getString("price"));
    }
}
