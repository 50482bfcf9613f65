/*
 * Drives the member screens end to end under Robolectric. Each test logs in, opens the member
 * manager or the create-member screen through its own views, then lays a card UID on the reader or
 * types key events as a scan gun. It then checks the shown texts, the server's admin state and the
 * bytes captured from the USB printer. The @Before hook empties the reader, clears the captured
 * bytes and attaches a bulk-endpoint printer to the shadow UsbManager, so every test starts with
 * no card and no output. The helpers step the main looper in fixed slices, either for a set time
 * or until a condition holds.
 */
package com.ke51.market.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ke51.market.AppTestBase;
import com.ke51.market.R;
import com.ke51.market.hardware.sunmi.reader.ICCardManager;
import com.ke51.market.view.dialog.BindMemberCardDialog;
import com.ke51.market.view.dialog.InputDialog;
import com.ke51.market.view.dialog.MemberCardScanDialog;
import com.ke51.market.view.dialog.MemberRechargeDialog;
import com.ke51.market.view.dialog.QRCodePayDialog;
import com.sunmi.reader.usbhid.SunmiReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member manager (with the recharge slip) and the create-member screen from the drawer,
 * with cards laid on the IC reader stand-in (SunmiReader), the scan gun and the
 * stand-in server's members (stubs/server/shop.json). The default USB printer (product id 30016)
 * is plugged in; ShadowPrinterConnection keeps what the app sends it.
 */
@Config(shadows = MemberManagerTest.ShadowPrinterConnection.class)
public class MemberManagerTest extends AppTestBase {
    /**
     * Byte sequence whose presence anywhere in the captured printer output counts as the drawer
     * having been opened. drawerOpened compares it as ISO-8859-1 text so that each byte maps to
     * one char.
     */
    private static final byte[] DRAWER_PULSE = {0x1B, 0x70, 0x00, 25, (byte) 250};

