package com.ke51.market.view.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.setting.ScalesConfig;
import com.ke51.market.util.HangUpManager;
import com.ke51.market.util.OrderManager;
import com.synerel.UARTDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The selling screen: logged in to the stand-in server with the products of
 * stubs/server/shop.json, driven through MainActivity's own views.
 * Grid positions: 0 青菜(斤) 5 五花肉(斤) 6 鸡蛋(盒装) 15.9 7 金龙鱼调和油5L 69.9 8 海天酱油 8.5 9 挂面 4.5.
 */
public class SellingTest extends AppTestBase {

    private MainActivity main;

    @Before
    public void emptyScaleAndCart() {
        UARTDriver.setWeight(0);
        // the order and the parked orders are process singletons
        OrderManager.get().clear();
        HangUpManager.get().clear();
        // saved settings outlive a test here: start from the defaults
        new AutoEraseConfig().update();
        new ScalesConfig().update();
    }

    @Test
    public void pickCategoryThenProductShowsHeadAndHighlightsTile() throws Exception {
        main = login();
        category(3); // 肉禽: 五花肉 and 鸡蛋
        assertEquals(2, grid().getCount());
        category(0);
        pick(6);
        assertEquals("鸡蛋(盒装)", text(main.getWindow().getDecorView(), R.id.tv_name_cur_pro));
        assertHead("15.9", "1盒", "15.9");
        View name = grid().getChildAt(6).findViewById(R.id.item_rl_pro_name);
        assertEquals(0xFFEAA844, ((ColorDrawable) name.getBackground()).getColor());
        pick(6); // the same counted product again adds one
        assertHead("15.9", "2盒", "31.8");
    }

    @Test
    public void scanGunSelectsTheProductWithThatBarcode() throws Exception {
        main = login();
        scan("6901234567891");
        assertEquals("金龙鱼调和油5L", text(main.getWindow().getDecorView(), R.id.tv_name_cur_pro));
        assertHead("69.9", "1桶", "69.9");
        scan("123");
        assertEquals("未找到商品，条码:123", shownToast());
        assertEquals("金龙鱼调和油5L", text(main.getWindow().getDecorView(), R.id.tv_name_cur_pro));
    }

    /** Change the price, then add at once: the server's answer comes after the head is cleared. */
    @Test
    public void keypadPriceUpdatesHeadServerAndDb() throws Exception {
        main = login();
        pick(7);
        keys(R.id.tv_six, R.id.tv_five, R.id.tv_point, R.id.tv_five);
        assertHead("65.5", "1桶", "65.5");
        click(R.id.keyboard_clear);
        assertHead("0", "1桶", "0.0");
        keys(R.id.tv_six, R.id.tv_five, R.id.tv_point, R.id.tv_five);
        main.findViewById(R.id.tv_clear_scales).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // no real time: the answer is still on its way
        click(R.id.keyboard_join);
        run(1500);
        assertEquals("金龙鱼调和油5L价格已修改", shownToast());
        assertTrue(http("/admin/state", null).contains("\"name\": \"金龙鱼调和油5L\", \"price\": \"65.5\""));
        assertEquals("65.5", DaoManager.get().getProductDao().queryById("208").price);
        assertEquals("实收65.5元", text(main.getWindow().getDecorView(), R.id.tv_real_price));
        pick(7); // the grid's product carries the new price too
        assertHead("65.5", "1桶", "65.5");
        click(R.id.keyboard_clear); // "0", then the point first: the digit follows it
        keys(R.id.tv_point, R.id.tv_five);
        assertHead("0.5", "1桶", "0.5");
    }

    @Test
    public void joinAddsOnTopRefusesZeroDeletesAndClears() throws Exception {
        main = login();
        pick(6);
        join();
        pick(9);
        join();
        assertEquals("2.挂面", cartRow(0, R.id.item_tv_orderpro_name));
        assertEquals("1.鸡蛋(盒装)", cartRow(1, R.id.item_tv_orderpro_name));
        assertCart("共2件", "实收20.4元");
        pick(5); // 五花肉 by weight, nothing on the scale
        join();
        assertEquals("商品数量不能为零", shownToast());
        assertCart("共2件", "实收20.4元");
        cartRowView(1).findViewById(R.id.item_tv_order_pro_del).performClick();
        run(100);
        assertCart("共1件", "实收4.5元");
        click(R.id.item_tv_orderpro_clear);
        assertCart("共0件", "实收0.0元");
    }

