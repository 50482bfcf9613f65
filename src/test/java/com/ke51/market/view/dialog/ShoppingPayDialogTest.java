package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.PrintConfig;
import com.ke51.market.util.OrderManager;
import com.ke51.market.view.activity.MainActivity;
import com.sunmi.reader.usbhid.SunmiReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay dialog (ll_pay → ShoppingPayDialog) against the stand-in server, a shop without printers.
 */
public class ShoppingPayDialogTest extends CheckoutTestBase {
    private MainActivity main;
    private Dialog pay;

    /** Logs in, puts 鸡蛋(盒装) x n in the cart and opens the pay dialog (QR code selected). */
    private void openPay(int n) throws Exception {
        main = login();
        DaoManager.get().getPrinterDao().deleteAll();
        addToCart(main, 6, n);
        main.findViewById(R.id.ll_pay).performClick();
        run(300);
        pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof ShoppingPayDialog);
    }

    private void click(Dialog d, int id) throws Exception {
        d.findViewById(id).performClick();
        run(100);
    }

    private String payText(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /** The only order on the server: its single pay line's method; the cart is empty again. */
    private JSONObject paidOrder(String payMethod, String price) throws Exception {
        until("order stored on the server", 10000, () -> orders().length() == 1);
        JSONObject order = orders().getJSONObject(0);
        JSONArray pays = order.getJSONArray("paylist");
        assertEquals(1, pays.length());
        assertEquals(payMethod, pays.getJSONObject(0).getString("pay_method"));
        assertEquals(price, order.getString("price"));
        until("cart cleared", 4000, () -> OrderManager.get().getPros().isEmpty());
        until("offline row deleted", 4000, () -> {
            for (OfflineOrder row : DaoManager.get().getOffLineOrderDao().queryAll()) {
                if (row.no.equals(order.getString("no"))) {
                    return false;
                }
            }
            return true;
        });
        return order;
    }

    @Test
    public void qrCodePaidByCustomerFinishesOrder() throws Exception {
        openPay(2);
        until("QR payment opened", 5000, () -> state().getJSONArray("payments").length() == 1);
        String no = state().getJSONArray("payments").getJSONObject(0).getString("no");
        http("/pay/" + no, null);    // the customer pays on the phone
        until("支付成功", 8000, () -> payText(R.id.tv_pay_result).equals("支付成功"));
        assertEquals(no, paidOrder("微信支付", "31.8").getJSONArray("paylist").getJSONObject(0).getString("pay_no"));
    }

    /** Cash selected: a long code asks through ScanPayConfirmDialog, confirming pays it at once. */
    @Test
    public void scannedCodeAsksToSwitchThenPays() throws Exception {
        openPay(1);
        click(pay, R.id.ll_pay_cash);
        scan(pay, "134567890123456789");
        run(300);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ScanPayConfirmDialog);
        click(ask, R.id.tv_alert_confirm);
        assertTrue(pay.findViewById(R.id.ll_pay_qrcode).isSelected());
        paidOrder("微信支付", "15.9");
    }

    /** QR selected: a code is paid at once; a refused one shows the error and retry, retry goes back. */
    @Test
    public void refusedCodeShowsErrorAndRetry() throws Exception {
        openPay(1);
        scan(pay, "12345");
        until("refused", 5000, () -> pay.findViewById(R.id.tv_pay_retry).getVisibility() == View.VISIBLE);
        assertEquals("付款码无效，请重新扫码", payText(R.id.tv_pay_result));
        click(pay, R.id.tv_pay_retry);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_result).getVisibility());
        scan(pay, "284567890123456789");
        paidOrder("支付宝支付", "15.9");
    }

    /** The refused code's error stops the QR polling; after retry the customer pays the QR and the order finishes. */
    @Test
    public void qrCodePaidAfterRetryFinishesOrder() throws Exception {
        openPay(1);
        until("QR payment opened", 5000, () -> state().getJSONArray("payments").length() == 1);
        String no = state().getJSONArray("payments").getJSONObject(0).getString("no");
        scan(pay, "12345");
        until("refused", 5000, () -> pay.findViewById(R.id.tv_pay_retry).getVisibility() == View.VISIBLE);
        click(pay, R.id.tv_pay_retry);
        http("/pay/" + no, null);
        until("支付成功", 10000, () -> payText(R.id.tv_pay_result).equals("支付成功"));
        paidOrder("微信支付", "15.9");
    }

    /** A member card from the IC reader with a short wallet keeps confirm off; a scanned card pays from its wallet. */
    @Test
    public void walletCardPaysOrShortBalanceKeepsConfirmOff() throws Exception {
        openPay(1);
        click(pay, R.id.ll_pay_wallet);
        click(pay, R.id.tv_recharge);                        // 刷卡
        SunmiReader.setCard("0A0B0C0D");                     // 李四, 8.5 yuan
        until("member read", 8000, () -> payText(R.id.tv_bottom_desc).equals("你的余额8.5元"));
        SunmiReader.setCard(null);
        assertFalse(pay.findViewById(R.id.tv_confirm_pay).isEnabled());
        assertEquals("余额不足", payText(R.id.tv_confirm_pay));

        click(pay, R.id.tv_recharge);                        // 登出
        click(pay, R.id.tv_recharge);                        // 刷卡
        scan(ShadowDialog.getLatestDialog(), "A1B2C3D4");    // 张三, 200 yuan
        until("member scanned", 5000, () -> payText(R.id.tv_bottom_desc).equals("你的余额200元"));
        click(pay, R.id.tv_confirm_pay);
        paidOrder("余额支付", "15.9");
        assertEquals("184.1", state().getJSONArray("members").getJSONObject(0).getString("wallet"));
    }

    @Test
    public void cashConfirmFinishesOrder() throws Exception {
        openPay(1);
        click(pay, R.id.ll_pay_cash);
        assertEquals("确认收款", payText(R.id.tv_confirm_pay));
        click(pay, R.id.tv_confirm_pay);
        paidOrder("现金支付", "15.9");
    }

    /** With the face-pay app: AliFaceVerifyTask through the Zoloz stand-in, then micropay by face. */
    @Test
    public void facePayFinishesOrder() throws Exception {
        PackageInfo smile = new PackageInfo();
        smile.packageName = "com.alipay.zoloz.smile";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(smile);
        openPay(1);
        click(pay, R.id.ll_pay_face);
        assertEquals("开始刷脸", payText(R.id.tv_confirm_pay));
        click(pay, R.id.tv_confirm_pay);
        paidOrder("支付宝支付", "15.9");
        assertEquals(1, state().getJSONArray("smile").length());
        // the app's own pay host is asked over https (market.host sends it to the plain stand-in)
        assertTrue(HttpManager.getServerApi().smilePayInit(new HashMap<String, String>()).request().url().isHttps());
    }

    /** Without it: the download path ends in the system installer with the downloaded apk. */
    @Test
    public void faceAppMissingDownloadsAndInstalls() throws Exception {
        openPay(1);
        click(pay, R.id.ll_pay_face);
        click(ShadowDialog.getLatestDialog(), R.id.tv_alert_confirm);     // 下载
        Intent[] install = new Intent[1];
        until("installer opened", 10000, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(pay.findViewById(R.id.ll_pay_qrcode).isSelected());
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "download_market/smile.apk");
        assertTrue(apk.length() > 0);
    }

    /** The print box saves PrintConfig; while a code waits for the password, scans are refused and closing asks. */
    @Test
    public void printBoxSavedAndClosingWhilePayingAsks() throws Exception {
        main = login();
        DaoManager.get().getPrinterDao().deleteAll();
        addToCart(main, 7, 15);      // 1048.5 yuan: the code waits for the customer's password
        main.findViewById(R.id.ll_pay).performClick();
        run(300);
        pay = ShadowDialog.getLatestDialog();
        click(pay, R.id.ll_print_after_finish);
        assertFalse(((PrintConfig) new PrintConfig().load()).printAfterOrder);

        scan(pay, "134567890123456789");
        until("paying", 3000, () -> payText(R.id.tv_pay_result).equals("用户支付中，需要输入密码"));
        scan(pay, "134567890123456780");
        run(100);
        assertEquals("现在不能刷码支付", toastText());
        click(pay, R.id.iv_close);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("正在支付中", ((TextView) ask.findViewById(R.id.tv_alert_title)).getText().toString());
        assertTrue(pay.isShowing());
        click(ask, R.id.tv_alert_confirm);
        assertFalse(pay.isShowing());
    }
}
