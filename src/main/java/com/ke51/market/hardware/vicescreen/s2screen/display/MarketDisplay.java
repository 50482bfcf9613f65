/*
 * Renders the screen on a secondary display. It shows a header for one order line, a list of the
 * current order's lines with a line count and unpaid total, an optional QR code, and an
 * advertising banner that pages itself. The constructor inflates the layout, binds the views, then
 * sends the banner request. A successful response fills the shared banner list and schedules a
 * TimerTask that posts page changes to the main thread. Callers drive the screen through the
 * ViceDisplay methods, which store the new order or line and rewrite the views.
 */
package com.ke51.market.hardware.vicescreen.s2screen.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.adapter.viewpageradapter.AdBannerAdapter;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.result.BannerResult;
import com.ke51.market.hardware.vicescreen.s2screen.BasePresentation;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.util.ArithUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.Encode;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarketDisplay extends BasePresentation implements ViceDisplay {

    TextView tvNameCurPro;
    TextView tvNumCurPro;
    TextView tvPriceCurPro;
    TextView tvTotalPriceCurPro;
    RelativeLayout rlProFractionPrice;
    TextView tvProFractionPrice;
    TextView itemTvOrderproName;
    TextView itemTvOrderproNum;
    TextView itemTvOrderproPrice;
    TextView itemTvOrderproTotalPrice;
    LinearLayout itemLlClear;
    ImageView itemTvOrderproDel;
    RecyclerView rvOrderPro;
    TextView tvCount;
    TextView tvRealPrice;
    TextView tvEmpty;
    ImageView ivQrcode;
    LinearLayout llQrcode;
    ViewPager vpAd;

    /**
     * Backing list given to the order adapter. refreshOrder clears and refills it in place, so the
     * adapter keeps seeing the same reference.
     */
    private ArrayList<OrderPro> mListOrderPro = new ArrayList<>();
    private SimpleRecycleViewAdapter<OrderPro> mAdapterPro;
    private OrderPro mCurOpPro;
    private Order mOrder;

    private AutoEraseConfig mCfgAutoErase;

    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mBannerTask;
    private AdBannerAdapter mAdapterBanner;
    /**
     * Shared by reference with AdBannerAdapter. onLoadBannerSucceed replaces its contents in
     * place.
     */
    private List<String> mListBanner = new ArrayList<>();
    /**
     * Page last reported by the scroll callback. The timer task advances from this value.
     */
    private int mCurBannerIndex;

    public MarketDisplay(Context context, Display display) {
        super(context, display);
        setContentView(R.layout.vice_market_layout);
        // Binding must come before initView, which dereferences the bound views straight away.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        mHandler = new Handler(Looper.getMainLooper());
        // One Timer serves the whole life of this screen. Once onStop cancels it, a cancelled
        // Timer cannot schedule again.
        mTimer = new Timer();
    }

    private void initView() {
        mCfgAutoErase = new AutoEraseConfig();
        itemTvOrderproName.setTextColor(Color.WHITE);
        itemTvOrderproNum.setTextColor(Color.WHITE);
        itemTvOrderproPrice.setTextColor(Color.WHITE);
        itemTvOrderproTotalPrice.setTextColor(Color.WHITE);
        itemTvOrderproDel.setVisibility(View.GONE);
        itemLlClear.setVisibility(View.GONE);
        setupAdapter();
        HashMap<String, String> params = new HashMap<>();
        // The merchant id is read from the loaded shop info, so that info must be available when
        // the screen is constructed.
        params.put("merchant_id", ShopInfoUtils.get().getShopInfo().merchant.id);
        params.put("type", "s2_back_ad");
        HttpManager.getServerApi().getBanner(params).enqueue(new CallbackPro<BannerResult>() {
            @Override
            public void success(BannerResult result) {
                if (result.isSucceed()) {
                    // The interval arrives in seconds and is turned into milliseconds, so 3 gives
                    // 3000. A parsed value of 0 falls back to 5000 ms.
                    int delay = DecimalUtil.parseInt(result.result.interval) * 1000;
                    if (delay == 0) {
                        delay = 5000;
                    }
                    onLoadBannerSucceed(result.result.list, delay);
                }
            }
        });
    }

    private void setupAdapter() {
        // Each adapter is created at most once, so a repeated call changes nothing.
        if (mAdapterPro == null) {
            mAdapterPro = new SimpleRecycleViewAdapter<OrderPro>(getContext(),
                    mListOrderPro, R.layout.item_order_pro_market) {
                @Override
                protected void setup(SimpleRecyclerHolder holder, int position, OrderPro orderPro) {
                    // Rows alternate between white and light grey, starting with white at position
                    // 0.
                    holder.getRootView().setBackgroundColor((position % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F5F8")));
                    TextView tvName = holder.findView(R.id.item_tv_orderpro_name);
                    TextView tvNum = holder.findView(R.id.item_tv_orderpro_num);
                    TextView tvPrice = holder.findView(R.id.item_tv_order_pro_price);
                    TextView tvTotalPrice = holder.findView(R.id.item_tv_orderpro_total_price);
                    // Numbering is one-based: position 0 is shown as "1." followed by the name.
                    tvName.setText((position + 1) + "." + orderPro.name);
                    tvNum.setText(DecimalUtil.trim2Str(orderPro.num, 3) + orderPro.unit_name);
                    tvPrice.setText("" + orderPro.getOriginalPrice());
                    tvTotalPrice.setText("" + orderPro.getRealPrice());
                    holder.getRootView().findViewById(R.id.item_line).setVisibility(View.GONE);
                    holder.getRootView().findViewById(R.id.item_ll_del).setVisibility(View.GONE);
                }
            };
            rvOrderPro.setAdapter(mAdapterPro);
            rvOrderPro.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        if (mAdapterBanner == null) {
            mAdapterBanner = new AdBannerAdapter(getContext(), mListBanner);
            vpAd.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // position here is the page at the left edge of the visible area while
                    // scrolling, and it becomes the settled page once scrolling stops.
                    mCurBannerIndex = position;
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            vpAd.setAdapter(mAdapterBanner);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void refreshHead(OrderPro orderPro, boolean isShowFractionPrice) {
        mCurOpPro = orderPro;
        // The fraction row is hidden first and shown again only when a nonzero fraction is found
        // below.
        rlProFractionPrice.setVisibility(View.GONE);
        String name = "";
        String price = "";
        String count = "";
        String totalPrice = "";
        // With a null line, all four header fields end up as empty text.
        if (mCurOpPro != null) {
            name = mCurOpPro.name;
            price = "" + mCurOpPro.getOriginalPrice();
            count = DecimalUtil.trim2Str(mCurOpPro.num, 3) + mCurOpPro.unit_name;
            totalPrice = "" + mCurOpPro.getRealPrice();
            // The views are set here as well as at the end, so that every early return in the
            // erase branch still leaves the unerased values on screen.
            tvNameCurPro.setText(name);
            tvPriceCurPro.setText(price);
            tvNumCurPro.setText(count);
            tvTotalPriceCurPro.setText(totalPrice);
            if (isShowFractionPrice) {
                // Auto-erase: drop the fraction below the configured unit and show it separately
                int unit = 0;
                float realPrice = mCurOpPro.getRealPrice();
                float erase = 0;
                float multiple = 0;
                float fraction = 0;
                AutoEraseConfig cfgErase = mCfgAutoErase.load();
                // Each early return in this branch (auto-erase off, a price that is not positive,
                // or a price not above the unit) leaves the full total displayed.
                if (!cfgErase.eanble) {
                    return;
                }
                if (realPrice <= 0) {
                    return;
                }
                unit = cfgErase.fraction_unit;
                // fraction_unit 0 maps to a unit of 0.1 and 1 maps to 1; any other value maps to
                // 10. For example, unit 1 with a price of 12.35 passes the check below, because
                // 12.35 is greater than 1.
                if (unit == 0) {
                    multiple = 0.1f;
                } else if (unit == 1) {
                    multiple = 1f;
                } else {
                    multiple = 10f;
                }
                if (realPrice <= multiple) {
                    return;
                }
                if (cfgErase.round) {
                    // The number of places passed to trimByStrValue is 3 - unit - 2, which gives
                    // 1, 0 and -1 for units 0, 1 and 2. The fraction is whatever the price exceeds
                    // that result by.
                    erase = DecimalUtil.trimByStrValue(realPrice, 3 - unit - 2);
                    fraction = DecimalUtil.trim(realPrice - erase, 2);
                } else {
                    fraction = ArithUtil.divideAndRemainder(realPrice + "", multiple + "");
                    // The erased total is the price minus the value returned by
                    // ArithUtil.divideAndRemainder.
                    erase = realPrice - fraction;
                }
                fraction = DecimalUtil.trim(fraction, 2);
                // A fraction that trims to 0 at two places leaves the total as computed above,
                // with the fraction row still hidden.
                if (fraction != 0) {
                    // totalPrice is replaced here so that the final setText calls show the erased
                    // amount.
                    totalPrice = DecimalUtil.trim2Str(erase);
                    rlProFractionPrice.setVisibility(View.VISIBLE);
                    tvProFractionPrice.setText("抹零 " + fraction + "元");
                }
            }
        }
        tvNameCurPro.setText(name);
        tvPriceCurPro.setText(price);
        tvNumCurPro.setText(count);
        tvTotalPriceCurPro.setText(totalPrice);
    }

    @Override
    public void refreshOrder(Order order) {
        mOrder = order;
        // The list is cleared before the null check, so a null order empties the list and shows
        // the empty hint.
        mListOrderPro.clear();
        if (order != null) {
            mListOrderPro.addAll(order.prolist);
        }
        tvEmpty.setVisibility(mListOrderPro.size() == 0 ? View.VISIBLE : View.GONE);
        int count = 0;
        float sumPrice = 0;
        if (mOrder != null) {
            // count is the number of order lines, not the sum of their quantities. The price shown
            // is the order's unpaid amount.
            count = mOrder.prolist.size();
            sumPrice = mOrder.getUnpaidPrice();
        }
        tvCount.setText("" + count);
        tvRealPrice.setText("" + sumPrice);
        if (mAdapterPro != null) {
            mAdapterPro.notifyDataSetChanged();
        }
    }

    @Override
    public void showQrcode(String content) {
        // QR calls are ignored while the presentation is not showing, so a code sent before show
        // is dropped.
        if (!isShowing()) {
            return;
        }
        // Null or empty content hides the QR area instead of encoding.
        if (TextUtils.isEmpty(content)) {
            hideQrcode();
            return;
        }
        Bitmap btQrcode = Encode.encodeQR(new Encode.Builder(getContext()).
                setColor(getContext().getResources().getColor(R.color.black)).
                setContents(content).build());
        // If encoding returns null, the QR area keeps whatever it showed before.
        if (btQrcode != null) {
            llQrcode.setVisibility(View.VISIBLE);
            ivQrcode.setImageBitmap(btQrcode);
        }
    }

    @Override
    public void hideQrcode() {
        if (!isShowing()) {
            return;
        }
        llQrcode.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This stops the banner rotation for good, because the Timer is never recreated and a
        // later show does not restart it.
        mTimer.cancel();
    }

    private void onLoadBannerSucceed(ArrayList<String> listBanner, int interval) {
        // A banner result that arrives while the screen is not showing is discarded.
        if (!isShowing()) {
            return;
        }
        if (mBannerTask != null) {
            // The earlier rotation task is cancelled so that only one task pages the banner.
            mBannerTask.cancel();
        }
        vpAd.setVisibility(View.VISIBLE);
        mListBanner.clear();
        mListBanner.addAll(listBanner);
        mCurBannerIndex = 0;
        mAdapterBanner.notifyDataSetChanged();
        mBannerTask = new TimerTask() {
            @Override
            public void run() {
                if (mAdapterBanner == null) {
                    return;
                }
                try {
                    // TimerTask runs on the Timer's own thread, so the page change is posted to
                    // the main-looper handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The banner wraps from the last page to the first. With 3 banners,
                            // index 1 goes to 2 and index 2 goes to 0. With no banners the target
                            // is 0.
                            vpAd.setCurrentItem(
                                    mCurBannerIndex >= mAdapterBanner.getCount() - 1
                                            ? 0
                                            : mCurBannerIndex + 1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first page change comes one interval after scheduling, and then one every interval.
        mTimer.schedule(mBannerTask, interval, interval);
    }

}
