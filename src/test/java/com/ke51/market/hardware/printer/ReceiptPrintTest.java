package com.ke51.market.hardware.printer;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.shadow.ShadowUsbPrinterManager;
import com.ke51.market.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowUsbPrinterManager.class)
public class ReceiptPrintTest extends CheckoutTestBase {
    static final byte[] CUT = {0x1D, 'V', 1};
    static final byte[] DRAWER = {0x1B, 'p', 0, 25, (byte) 250};

    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String gbk(byte[] data) {
        return new String(data, Charset.forName("GBK"));
    }

    /** The default USB row (product id 30016): permission asked and granted, receipt, then ESC p. */
    @Test
    public void cashOrderPrintsOnUsbPrinterThenOpensDrawer() throws Exception {
        UsbDevice printer = ShadowUsbPrinterManager.printer(30016);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(printer, false);
        MainActivity main = login();
        addToCart(main, 6, 2);      // 鸡蛋(盒装) 15.9 x2
        addToCart(main, 7, 1);      // 金龙鱼调和油5L 69.9
        main.findViewById(R.id.ll_cash_pay).performClick();

        until("USB permission asked", 8000, () -> ShadowUsbPrinterManager.permissionRequest() != null);
        ShadowUsbPrinterManager.answerPermission(printer, true);
        until("drawer pulse", 8000, () -> indexOf(ShadowUsbPrinterManager.received(), DRAWER) > 0);

        byte[] got = ShadowUsbPrinterManager.received();
        String text = gbk(got);
        for (String s : new String[]{"老王蔬菜摊 #1", "鸡蛋(盒装)", "x2", "31.8", "金龙鱼调和油5L", "69.9", "合计",
                "101.7", "现金支付:101.7元", "扫码追溯"}) {
            assertTrue(s + " in\n" + text, text.contains(s));
        }
        int cut = indexOf(got, CUT);
        assertTrue(cut > 0 && cut < indexOf(got, DRAWER));
        assertEquals(1, orders().length());
    }
}