    /** 抹角 (unit 1 yuan) and 抹分 (unit 0.1) with and without rounding, and "only after discount". */
    @Test
    public void autoEraseOnJoinFollowsTheConfig() throws Exception {
        AutoEraseConfig cfg = new AutoEraseConfig();
        cfg.eanble = true;
        cfg.fraction_unit = 1;
        cfg.update();
        main = login();
        pick(6);
        join();
        assertCart("共1件", "实收15.0元");
        cfg.fraction_unit = 0;
        cfg.update();
        clearCartAndJoinEggAt1596();
        assertCart("共1件", "实收15.9元");
        cfg.round = true;
        cfg.update();
        clearCartAndJoinEggAt1596();
        assertCart("共1件", "实收16.0元");
        cfg.erase_after_discount = true;
        cfg.update();
        clearCartAndJoinEggAt1596();
        assertCart("共1件", "实收15.96元");
        click(R.id.tv_discount);
        click(R.id.tv_def_value1); // 9折: 14.364 → 14.36, then erased by rounding to 14.4
        assertCart("共1件", "实收14.4元");
    }

    @Test
    public void discountPresetsTypedEraseAndCancel() throws Exception {
        main = login();
        pick(7);
        join();
        pick(9);
        join();
        assertCart("共2件", "实收74.4元");
        click(R.id.tv_discount);
        click(R.id.tv_def_value2); // 8折
        assertCart("共2件", "实收59.52元");
        assertEquals("55.92", cartRow(1, R.id.item_tv_orderpro_total_price));
        click(R.id.tv_fraction);
        keys(R.id.tv_two);
        assertEquals("57.52", text(dialog(), R.id.tv_discounted_price));
        click(R.id.keyboard_join);
        assertCart("共2件", "实收57.52元");
        click(R.id.tv_fraction);
        click(R.id.tv_def_value2); // 抹去角
        assertCart("共2件", "实收59.0元");
        click(R.id.rl_discount_price);
        assertEquals("是否取消当前优惠", text(dialog(), R.id.tv_alert_hint));
        click(R.id.tv_alert_confirm);
        assertCart("共2件", "实收74.4元");
        assertEquals("69.9", cartRow(1, R.id.item_tv_orderpro_total_price));
        // the cancelled discount must not come back when the cart changes
        cartRowView(0).findViewById(R.id.item_tv_order_pro_del).performClick();
        run(100);
        assertCart("共1件", "实收69.9元");
    }

    /** The screen is closed within 100 ms of a cart change while a discount shows (the badge's delayed update). */
    @Test
    public void closingRightAfterACartChangeWithADiscount() throws Exception {
        login();
        ActivityController<MainActivity> screen = screen(MainActivity.class, null);
        main = screen.get();
        pick(6);
        join();
        pick(9);
        join();
        click(R.id.tv_discount);
        click(R.id.tv_def_value2); // 8折
        assertEquals("优惠 4.08", text(main.getWindow().getDecorView(), R.id.tv_discount_price));
        cartRowView(0).findViewById(R.id.item_tv_order_pro_del).performClick();
        screen.pause().stop().destroy();
        run(300);
    }

