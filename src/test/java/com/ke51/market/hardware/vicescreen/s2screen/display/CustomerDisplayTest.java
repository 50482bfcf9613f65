/*
 * Checks the customer-facing Presentation that appears after login once a second display is added:
 * MarketDisplay by default, and MarketDisplay2 with the shop_vice2.json server data. Tests drive
 * MainActivity's selling screen with pick and addToCart, then read views from the presentation's
 * decor view, which shownPresentation finds. customerPaysQr settles the newest payment on the
 * local server, and until() then polls the views or the server state until the QR goes away, the
 * pages load or the ad reports arrive.
 */
package com.ke51.market.hardware.vicescreen.s2screen.display;

import android.app.Dialog;
import android.app.Presentation;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.view.activity.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The customer screen on a second display: MarketDisplay, or MarketDisplay2 with vice_version 2.
 */
public class CustomerDisplayTest extends CheckoutTestBase {

    /** Taps product tile pos of the grid: it becomes the current item. */
    private void pick(MainActivity main, int pos) throws Exception {
        // The tile tap makes the product the current item without the join key, so it never enters
        // the cart.
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        run(100);
    }

    /** The customer pays the newest QR payment (GET /pay/<no> of the stand-in). */
    private void customerPaysQr() throws Exception {
        // The newest payment is the last array element; with no payments, index -1 makes
        // getJSONObject throw.
        JSONArray pays = state().getJSONArray("payments");
        http("/pay/" + pays.getJSONObject(pays.length() - 1).getString("no"), null);
    }

