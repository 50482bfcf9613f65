/*
 * Shows the current shared order as a product list with count, amount due and discount badge, and
 * starts payment from it. onCreateView binds views, then initData fetches the shared order
 * objects, then initView wires the clear, discount and keyboard listeners and fills the list.
 * Order events (join, edit, select, clear) come back through the event hub watcher methods, which
 * refresh the UI and apply auto erase on join. The host must call setKeyboardListener and
 * setNumTextView before the view is created. Payment runs either through a pay dialog from ll_pay
 * or through quickPay, which adds one full payment and queues an order-finish task when it covers
 * the amount.
 */
package com.ke51.market.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.hardware.sunmi.CashBoxManager;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.task.OrderFinishTask;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.ArithUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.MarketOrderEventHub;
import com.ke51.market.util.OrderManager;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.view.dialog.AlertDialog;
import com.ke51.market.view.dialog.ShoppingPayDialog;
import com.ke51.market.view.widget.KeyboardViewForMarket;

import java.util.ArrayList;

public class ShopCartFragment extends BaseFragment implements MarketOrderEventHub.MarketOrderOpWatcher {

    public ShopCartFragment() {
    }

    private OrderManager mOrderManager;

    /**
     * Taken from OrderManager, so other screens that use the same order see the same products and
     * payments.
     */
    private Order mOrder;
    /**
     * Holds the same list object as mOrder.prolist at initData time; the adapter reads from it
     * directly.
     */
    private ArrayList<OrderPro> mListOrderPro;

    KeyboardViewForMarket keyboard;

    TextView itemTvOrderproName;
    TextView itemTvOrderproNum;
    TextView itemTvOrderproPrice;
    TextView itemTvOrderproTotalPrice;
    LinearLayout llCount;
    LinearLayout llPay;
    RecyclerView rvOrderpro;
    TextView tvCount;
    TextView tvTotalPrice;
    TextView itemTvOrderproClear;

    RelativeLayout rlDiscountPrice;
    TextView tvDiscountPrice;
    ImageView itemTvOrderproDel;
    /**
     * Supplied by the host through setNumTextView and handed to the keyboard in initView.
     */
    private TextView mTvNumCurPro;
    Unbinder unbinder;
    private Handler mHandler;
    private KeyboardViewForMarket.KeyboardOnClickListener mKeyboardListener;