    /** On a screen of density 1.5 the dialog's arrow keeps its dimen's margin, in both modes. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-hdpi")
    public void discountArrowKeepsItsMarginOnADenseScreen() throws Exception {
        main = login();
        pick(6);
        join();
        click(R.id.tv_discount);
        View arrow = dialog().findViewById(R.id.ic_arrows);
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.dp_32), ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).topMargin);
        click(R.id.tv_fraction); // the dialog's own key: erase mode
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.dp_1_5), ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).topMargin);
    }

    @Test
    public void hangUpAndRestoreOneOrSeveral() throws Exception {
        main = login();
        pick(6);
        join();
        click(R.id.tv_hang_up);
        assertCart("共0件", "实收0.0元");
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_hangup_count));
        pick(9);
        join();
        click(R.id.tv_hang_down); // one parked, cart not empty
        click(R.id.tv_up); // park 挂面, restore 鸡蛋
        assertEquals("1.鸡蛋(盒装)", cartRow(0, R.id.item_tv_orderpro_name));
        click(R.id.tv_hang_down);
        click(R.id.tv_down); // drop 鸡蛋, restore 挂面
        assertEquals("1.挂面", cartRow(0, R.id.item_tv_orderpro_name));
        assertEquals(0, HangUpManager.get().getMap().size());

        click(R.id.tv_hang_up);
        pick(8);
        join();
        click(R.id.tv_hang_up);
        pick(6);
        join();
        click(R.id.tv_hang_up);
        click(R.id.tv_hang_down); // three parked: the list
        RecyclerView list = (RecyclerView) dialog().findViewById(R.id.list_shop);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        run(100);
        assertEquals(2, HangUpManager.get().getMap().size());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        run(100);
        assertCart("共1件", null);
        assertEquals(1, HangUpManager.get().getMap().size());
        click(R.id.tv_hang_up);
        click(R.id.tv_hang_down);
        click(R.id.tv_clear_hangup_product);
        click(R.id.tv_alert_confirm);
        assertEquals(0, HangUpManager.get().getMap().size());
        assertFalse(main.findViewById(R.id.tv_hang_down).isEnabled());
    }

    // ---------------------------------------------------------------- steps

    private void clearCartAndJoinEggAt1596() throws Exception {
        click(R.id.item_tv_orderpro_clear);
        pick(6);
        keys(R.id.tv_one, R.id.tv_five, R.id.tv_point, R.id.tv_nine, R.id.tv_six);
        join();
    }

    private AdapterView<?> grid() {
        return ReflectionHelpers.getField(main.findViewById(R.id.gv_pros), "mRefreshableView");
    }

    private void category(int pos) throws Exception {
        ((RecyclerView) main.findViewById(R.id.rv_cate)).findViewHolderForAdapterPosition(pos).itemView.performClick();
        run(100);
    }

    private void pick(int pos) throws Exception {
        AdapterView<?> grid = grid();
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        run(100);
    }

    /** keyboard_join takes one press a second */
    private void join() throws Exception {
        run(1000);
        click(R.id.keyboard_join);
    }

    private void keys(int... ids) throws Exception {
        for (int id : ids) {
            click(id);
        }
    }

    /** the view in the dialog on top, else on the screen (clicks are debounced until the looper runs) */
    private void click(int id) throws Exception {
        View v = dialog() != null ? dialog().findViewById(id) : null;
        if (v == null) {
            v = main.findViewById(id);
        }
        v.performClick();
        run(100);
    }

    private View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** a keyboard-wedge scanner: key events from an input device that is not the virtual keyboard */
    private void scan(String code) throws Exception {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents((code + "\n").toCharArray())) {
            ((ShadowInputEvent) Shadow.extract(e)).setDevice(ShadowInputDevice.makeInputDeviceNamed("scan gun"));
            main.dispatchKeyEvent(e);
        }
        run(100);
    }

    private View cartRowView(int pos) {
        return ((RecyclerView) main.findViewById(R.id.rv_order_pro)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private String cartRow(int pos, int id) {
        return ((TextView) cartRowView(pos).findViewById(id)).getText().toString();
    }

    private void assertHead(String price, String num, String total) {
        View root = main.getWindow().getDecorView();
        assertEquals(price, text(root, R.id.tv_price_cur_pro));
        assertEquals(num, text(root, R.id.tv_num_cur_pro));
        assertEquals(total, text(root, R.id.tv_total_price_cur_pro));
    }

    private void assertCart(String count, String total) {
        View root = main.findViewById(R.id.fl_container_right); // the category tiles have a tv_count too
        assertEquals(count, text(root, R.id.tv_count));
        if (total != null) {
            assertEquals(total, text(root, R.id.tv_real_price));
        }
    }

    /** MyToast shows a custom layout: its text is in toast_text */
    static String shownToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
