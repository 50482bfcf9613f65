/*
 * Tests the selling screen's drawer after a real login. Menu labels are read through menu, which
 * opens the drawer and returns the three toggle texts so they can be compared joined by spaces.
 * Dialogs are found with top, which takes the latest one still showing, and are tapped by view id.
 * The tests run the main looper between clicks so ButterKnife accepts the next click and async
 * work can finish.
 */
package com.ke51.market.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ke51.market.App;
import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.view.dialog.SourceProListDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer menu of the selling screen: the three toggles, source trace, the version label and
 * logout / exit.
 */
public class DrawerMenuTest extends CheckoutTestBase {

    /** Opens the drawer (ll_set_button reloads the three configs), returns its three labels. */
    private String[] menu(MainActivity main) throws Exception {
        main.findViewById(R.id.ll_set_button).performClick();
        run(50);                                    // ButterKnife takes the next click after a frame
        // The labels are returned in drawer order: face input screen, receipt printing, payment
        // voice.
        return new String[]{main.tvSetInputScreen.getText().toString(),
                main.tvSetPrintOrder.getText().toString(), main.tvSetGatherVoice.getText().toString()};
    }

    @Test
    public void togglesAreSavedAndShownAfterRestart() throws Exception {
        MainActivity main = login();
        assertEquals("刷脸输入：副屏 打印小票：开启 收款播报：开启", String.join(" ", menu(main)));
        main.findViewById(R.id.tv_set_input_screen).performClick();
        run(50);
        main.findViewById(R.id.tv_set_print_order).performClick();
        run(50);
        main.findViewById(R.id.tv_set_gather_voice).performClick();
        run(50);
        // One click on each toggle flips it: 副屏 to 主屏, 开启 to 关闭.
        assertEquals("刷脸输入：主屏 打印小票：关闭 收款播报：关闭", String.join(" ", menu(main)));

        // A fresh MainActivity must show the flipped values, so the toggles have to survive the
        // restart.
        MainActivity again = screen(MainActivity.class, null).get();
        run(300);
        assertEquals("刷脸输入：主屏 打印小票：关闭 收款播报：关闭", String.join(" ", menu(again)));
    }

    /** The dialog shown last that is still showing. */
    private static Dialog top() {
        Dialog top = null;
        // Dialogs come in the order they were shown, so the last one still showing wins; the
        // result is null if none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = d;
            }
        }
        return top;
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    @Test
    public void sourceTraceAddsScansEditsDeletesAndCommitsToAQr() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.tv_source).performClick();
        run(100);
        final Dialog list = top();
        assertTrue(list instanceof SourceProListDialog);
        RecyclerView rows = list.findViewById(R.id.rv_source_pro);

        tap(list, R.id.tv_add);
        run(100);
        Dialog edit = top();
        ((TextView) edit.findViewById(R.id.tv_name)).setText("卤牛肉");
        ((TextView) edit.findViewById(R.id.et_place_origin)).setText("山东");
        tap(edit, R.id.tv_confirm_alert);
        run(100);
        // The product added by hand is the first row.
        assertEquals(1, rows.getAdapter().getItemCount());

        tap(list, R.id.tv_scan);
        Dialog scanner = top();                                 // the scan gun reads product ids 201 (青菜) and 207 (鸡蛋)
        // The text, newline included, becomes virtual key events; each is tagged with an input
        // device named scan gun before the dialog receives it.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("201s207\n".toCharArray())) {
            ((ShadowInputEvent) Shadow.extract(e)).setDevice(ShadowInputDevice.makeInputDeviceNamed("scan gun"));
            scanner.dispatchKeyEvent(e);
        }
        run(200);
        assertEquals("已添加2条记录", toastText());
        // One row added by hand plus two scanned makes 3 rows, with 青菜 at position 1 and 鸡蛋 at
        // position 2.
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();   // edit 青菜
        run(100);
        edit = top();
        assertEquals("青菜", ((TextView) edit.findViewById(R.id.tv_name)).getText().toString());
        ((TextView) edit.findViewById(R.id.tv_name)).setText("青菜(有机)");
        tap(edit, R.id.tv_confirm_alert);
        run(100);
        assertEquals("青菜(有机)", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_name)).getText().toString());

        // Deleting the row at position 2 (鸡蛋) leaves 2 rows.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_delete).performClick();
        run(100);
        assertEquals(2, rows.getAdapter().getItemCount());

        tap(list, R.id.tv_clear_hangup_product);                // 提交 → 是否提交 → 确定
        tap(top(), R.id.tv_alert_confirm);
        // This gives the commit time to finish and the QR dialog time to show.
        run(1500);
        Dialog qr = top();
        assertTrue(qr.isShowing());
        assertTrue(((ImageView) qr.findViewById(R.id.iv_read_card)).getDrawable() instanceof BitmapDrawable);
        // Committing closes the list dialog, leaving the QR dialog on top.
        assertTrue(!list.isShowing());
    }

    @Test
    public void versionLabelChecksUpgradeAndLogoutAsksAboutOfflineOrders() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.ll_version_info).performClick();   // Bugly, no network answers
        run(1000);
        // The label keeps the version text after the upgrade check, even though no answer arrives.
        assertEquals("菜芯：v" + App.getVersionName(), main.tvVersionInfo.getText().toString());

        // With the server stopped, the cash sale is kept as an offline order; restarting the
        // server afterwards leaves it unsent until logout asks.
        stopServer();                                           // an order left offline
        addToCart(main, 6, 1);
        main.findViewById(R.id.ll_cash_pay).performClick();
        run(3500);
        startServer("shop.json");

        main.findViewById(R.id.tv_logout).performClick();
        // Logout first asks about the one offline order; declining leads to a second question,
        // return to login or exit.
        assertEquals("有1笔离线订单，是否同步", ((TextView) top().findViewById(R.id.tv_alert_hint)).getText().toString());
        tap(top(), R.id.tv_alert_cancel);                       // 退出
        assertEquals("返回至登录界面或退出", ((TextView) top().findViewById(R.id.tv_alert_hint)).getText().toString());
        tap(top(), R.id.tv_alert_confirm);                      // 返回登录
        assertNotNull(next(LoginActivity.class, 1000));
        // Returning to login starts LoginActivity and finishes the selling screen.
        assertTrue(main.isFinishing());

        MainActivity again = screen(MainActivity.class, null).get();
        run(300);
        // Back press asks the same sync question; declining it this time shows an exit dialog
        // whose cancel button reads 直接退出.
        again.onBackPressed();
        tap(top(), R.id.tv_alert_cancel);                       // 退出
        assertEquals("直接退出", ((TextView) top().findViewById(R.id.tv_alert_cancel)).getText().toString());
        tap(top(), R.id.tv_alert_cancel);                       // 直接退出
        run(200);
        assertTrue(again.isFinishing());
        // Drains every activity started so far; none may be LoginActivity, and an intent without a
        // component compares as an empty name.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }
}