    private SimpleRecycleViewAdapter<OrderPro> mAdapterPro;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shopcart_market, container, false);
        // Binding runs first because initView and refreshUI use the bound fields straight away.
        unbinder = ButterKnife.bind(this, root);
        initData();
        initView();
        return root;
    }

    /**
     * Must run before initView, which reads mOrder, mEventHub and mListOrderPro.
     */
    private void initData() {
        mEventHub = MarketOrderEventHub.get();
        mOrderManager = OrderManager.get();
        mOrder = mOrderManager.getOrder();
        mListOrderPro = mOrder.prolist;
        // The handler posts to the main looper, so the delayed badge layout in refreshUI touches
        // views on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mCfgAutoErase = new AutoEraseConfig();
    }

    private void initView() {
        itemTvOrderproName.setTextColor(Color.WHITE);
        itemTvOrderproNum.setTextColor(Color.WHITE);
        itemTvOrderproPrice.setTextColor(Color.WHITE);
        itemTvOrderproTotalPrice.setTextColor(Color.WHITE);
        itemTvOrderproDel.setVisibility(View.GONE);
        itemTvOrderproClear.setVisibility(View.VISIBLE);

        //清空购物车
        itemTvOrderproClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is cleared first, then the clear event is sent, so watchers such as
                // onClear redraw from the emptied order.
                mOrder.clear();
                mEventHub.notifyForClear();
            }
        });


        rlDiscountPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adds up the "打折" and "抹零" payment entries; the dialog only appears when that sum
                // is positive.
                float discountPrice = 0;
                for (PayMethod payMethod : mOrder.paymethod_list) {
                    if (payMethod.name.equals("打折") || payMethod.name.equals("抹零")) {
                        discountPrice += payMethod.price;
                    }
                }

                if (discountPrice > 0) {
                    new AlertDialog(getContext()) {
                        @Override
                        public void onConfirm() {
                            // Confirming removes the "抹零" payment, cancels the discount, and sends
                            // an edit event with a null product so watchers refresh.
                            mOrder.removePay("抹零");
                            mOrder.cancelDiscount();
                            mEventHub.notifyForEdit(null);
                        }
                    }
                            .setCancelText("取消")
                            .setTitle("提示")
                            .setHint("是否取消当前优惠")
                            .setHintTextSize(16)
                            .setConfirmText("确定")
                            .show();
                }
            }
        });

        // Whatever listener and text view were set before this point are used; setting them after
        // the view exists does not reach the keyboard.
        keyboard.setKeyboardOnClickListener(mKeyboardListener);
        keyboard.setTextView(mTvNumCurPro);
        setupAdapter();
        refreshUI();
    }

    private void setupAdapter() {
        // The adapter is built once per view and holds mListOrderPro itself, so later refreshes
        // only need notifyDataSetChanged.
        if (mAdapterPro == null) {
            mAdapterPro = new SimpleRecycleViewAdapter<OrderPro>(getContext(), mListOrderPro, R.layout.item_order_pro_market) {

                @Override
                protected void setup(SimpleRecyclerHolder holder, int position, OrderPro data) {
                    // Rows alternate between white and light grey according to whether the
                    // position is even or odd.
                    holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F5F8"));
                    TextView proName = holder.findView(R.id.item_tv_orderpro_name);
                    TextView discountSign = holder.findView(R.id.item_tv_discount_sign);
                    TextView numView = holder.findView(R.id.item_tv_orderpro_num);
                    TextView tvPrice = holder.findView(R.id.item_tv_order_pro_price);
                    TextView totalPrice = holder.findView(R.id.item_tv_orderpro_total_price);
                    // Numbering counts down from the list size: with 5 products, position 0 shows
                    // "5." and position 4 shows "1.".
                    proName.setText((mListOrderPro.size() - position) + "." + data.name);
                    // The quantity is trimmed to at most 3 decimals and followed by the unit name.
                    numView.setText(DecimalUtil.trim2Str(data.num, 3) + data.unit_name);
                    tvPrice.setText(data.getOriginalPrice() + "");
                    totalPrice.setText(data.getRealPrice() + "");

                    discountSign.setVisibility(data.discounted() ? View.VISIBLE : View.INVISIBLE);

                    holder.findView(R.id.item_tv_order_pro_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete button removes the product through the manager and then
                            // sends an edit event, which reaches onEdit and redraws the list.
                            mOrderManager.delPro(data);
                            mEventHub.notifyForEdit(data);
                        }
                    });
                }
            };
            rvOrderpro.setAdapter(mAdapterPro);
            // Attached only on the first setup; onDestroyView nulls mAdapterPro so the next view
            // builds and attaches a new adapter.
            rvOrderpro.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A badge update still pending would find the views unbound; a new view gets its own adapter.
        mHandler.removeCallbacksAndMessages(null);
        mAdapterPro = null;
        unbinder.unbind();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_pay:
                pay();
                break;
        }
    }

    private void pay() {

        // Stops a second pay dialog from opening while one is showing; the flag resets in the
        // dialog's dismiss.
        if (mDialogIsShowing) return;

        // An empty cart or a real price of zero or less shows a toast instead of the dialog.
        if (mListOrderPro.size() == 0) {
            toast("请先选购商品");
        } else if (mOrder.getProRealPrice() <= 0) {
            toast("应付金额不能为零");
        } else {
            mDialogIsShowing = true;
            new ShoppingPayDialog(getContext(), mOrder, ShopInfoUtils.get().getWalletPayEnable()) {
                @Override
                public void dismiss() {
                    // Any dismissal, paid or not, sends a clear event and re-enables opening the
                    // dialog.
                    super.dismiss();
                    // 清空订单
                    mEventHub.notifyForClear();
                    mDialogIsShowing = false;
                }
            }.setFullScreen(false).show();
        }
    }


    public void setNumTextView(TextView tvNum) {
        this.mTvNumCurPro = tvNum;
    }

    @Override
    public void onEdit(OrderPro orderPro) {
        refreshUI();
    }

    @Override
    public void onJoin(OrderPro orderPro) {
        // The selected product has been added, so it is dropped as the quickPay fallback.
        mCurPro = null;
        // Auto erase runs before the redraw so the amount shown already includes any new "抹零"
        // entry.
        autoErase();
        refreshUI();
    }

    private void refreshUI() {
        if (mAdapterPro != null) mAdapterPro.notifyDataSetChanged();

        int proCount = mListOrderPro.size();
        tvCount.setText("共" + proCount + "件");

        // The amount shown and the enabled state of both buttons use the unpaid price, so they
        // turn off once the unpaid amount reaches zero.
        float totalPrice = mOrder.getUnpaidPrice();
        tvTotalPrice.setText("实收" + totalPrice + "元");

        llPay.setEnabled(totalPrice > 0);
        llCount.setEnabled(totalPrice > 0);
        llCount.setBackgroundColor(totalPrice > 0 ? Color.parseColor("#78AF56") : getResources().getColor((R.color.menu_gray)));

        float discountPrice = 0;
        for (PayMethod payMethod : mOrder.paymethod_list) {
            if (payMethod.name.equals("打折") || payMethod.name.equals("抹零")) {
                discountPrice += payMethod.price;
            }
        }


        // The badge shows for any non-zero discount total; when the total is zero it is hidden at
        // once.
        if (discountPrice != 0) {
            float finalPrice = discountPrice;
            // The badge is placed from measured text widths, so the layout runs 100 ms later
            // instead of inline and skips itself if paying was disabled in the meantime.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!llPay.isEnabled()) return;
                    rlDiscountPrice.setVisibility(View.VISIBLE);
                    tvDiscountPrice.setText("优惠 " + DecimalUtil.trim2Str(finalPrice));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rlDiscountPrice.getLayoutParams());
                    int marginRight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_18);
                    int marginLeft = getContext().getResources().getDimensionPixelSize(R.dimen.dp_20);
                    // Left margin = count width + total width + dp_20; for example 120 + 200 + 20
                    // puts the badge 340 px from the left edge. The dp_18 value is applied as the
                    // bottom margin.
                    lp.setMargins(tvCount.getMeasuredWidth() + tvTotalPrice.getMeasuredWidth() + marginLeft
                            , 0, 0, marginRight);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlDiscountPrice.setLayoutParams(lp);
                    rlDiscountPrice.requestLayout();
                }
            }, 100);

        } else {
            rlDiscountPrice.setVisibility(View.GONE);
        }
    }

    private OrderPro mCurPro;
    MarketOrderEventHub mEventHub;

    private boolean mDialogIsShowing;

    @Override
    public void onSelect(OrderPro orderPro) {
        mCurPro = orderPro;
        // Resets the keyboard to its first-click state for the newly selected product.
        keyboard.setIsFirstClick(true);
    }

    @Override
    public void onClear() {
        refreshUI();
    }

    public void setKeyboardListener(KeyboardViewForMarket.KeyboardOnClickListener listener) {
        mKeyboardListener = listener;
    }


    private void orderFinish() {
        // Success saves the serial number, opens the cash drawer if a "现金支付" payment exists, and
        // then clears the order. Failure shows the message and redraws, and the payment that
        // quickPay added stays on the order.
        Task task = new OrderFinishTask(mOrder).setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                ShopInfoUtils.get().saveSerialNo(mOrder.getSerialNoInt());
                toast("订单已完成");
                if (mOrder.containPay("现金支付")) {
                    CashBoxManager.openDrawer();
                }
                // 清空订单
                mOrder.clear();
                mEventHub.notifyForClear();
            }

            @Override
            public void onFailed(String msg) {
                toast(msg);
                refreshUI();
            }
        });
        TaskManager.get().addTask(task);
    }

    /**
     * With an empty cart, the selected product (quantity above zero) is added first and then
     * quickPay calls itself again to take the payment branch. Otherwise it adds one payment named
     * name for the whole unpaid amount and finishes the order if that pays it up. If not, it takes
     * that payment back out and redraws.
     */
    public void quickPay(String name) {
        if (mListOrderPro.size() == 0) {
            if (mCurPro != null) {
                if (mCurPro.num <= 0) {
                    toast("商品数量不能为零");
                    return;
                }
                mOrderManager.addPro(mCurPro);
                mEventHub.notifyForJoin(mCurPro);

                // 再结账
                quickPay(name);
            } else {
                toast("请先选购商品");
            }

        } else {
            float realPay = mOrder.getUnpaidPrice();
            if (realPay <= 0) {
                toast("应付金额不能为零");
            } else {
                PayMethod payMethod = new PayMethod(name, realPay);
                mOrder.addPay(payMethod);

                if (mOrder.isPayup()) {
                    orderFinish();
                } else {
                    // Takes back the payment added above, so a partial quick payment never stays
                    // on the order.
                    mOrder.paymethod_list.remove(payMethod);
                    refreshUI();
                }

            }
        }
    }


    private AutoEraseConfig mCfgAutoErase;


    /**
     * Rounds the unpaid amount down to the configured unit by adding a "抹零" payment. It does
     * nothing when the config is off, or when it requires a prior discount and no "打折" payment
     * exists.
     */
    private void autoErase() {

        AutoEraseConfig cfg = mCfgAutoErase.load();
        if (!cfg.eanble) return;
        if (cfg.erase_after_discount && !mOrder.containPay("打折")) return;

        final int iUnit = cfg.fraction_unit; // 0-角, 1-元
        // Unit code 0 gives 0.1, code 1 gives 1, and any other value gives 10.
        float unit = iUnit == 0 ? 0.1f : (iUnit == 1 ? 1f : 10f);

        // Any earlier erase is removed first, so the amount is computed from the fresh unpaid
        // price and a repeat call does not erase twice.
        mOrder.removePay("抹零");
        float price = mOrder.getUnpaidPrice();
        // Amounts no larger than one unit are never erased; for example, with unit 1 a price of
        // 0.8 returns here.
        if (price <= unit) return;

        float erase = DecimalUtil.trimByStrValue(cfg.round
                ? DecimalUtil.trim(price - DecimalUtil.trimByStrValue(price, 1 - iUnit), 2)
                : ArithUtil.divideAndRemainder("" + price, "" + unit), 2);
        // A zero result adds no "抹零" payment.
        if (erase != 0) mOrder.fraction(erase);
    }

}