    /**
     * Returns the first showing Presentation, or null; a null fails the instanceof asserts in the
     * tests.
     */
    private static Presentation shownPresentation() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof Presentation && d.isShowing()) {
                return (Presentation) d;
            }
        }
        return null;
    }

    @Test
    public void showsItemAndCartThenPayQrUntilPaidWithRotatingBanners() throws Exception {
        // The display is added before login(), and shownPresentation() is read right after it.
        ShadowDisplayManager.addDisplay("w1024dp-h600dp-land");
        MainActivity main = login();
        Presentation vice = shownPresentation();
        assertTrue(vice instanceof MarketDisplay);
        View v = vice.getWindow().getDecorView();

        addToCart(main, 6, 2);                  // 鸡蛋(盒装) 15.9 ×2
        pick(main, 8);                          // 海天酱油500ml 8.5/瓶, picked, not joined
        assertEquals("海天酱油500ml", text(v, R.id.tv_name_cur_pro));
        assertEquals("1瓶", text(v, R.id.tv_num_cur_pro));
        assertEquals("8.5", text(v, R.id.tv_total_price_cur_pro));
        // The picked soy sauce is not joined, so the cart still has one line: the eggs, 15.9 x2 =
        // 31.8.
        assertEquals("1", text(v, R.id.tv_count));
        assertEquals("31.8", text(v, R.id.tv_real_price));

        ViewPager ads = v.findViewById(R.id.vp_ad);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(2, ads.getAdapter().getCount());   // getScrollShow: 2 banners every 5 s
        int page = ads.getCurrentItem();
        // 5200 ms is more than the 5 s banner interval, so the current page must have changed.
        run(5200);
        assertNotEquals(page, ads.getCurrentItem());

        main.findViewById(R.id.ll_pay).performClick();
        // Pay shows the QR on the customer screen, and after the server marks it paid, the QR goes
        // away and the cart count drops to 0.
        until("QR on the customer screen", 3000, () -> v.findViewById(R.id.ll_qrcode).getVisibility() == View.VISIBLE);
        customerPaysQr();
        until("QR removed after paying", 15000, () -> v.findViewById(R.id.ll_qrcode).getVisibility() == View.GONE);
        assertEquals("0", text(v, R.id.tv_count));
    }

    @Test
    public void viceVersion2ShowsMerchantProductsAndBannersAndReportsLePassAd() throws Exception {
        startServer("shop_vice2.json");
        ShadowDisplayManager.addDisplay("w1024dp-h600dp-land");
        MainActivity main = login();
        Presentation vice = shownPresentation();
        assertTrue(vice instanceof MarketDisplay2);
        View v = vice.getWindow().getDecorView();
        ViewPager pros = v.findViewById(R.id.vp_pro);
        until("shop data loaded", 11000, () -> pros.getAdapter().getCount() > 0);
        assertEquals("A12", text(v, R.id.tv_booth_no));
        assertEquals("城东农贸市场A区12号", text(v, R.id.tv_address));
        assertEquals("王建国", text(v, R.id.tv_name_bottom));
        // 10 products at 8 per page take ceil(10/8) = 2 pages.
        assertEquals(2, pros.getAdapter().getCount());   // 10 products, 8 a page
        ViewPager banners = v.findViewById(R.id.viewpager);
        assertEquals(3, banners.getAdapter().getCount());
        // the 2nd banner is a LePassAd: showing it reports the ad and its two impressions
        until("LePass ad reported", 7000, () -> state().getJSONArray("ad_reports").length() == 3);
        JSONArray reports = state().getJSONArray("ad_reports");
        assertEquals("1", reports.getJSONObject(0).getJSONObject("query").getString("slot"));
        assertEquals("impression", reports.getJSONObject(2).getString("kind"));

        addToCart(main, 6, 1);                                  // the pay QR, then its removal
        main.findViewById(R.id.ll_pay).performClick();
        // Taken right after the click so that the pay dialog is the one watched for closing.
        Dialog pay = ShadowDialog.getLatestDialog();
        ImageView payQr = v.findViewById(R.id.iv_pay_qr_code);
        until("pay QR", 3000, () -> payQr.getDrawable() != null && v.findViewById(R.id.ll_qr_code).isShown());
        customerPaysQr();
        until("pay dialog closed after paying", 20000, () -> !pay.isShowing());
        run(500);
        // assertNotEquals(VISIBLE) accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, v.findViewById(R.id.ll_qr_code).getVisibility());
    }

    /** MainActivity destroyed (recreated, as on a configuration change): the old MarketDisplay2's pages stop turning. */
    @Test
    public void viceVersion2StopsTurningPagesWhenItsActivityIsDestroyed() throws Exception {
        startServer("shop_vice2.json");
        ShadowDisplayManager.addDisplay("w1024dp-h600dp-land");
        MainActivity main = login();
        ViewPager pros = shownPresentation().getWindow().getDecorView().findViewById(R.id.vp_pro);
        until("shop data loaded", 11000, () -> pros.getAdapter().getCount() > 0);
        // An array, so the anonymous listener can change the count.
        int[] turned = {0};
        main.recreate();
        run(500);
        // The listener goes on the old display's pager after recreate() and run(), so it only
        // counts turns made after the activity was destroyed.
        pros.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turned[0]++;
            }
        });
        // 10500 ms is more than one 10 s interval, so a live screen would have turned at least
        // once.
        run(10500);     // a page every 10 s while the screen lives
        assertEquals(0, turned[0]);
    }

    /** With auto-erase on (角), the head of the customer screen shows the erased total, the erase and the unit. */
    @Test
    public void headShowsAutoEraseWithTheUnit() throws Exception {
        AutoEraseConfig cfg = new AutoEraseConfig();
        cfg.eanble = true;
        cfg.fraction_unit = 0;
        // Auto-erase is on with fraction unit 0 (角): a typed price of 15.96 shows 15.9, and 15.96
        // - 15.9 = 0.06 is shown as the erased amount.
        cfg.update();
        ShadowDisplayManager.addDisplay("w1024dp-h600dp-land");
        MainActivity main = login();
        View v = shownPresentation().getWindow().getDecorView();
        pick(main, 6);                                          // 鸡蛋(盒装) 15.9/盒
        type(main, R.id.tv_price_cur_pro, "15.96");
        run(100);
        assertEquals("1盒", text(v, R.id.tv_num_cur_pro));
        assertEquals("15.9", text(v, R.id.tv_total_price_cur_pro));
        assertEquals("抹零 0.06元", text(v, R.id.tv_pro_fraction_price));
    }
}
