/*
 * Shows one day's orders and payment records for the shop. The order grid and the per-method
 * totals come from the order-list request, and the record list and reach totals come from the stat
 * request; both requests send the shared date string. onCreate binds the views, sets the date to
 * today and loads both. The refresh icon and the date picker reload both for the current date. The
 * sync button uploads locally stored offline orders in a queued task, showing a progress HUD, and
 * mSyncing stops a second sync from starting while one runs.
 */
package com.ke51.market.view.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ke51.market.R;
import com.ke51.market.adapter.gridadapter.OrderListAdapter;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.OrderList;
import com.ke51.market.bean.ReachDetail;
import com.ke51.market.bean.result.OrderListResult;
import com.ke51.market.bean.result.ReachDetailResult;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.task.SyncOrderTask;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderListActivity extends BaseActivity {

    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.btn_sync_order)
    Button btnSyncOrder;
    @BindView(R.id.ll_date)
    LinearLayout llDate;
    @BindView(R.id.gv_order_list)
    GridView gvOrderList;
    @BindView(R.id.iv_refresh)
    ImageView ivRefresh;
    @BindView(R.id.item_tv_time)
    TextView itemTvTime;
    @BindView(R.id.item_tv_amount)
    TextView itemTvAmount;
    @BindView(R.id.item_tv_from)
    TextView itemTvFrom;
    @BindView(R.id.rv_stat)
    RecyclerView rvStat;
    @BindView(R.id.tv_wx_total)
    TextView tvWxTotal;
    @BindView(R.id.tv_alipay_total)
    TextView tvAlipayTotal;
    @BindView(R.id.tv_cash_total)
    TextView tvCashTotal;
    @BindView(R.id.tv_other_total)
    TextView tvOtherTotal;
    @BindView(R.id.rl_reach_stat)
    RelativeLayout rlReachStat;
    @BindView(R.id.tv_total_reach)
    TextView tvReachTotal;
    @BindView(R.id.tv_alipay_total_reach)
    TextView tvAlipayTotalReach;
    @BindView(R.id.tv_wechat_pay_total_reach)
    TextView tvWechatPayTotalReach;

    /**
     * Created on the first sync that has orders to upload, then reused for later syncs.
     */
    private KProgressHUD hud;
    private OrderListAdapter mAdapterOrder;
    private SimpleRecycleViewAdapter<ReachDetail.Data> mAdapterReach;
    /**
     * The selected day as yyyy-MM-dd. Both requests send it, so it must be set before either
     * refresh runs.
     */
    private String date;
    /**
     * The adapters hold these list instances, so refreshes clear and refill them in place rather
     * than replacing them.
     */
    private ArrayList<ReachDetail.Data> mListReachDetail = new ArrayList<>();
    private ArrayList<OrderList.Data> mListOrder = new ArrayList<>();
    /**
     * True from the moment a sync task is queued until its onCompleted runs.
     */
    private boolean mSyncing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding so the views exist. initData runs before initView
        // because initView shows the date and sends requests with it.
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1. For example, month 3 and day 7 give "-03-07";
     * both parts are zero-padded to two digits.
     */
    private void initData() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        String monthS = "" + month;
        monthS = month < 10 ? "0" + monthS : monthS;
        int day = now.get(Calendar.DATE);
        date = year + "-" + monthS + "-" + (day < 10 ? "0" + day : day);
    }

    private void initView() {
        // Also sets the header columns to the same green used for the alternating rows below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int color = Color.parseColor("#469C0D");
        itemTvTime.setTextColor(color);
        itemTvAmount.setTextColor(color);
        itemTvFrom.setTextColor(color);
        tvDate.setText(date);
        setupAdapter();
        refreshOrderList();
        refreshReachStat();
    }

    private void setupAdapter() {
        // Each record row shows the method, a short time and the amount, with a background that
        // alternates by position.
        mAdapterReach = new SimpleRecycleViewAdapter<ReachDetail.Data>(this, mListReachDetail, R.layout.item_stat) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, ReachDetail.Data data) {
                String time = data.pay_time;
                // Only a 19-character value is shortened. Characters 11 to 15 are the HH:mm part
                // of a yyyy-MM-dd HH:mm:ss stamp, and a leading zero is dropped, so "09:05" shows
                // as "9:05". Any other length is shown as it is.
                if (time.length() == 19) {
                    time = time.substring(11, 16);
                    if (time.startsWith("0")) {
                        time = time.substring(1);
                    }
                }
                // A record with no payment method shows the fixed fallback label instead of a
                // blank.
                holder.setText(R.id.item_tv_from, !TextUtils.isEmpty(data.pay_method) ? data.pay_method : "其他");
                holder.setText(R.id.item_tv_time, time);
                // The amount is divided by 100 before formatting, so 1250 displays from 12.5.
                holder.setText(R.id.item_tv_amount, "￥" + DecimalUtil.trim2Str(DecimalUtil.trim(data.amount) / 100F));
                // Even positions are white and odd ones get the translucent green.
                holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.parseColor("#88EBF8D8"));
            }
        };
        rvStat.setAdapter(mAdapterReach);
        rvStat.setLayoutManager(new LinearLayoutManager(this));

        mAdapterOrder = new OrderListAdapter(this, mListOrder);
        gvOrderList.setAdapter(mAdapterOrder);
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.ll_back, R.id.btn_sync_order, R.id.ll_date, R.id.iv_refresh})
    public void onViewClicked(View view) {
        // A single handler serves all four clickable views and tells them apart by id.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_refresh:
                refreshOrderList();
                refreshReachStat();
                break;
            case R.id.ll_date:
                Calendar calendar = Calendar.getInstance();
                // The picker always opens on today, not on the day currently selected.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month also counts from 0. Month and day are padded only
                        // when they are one character long, so 9 becomes "09".
                        String monthS = "" + (month + 1), dayOfMonthS = "" + dayOfMonth;
                        monthS = monthS.length() == 1 ? "0" + monthS : monthS;
                        dayOfMonthS = dayOfMonthS.length() == 1 ? "0" + dayOfMonthS : dayOfMonthS;
                        tvDate.setText(date = year + "-" + monthS + "-" + dayOfMonthS);
                        refreshOrderList();
                        refreshReachStat();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
                break;
            case R.id.btn_sync_order:
                syncOneByOne();
                break;
        }
    }

    /**
     * Reads all offline orders, and if there are any, hands them to a SyncOrderTask. Progress and
     * completion come back through the task's callbacks. A tap while mSyncing is true does
     * nothing.
     */
    private void syncOneByOne() {
        if (mSyncing) return;
        List offLineOrders = null;
        try {
            offLineOrders = DaoManager.get().getOffLineOrderDao().queryAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // If the read failed or returned no orders, nothing is shown and no task is queued.
        if (offLineOrders != null && offLineOrders.size() != 0) {

            final int ordersCount = offLineOrders.size();

            if (hud == null) {
                hud = KProgressHUD.create(OrderListActivity.this)
                        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                        .setCancellable(false)
                        .setDimAmount(0.7f)
                        .setLabel("正在上传营业数据，请稍后...");
            }
            // The maximum and progress are reset on every sync because the HUD instance is reused.
            hud.setMaxProgress(ordersCount);
            hud.show();
            hud.setDetailsLabel("0/" + ordersCount);
            hud.setProgress(0);

            // The flag is set before the task is queued, so a second tap cannot start a parallel
            // upload.
            mSyncing = true;
            SyncOrderTask task = new SyncOrderTask(offLineOrders) {
                @Override
                public void onCompleted(final int successCount, final int errorCount) {
                    // The flag is cleared before the destroyed check, so it resets even if the
                    // screen has gone.
                    mSyncing = false;
                    if (OrderListActivity.this.isDestroyed()) return;
                    // The HUD and views are changed inside runOnUiThread, whichever thread
                    // delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                            if (errorCount == 0) {
                                toast("订单同步完成");
                            } else {
                                toast("订单同步完成，成功" + successCount + "笔，失败" + errorCount + "笔");
                            }
                            // Only the order list is reloaded, which also updates the pending
                            // count on the sync button.
                            refreshOrderList();
                        }
                    });
                }

                @Override
                public void onProgressUpdate(final int progress) {
                    if (OrderListActivity.this.isDestroyed()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With 10 orders and progress 3, the label reads "3/10" and the bar is
                            // at 3 of 10.
                            hud.setDetailsLabel(progress + "/" + ordersCount);
                            hud.setProgress(progress);
                        }
                    });
                }
            };
            TaskManager.get().addTask(task);
        }
    }

    /**
     * First labels the sync button with the number of offline orders still stored, for example
     * appending "(4)" when there are 4, and appending nothing when there are none. It then
     * requests up to 1000 orders for the date.
     */
    private void refreshOrderList() {
        List offLineOrders = null;
        try {
            offLineOrders = DaoManager.get().getOffLineOrderDao().queryAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        btnSyncOrder.setText("同步订单" + (isEmpty(offLineOrders) ? "" : "(" + offLineOrders.size() + ")"));

        showProgressDialog();
        HttpManager.getServerApi().getOrderList(map("date", date).add("_page_size", "1000")).enqueue(new CallbackPro<OrderListResult>() {
            @Override
            public void success(OrderListResult result) {
                dismissProgressDialog();
                if (result.isSucceed()) {
                    // The list is cleared only on a successful reply; a failed reply or a network
                    // error leaves the previous orders on screen.
                    mListOrder.clear();
                    if (!isEmpty(result.result.list.data))
                        mListOrder.addAll(result.result.list.data);

                    // The method totals come from the same reply as the orders, so they always
                    // match the selected date.
                    refreshPayStat(result.result.pay_stat);

                    tvOrderCount.setText("" + mListOrder.size());
                    mAdapterOrder.notifyDataSetChanged();
                } else {
                    toast(result);
                }
            }

            @Override
            public void failure(ErrorType errorType, int responseCode) {
                dismissProgressDialog();
                toast("网络不给力，请重试");
            }
        });
    }

    /**
     * Sums each stat's parsed price under WeChat, Alipay or cash by exact name match. Any other
     * non-empty name adds to "other", and entries with an empty name are skipped. For example,
     * WeChat entries of 10 and 5.5 show "￥15.5", and a method with no entries shows "￥0.0",
     * because floats are joined to the text directly.
     */
    private void refreshPayStat(ArrayList<OrderList.PayStat> payStat) {
        float aliT = 0, wxPay = 0, totalCash = 0, totalOther = 0;
        if (!isEmpty(payStat)) {
            for (OrderList.PayStat stat : payStat) {
                if (TextUtils.isEmpty(stat.pay_method)) continue;
                float p = DecimalUtil.parse(stat.price);

                switch (stat.pay_method) {
                    case "微信支付":
                        wxPay += p;
                        break;
                    case "支付宝支付":
                        aliT += p;
                        break;
                    case "现金支付":
                        totalCash += p;
                        break;
                    default:
                        totalOther += p;
                        break;
                }
            }
        }
        tvAlipayTotal.setText("￥" + aliT);
        tvWxTotal.setText("￥" + wxPay);
        tvCashTotal.setText("￥" + totalCash);
        tvOtherTotal.setText("￥" + totalOther);
    }

    /**
     * Requests up to 1000 payment records for the shop's merchant id and the selected date, then
     * fills the record list and the summary panel.
     */
    private void refreshReachStat() {
        showProgressDialog();
        HttpManager.getServerApi().getStat(map("merchant_id", ShopInfoUtils.get().getShopInfo().merchant.id).add("date", date).add("_page_size", "1000"))
                .enqueue(new CallbackPro<ReachDetailResult>() {
                    @Override
                    public void success(ReachDetailResult result) {
                        dismissProgressDialog();
                        if (result.isSucceed()) {
                            mListReachDetail.clear();
                            ReachDetail detail = result.result;
                            if (!isEmpty(detail.list.data)) {
                                mListReachDetail.addAll(detail.list.data);
                            }
                            mAdapterReach.notifyDataSetChanged();
                            // Without stat data the summary panel is hidden and the Alipay and
                            // WeChat labels are emptied.
                            if (detail.stat != null) {
                                rlReachStat.setVisibility(View.VISIBLE);
                                tvReachTotal.setText("￥" + DecimalUtil.trim2Str(DecimalUtil.trim(detail.stat.amount) / 100F));
                                tvAlipayTotalReach.setText("￥" + DecimalUtil.trim2Str(DecimalUtil.trim(detail.stat.aliPay) / 100F));
                                tvWechatPayTotalReach.setText("￥" + DecimalUtil.trim2Str(DecimalUtil.trim(detail.stat.weChat) / 100F));
                            } else {
                                rlReachStat.setVisibility(View.GONE);
                                tvAlipayTotalReach.setText("");
                                tvWechatPayTotalReach.setText("");
                            }
                        } else {
                            toast(result);
                        }
                    }

                    @Override
                    public void failure(ErrorType errorType, int responseCode) {
                        // Unlike the success path, this shows the message before closing the
                        // progress dialog. The record list keeps its previous contents.
                        toast("网络不给力，请重试");
                        dismissProgressDialog();
                    }
                });
    }

}