    /** The bytes the app sends to the USB printer */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowPrinterConnection extends ShadowUsbDeviceConnection {
        /**
         * Static, so it gathers output from every connection in the run, not from one shadow
         * instance. Every read, write and reset locks on it, so they never interleave.
         */
        static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

        /**
         * Appends the first length bytes of buffer and returns length, so the app sees each
         * transfer succeed in full; endpoint and timeout are ignored.
         */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (SENT) {
                SENT.write(buffer, 0, length);
            }
            return length;
        }
    }

    @Before
    public void printerAndEmptyReader() {
        // With no card laid, the scan dialog waits until a test calls setCard or types a code.
        SunmiReader.setCard(null);
        synchronized (ShadowPrinterConnection.SENT) {
            ShadowPrinterConnection.SENT.reset();
        }
        // One bulk OUT endpoint inside a printer-class interface inside one configuration, so the
        // device carries the printer class and an output endpoint.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface itf = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        itf.setEndpoints(new Parcelable[]{out});
        UsbConfiguration cfg = new UsbConfiguration(1, "printer", 0x80, 50);
        cfg.setInterfaces(new Parcelable[]{itf});
        UsbDevice printer = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 30016, 0, 0, 0, "stand-in",
                "receipt printer", "1.0", new UsbConfiguration[]{cfg}, "P1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P1";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The true flag grants permission for the device up front, so the app can open it without
        // a permission request.
        shadowOf(usb).addOrUpdateUsbDevice(printer, true);
    }

    @After
    public void takeCardAndStopReader() {
        SunmiReader.setCard(null);
        // Calls shut on the process-wide ICCardManager, so the next test starts with it shut.
        ICCardManager.get().shut();
    }

    /** Drawer → member manager, whose scan dialog opens at once */
    private MemberManagerActivity memberManager() throws Exception {
        // next waits up to 3000 ms for the member manager, and the scan dialog must already be on
        // top before any card is laid.
        click(login().findViewById(R.id.tv_member_manager));
        MemberManagerActivity a = next(MemberManagerActivity.class, 3000);
        assertTrue(top() instanceof MemberCardScanDialog);
        return a;
    }

    /** Runs until done (or max ms) */
    private void until(Callable<Boolean> done, long max) throws Exception {
        // done is checked before each 100 ms step, so nothing runs when it already holds. After
        // max ms the loop ends silently and leaves the caller's assertion to fail; for max 5000
        // that is at most 50 steps.
        for (long t = 0; t < max && !done.call(); t += 100) {
            run(100);
        }
    }

    /** A card laid on the reader, read and looked up (the scan dialog closes), the records loaded */
    private void tap(String uid) throws Exception {
        SunmiReader.setCard(uid);
        until(() -> !(top() instanceof MemberCardScanDialog), 5000);
        // The extra 300 ms lets the records request that follows the lookup answer before the
        // caller reads the list.
        run(300);
    }

    /**
     * Returns the last dialog in Robolectric's shown list that is still showing, or null if none
     * is. Closed dialogs stay in that list, hence the isShowing check.
     */
    private static Dialog top() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                top = d;
            }
        }
        return top;
    }

    private void click(View v) throws Exception {
        assertNotNull(v);
        v.performClick();
        run(60);   // ButterKnife's click debounce is lifted on the next main-loop pass
    }

    private void keys(Dialog d, int... ids) throws Exception {
        for (int id : ids) {
            click(d.findViewById(id));
        }
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A keyboard-wedge scan gun (a named input device, not the virtual keyboard) types code + ENTER, with SHIFT around capitals */
    private void scan(Dialog d, String code) throws Exception {
        // The id and name mark the events as coming from a named device rather than the virtual
        // keyboard.
        InputDevice gun = InputDeviceBuilder.newBuilder().setId(77).setName("scan gun").build();
        // Each character, plus a trailing newline for ENTER, becomes key events. For an event with
        // shift pressed, a left SHIFT down goes before its down and a left SHIFT up after its up.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents((code + "\n").toCharArray())) {
            boolean shift = e.isShiftPressed();
            if (shift && e.getAction() == KeyEvent.ACTION_DOWN) {
                press(d, gun, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
            press(d, gun, e);
            if (shift && e.getAction() == KeyEvent.ACTION_UP) {
                press(d, gun, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        }
    }

    private static void press(Dialog d, InputDevice gun, KeyEvent e) {
        // The device is set on the event before dispatch, so the dialog sees the gun as its
        // source.
        Shadow.<ShadowInputEvent>extract(e).setDevice(gun);
        d.dispatchKeyEvent(e);
    }

    private JSONObject member(String no) throws Exception {
        // Fetches the whole admin state and scans the members array for the number. It returns
        // null when none matches, so a caller's getString would then throw.
        JSONArray members = new JSONObject(http("/admin/state", null)).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("no").equals(no)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    private static byte[] received() {
        synchronized (ShadowPrinterConnection.SENT) {
            return ShadowPrinterConnection.SENT.toByteArray();
        }
    }

    private static String sent() {
        // Decodes the captured bytes as GBK so the Chinese labels on the slip can be searched as
        // text.
        return new String(received(), Charset.forName("GBK"));
    }

    private static boolean drawerOpened() {
        // ISO-8859-1 maps each byte to exactly one char, so a substring search matches byte for
        // byte whatever else was printed.
        return new String(received(), Charset.forName("ISO-8859-1"))
                .contains(new String(DRAWER_PULSE, Charset.forName("ISO-8859-1")));
    }

    @Test
    public void cardOnReaderOrTypedNumberShowsMemberAndWalletRecords() throws Exception {
        MemberManagerActivity a = memberManager();
        tap("A1B2C3D4");
        assertFalse(top() instanceof MemberCardScanDialog);
        assertEquals("100001", text(a, R.id.tv_card_no));
        assertEquals("200.00", text(a, R.id.tv_balance_price));
        RecyclerView records = a.findViewById(R.id.rv_shopping_card_record);
        assertEquals(2, records.getAdapter().getItemCount());
        View newest = records.getLayoutManager().findViewByPosition(0);
        assertEquals("消费", text(newest, R.id.item_tv_remark));
        assertEquals("-50.00", text(newest, R.id.item_tv_price));
        assertEquals("200.00", text(newest, R.id.item_tv_balance_price));

        // the scan gun reads a card number
        SunmiReader.setCard(null);
        // The card is lifted first, so this lookup can only come from the gun's key events.
        click(a.findViewById(R.id.tv_discover_card));
        scan(top(), "0A0B0C0D");
        // The shown member number changes only when the lookup answers, so the wait keys on it.
        until(() -> text(a, R.id.tv_card_no).equals("100002"), 3000);
        assertEquals("8.50", text(a, R.id.tv_balance_price));

        // 手动输入卡号 → InputDialog → getVipInfoByNo
        click(a.findViewById(R.id.tv_discover_card));
        // Tapping the hint switches the scan dialog to typed input, and the InputDialog then sits
        // on top.
        click(top().findViewById(R.id.ll_hint));
        InputDialog input = (InputDialog) top();
        input.etContent.setText("100003");
        click(input.findViewById(R.id.bt_confirm));
        until(() -> text(a, R.id.tv_card_no).equals("100003"), 3000);
        assertEquals("50.00", text(a, R.id.tv_balance_price));
    }

    /** A second card: its lookup's spinner turns in place; its records fail to load and the first card's are gone. */
    @Test
    public void secondCardSpinsInPlaceAndFailedRecordsLeaveNoneShown() throws Exception {
        MemberManagerActivity a = memberManager();
        tap("A1B2C3D4");
        RecyclerView records = a.findViewById(R.id.rv_shopping_card_record);
        // getChildCount counts rows actually laid out, unlike the adapter count, so the final zero
        // shows that no old row is still drawn.
        assertEquals(2, records.getChildCount());
        SunmiReader.setCard(null);
        click(a.findViewById(R.id.tv_discover_card));
        Dialog d = top();
        scan(d, "0A0B0C0D");
        View spinner = d.findViewById(R.id.iv_loading);
        // Runs at most 50 tasks one at a time without advancing the clock, so the spinner is
        // checked while the lookup is still pending.
        for (int i = 0; i < 50 && spinner.getAnimation() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();   // until the code is read and the lookup starts
        }
        View parent = (View) spinner.getParent();
        // A spinner narrower than its parent makes a pivot taken relative to the parent differ
        // from one taken relative to the spinner itself.
        assertTrue(parent.getWidth() > spinner.getWidth());
        Animation spin = spinner.getAnimation();
        // Initialising with both sizes resolves the pivot as on screen; start time 0 puts the
        // later 500 ms sample midway.
        spin.initialize(spinner.getWidth(), spinner.getHeight(), parent.getWidth(), parent.getHeight());
        spin.setStartTime(0);
        Transformation t = new Transformation();
        spin.getTransformation(500, t);   // half a turn
        // The spinner's own centre is mapped through the matrix and must stay within 1 px. For
        // example, a 100 px wide spinner keeps x at 50 only if it turns about its centre.
        float[] centre = {spinner.getWidth() / 2f, spinner.getHeight() / 2f};
        t.getMatrix().mapPoints(centre);
        assertEquals(spinner.getWidth() / 2f, centre[0], 1);
        assertEquals(spinner.getHeight() / 2f, centre[1], 1);

        Thread.sleep(1500);   // the lookup's answer waits on the main looper
        stopServer();         // so the records request that follows fails
        until(() -> "网络不给力，请重试".equals(toastText()), 3000);
        // The lookup itself succeeded, so the second card's number shows even though its records
        // failed.
        assertEquals("100002", text(a, R.id.tv_card_no));
        assertEquals(0, records.getChildCount());
    }

    @Test
    public void unboundCardIsBoundToTypedMemberAndThenFindsIt() throws Exception {
        MemberManagerActivity a = memberManager();
        tap("11223344");
        // This UID belongs to no member, so the bind dialog comes up in place of the records.
        BindMemberCardDialog bind = (BindMemberCardDialog) top();
        assertEquals("该卡未绑定，请输入卡号进行绑定", text(bind.getWindow().getDecorView(), R.id.tv_bind_hint));
        ((TextView) bind.findViewById(R.id.et_bind_input)).setText("100003");
        // The first confirm looks up the typed number and shows that member's name; the second
        // confirm below does the binding.
        click(bind.findViewById(R.id.tv_bind_confirm));
        until(() -> text(bind.getWindow().getDecorView(), R.id.tv_bind_name).length() > 0, 3000);
        assertEquals("王五", text(bind.getWindow().getDecorView(), R.id.tv_bind_name));
        click(bind.findViewById(R.id.tv_bind_confirm));
        until(() -> !bind.isShowing(), 3000);
        run(300);
        assertFalse(bind.isShowing());
        assertEquals("100003", text(a, R.id.tv_card_no));
        // The server's member now carries the card UID, so the later tap finds it by the card
        // alone.
        assertEquals("11223344", member("100003").getString("card_id"));

        click(a.findViewById(R.id.tv_discover_card));
        tap("11223344");
        // No dialog at all is on top: neither the scan dialog nor the bind dialog comes back.
        assertEquals(null, top());
        assertEquals("100003", text(a, R.id.tv_card_no));
        assertEquals("50.00", text(a, R.id.tv_balance_price));
    }

    @Test
    public void cashRechargeShowsChangeRaisesBalancePrintsSlipAndOpensDrawer() throws Exception {
        MemberManagerActivity a = memberManager();
        tap("A1B2C3D4");
        click(a.findViewById(R.id.tv_recharge));
        MemberRechargeDialog d = (MemberRechargeDialog) top();
        // 100 as the recharge amount, then 200 in the received-cash field, so the change is 200 −
        // 100 = 100.00.
        keys(d, R.id.tv_one, R.id.tv_zero, R.id.tv_zero, R.id.rl_real_price, R.id.tv_two, R.id.tv_zero, R.id.tv_zero);
        assertEquals("100.00", text(d.getWindow().getDecorView(), R.id.tv_change_price));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_change_price).getVisibility());
        // A gift of 20, then confirm: the balance becomes 200 + 100 + 20 = 320, and the records
        // grow from two to four.
        keys(d, R.id.rl_recharge_gift_price, R.id.tv_two, R.id.tv_zero, R.id.keyboard_confirm);
        until(() -> !d.isShowing(), 3000);
        until(() -> drawerOpened(), 4000);
        assertFalse(d.isShowing());
        assertEquals("320.00", text(a, R.id.tv_balance_price));
        // The server keeps the wallet as a number string without trailing zeros, hence 320 against
        // the screen's 320.00.
        assertEquals("320", member("100001").getString("wallet"));
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_shopping_card_record)).getAdapter().getItemCount());
        String slip = sent();
        assertTrue(slip, slip.contains("充值金额") && slip.contains("100.00") && slip.contains("20.00"));
        assertTrue(slip, slip.contains("张三") && slip.contains("320.00") && slip.contains("现金支付"));
        assertTrue(drawerOpened());
    }

    /** 1500 is above the stand-in's password threshold: the first answer asks to query, the task asks again */
    @Test
    public void scannedCodeRechargeWaitsForPasswordThenRaisesBalanceAndPrintsWithoutDrawer() throws Exception {
        MemberManagerActivity a = memberManager();
        // This card starts at 8.50, so a 1500 recharge ends at 1508.50.
        tap("0A0B0C0D");
        click(a.findViewById(R.id.tv_recharge));
        MemberRechargeDialog d = (MemberRechargeDialog) top();
        keys(d, R.id.tv_one, R.id.tv_five, R.id.tv_zero, R.id.tv_zero, R.id.tv_pay_method_scan);
        QRCodePayDialog pay = (QRCodePayDialog) top();
        assertEquals("1500.00元", text(pay.getWindow().getDecorView(), R.id.tv_price));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));   // an injected key: no input device
        // The scanned code must reach the server alone: the injected key before it must not become
        // part of the recorded auth code.
        scan(pay, "134567890123456789");
        // The query hint must show before the dialogs close and the balance changes.
        until(() -> "正在查询支付结果，请不要关闭窗口".equals(text(pay.getWindow().getDecorView(), R.id.tv_hint)), 2000);
        assertEquals("正在查询支付结果，请不要关闭窗口", text(pay.getWindow().getDecorView(), R.id.tv_hint));
        until(() -> !d.isShowing(), 5000);
        assertFalse(pay.isShowing());
        assertEquals("1508.50", text(a, R.id.tv_balance_price));
        assertEquals("1508.5", member("100002").getString("wallet"));
        JSONArray pays = new JSONObject(http("/admin/state", null)).getJSONArray("payments");
        assertEquals(1, pays.length());
        assertEquals("134567890123456789", pays.getJSONObject(0).getString("auth_code"));
        assertEquals("已支付", pays.getJSONObject(0).getString("status"));
        until(() -> sent().contains("微信支付"), 3000);
        run(1500);   // the drawer pulse would follow a second after the slip
        assertTrue(sent(), sent().contains("1500.00"));
        assertFalse(drawerOpened());
    }

    /** The card's UID ends in a 0 digit, which is part of it (ICReader cuts only the buffer's unused 00 bytes) */
    @Test
    public void createdMemberIsFoundByItsCard() throws Exception {
        MainActivity main = login();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_create_member).getVisibility());
        click(main.findViewById(R.id.tv_create_member));
        CreateMemberActivity c = next(CreateMemberActivity.class, 3000);
        // The read must keep the final 0, so the field shows all eight characters.
        SunmiReader.setCard("556677A0");
        click(c.findViewById(R.id.tv_read_ic_card));
        until(() -> text(c, R.id.et_ic_card_id).length() > 0, 3000);
        assertEquals("556677A0", text(c, R.id.et_ic_card_id));
        type(c, R.id.et_vip_no, "100009");
        type(c, R.id.et_name, "赵六");
        type(c, R.id.et_tel, "13900000009");
        type(c, R.id.et_recharge_amount, "30");
        click(c.findViewById(R.id.tv_confirm));
        // The screen finishing is the sign that the server accepted the new member.
        until(() -> c.isFinishing(), 3000);
        assertEquals("创建成功", toastText());
        assertTrue(c.isFinishing());

        click(main.findViewById(R.id.tv_member_manager));
        MemberManagerActivity a = next(MemberManagerActivity.class, 3000);
        // This screen is opened directly, and tap waits only until the scan dialog leaves the top.
        tap("556677A0");
        assertEquals("100009", text(a, R.id.tv_card_no));
        assertEquals("30.00", text(a, R.id.tv_balance_price));
    }

    @Test
    public void unknownNumberEmptyAmountAndBadCodeShowTheirMessages() throws Exception {
        MemberManagerActivity a = memberManager();
        click(top().findViewById(R.id.ll_hint));
        InputDialog input = (InputDialog) top();
        input.etContent.setText("999999");
        click(input.findViewById(R.id.bt_confirm));
        // An unknown number leaves the scan dialog on top, so another card or number can be tried.
        until(() -> "找不到该会员".equals(toastText()), 3000);
        assertEquals("找不到该会员", toastText());
        assertTrue(top() instanceof MemberCardScanDialog);

        tap("A1B2C3D4");
        click(a.findViewById(R.id.tv_recharge));
        MemberRechargeDialog d = (MemberRechargeDialog) top();
        // Confirming with no amount typed is refused and the recharge dialog stays open.
        click(d.findViewById(R.id.keyboard_confirm));
        assertEquals("错误的充值金额", toastText());
        assertTrue(d.isShowing());

        // a code the server refuses: its message, the scan dialog closes, nothing is credited
        keys(d, R.id.tv_one, R.id.tv_zero, R.id.tv_pay_method_scan);
        QRCodePayDialog pay = (QRCodePayDialog) top();
        scan(pay, "12345");
        until(() -> !pay.isShowing(), 3000);
        assertEquals("付款码无效，请重新扫码", toastText());
        assertFalse(pay.isShowing());
        assertTrue(d.isShowing());
        assertEquals("200", member("100001").getString("wallet"));
    }
}
