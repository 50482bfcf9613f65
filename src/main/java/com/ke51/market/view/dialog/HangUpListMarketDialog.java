/*
 * Lists the currently held (hung-up) orders from HangUpManager and lets the user restore, delete
 * or clear them, with each outcome reported through HangupListener. The constructor builds one row
 * per manager entry, summing the products' total prices and joining their names. A row tap
 * restores the held order at once when the current order is empty; otherwise HangupMsgMarketDialog
 * asks whether to replace or recover. Deleting a row, or clearing all, updates HangUpManager first
 * and then notifies the listener with onClear.
 */
package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.HangupOrder;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.util.DateUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.HangUpManager;
import com.ke51.market.util.OrderManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HangUpListMarketDialog extends Dialog {
    private static final String TAG = HangUpListMarketDialog.class.getName();
    private Context context;
    private RelativeLayout rlCancel;
    private String selectedHangupId;
    private RecyclerView rvHangupOrder;
    private List<HangupOrder> mListHangUpOrder = new ArrayList<>();
    private SimpleRecycleViewAdapter<HangupOrder> mAdapterHangupOrder;
    private TextView tv_clear_hangup_product;
    private HangupListener mListener;
    private HangUpManager mHangUpMng;

    public HangUpListMarketDialog(Context context, HangupListener listener) {
        super(context);
        this.context = context;
        this.mListener = listener;

        // Rows are built once here, so held orders added after construction do not appear until a
        // new dialog is created.
        mHangUpMng = HangUpManager.get();
        Map<String, ArrayList<OrderPro>> map = mHangUpMng.getMap();
        for (Map.Entry<String, ArrayList<OrderPro>> entry : map.entrySet()) {
            String key = entry.getKey();
            ArrayList<OrderPro> orderPros = entry.getValue();
            // Names are joined with a full-width comma and no leading separator; for products A
            // and B the row reads "A，B" and the price is the sum of their total prices.
            String proNames = "";
            float totalPrice = 0;
            for (OrderPro orderPro : orderPros) {
                totalPrice += orderPro.getTotalPrice();
                proNames += (TextUtils.isEmpty(proNames) ? "" : "，") + orderPro.name;
            }
            HangupOrder hangupOrder = new HangupOrder();
            hangupOrder.setHang_up_id(key);
            hangupOrder.setName(proNames);
            hangupOrder.setPrice(DecimalUtil.trim2Str(totalPrice));
            mListHangUpOrder.add(hangupOrder);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hangup_list_market);
        initView();
    }

    private void initView() {
        rlCancel = findViewById(R.id.layout_cancel);
        rvHangupOrder = findViewById(R.id.list_shop);
        tv_clear_hangup_product = findViewById(R.id.tv_clear_hangup_product);
        // Rows alternate white and light gray by position.
        mAdapterHangupOrder = new SimpleRecycleViewAdapter<HangupOrder>(this.getContext(), mListHangUpOrder, R.layout.item_hangup_market) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int pos, HangupOrder data) {
                holder.getRootView().setBackgroundColor(pos % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F5F8"));
                TextView tvTime = holder.findView(R.id.tv_time);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvPrice = holder.findView(R.id.item_tv_price);
                ImageView ivDelete = holder.findView(R.id.btn_delete);

                String hang_up_id = data.getHang_up_id();

                // The hang-up id is parsed as epoch milliseconds for the time column, so any key
                // that is not a numeric string throws here.
                tvTime.setText(DateUtil.date2String(new Date(Long.parseLong(hang_up_id)), "MM-dd HH:mm"));
                tvName.setText(data.getName());
                tvPrice.setText(data.getPrice() + "元");
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A delete removes the entry from the manager and from this list, then
                        // refreshes the rows and tells the listener. Once the last row is gone the
                        // dialog closes, since nothing is left to show.
                        HangUpManager.get().remove(hang_up_id);
                        mListHangUpOrder.remove(data);
                        notifyDataSetChanged();
                        mListener.onClear();
                        if (mListHangUpOrder.size() == 0) {
                            HangUpListMarketDialog.this.dismiss();
                        }
                    }
                });
            }
        };
        mAdapterHangupOrder.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<HangupOrder>() {
            @Override
            public void onItemClick(HangupOrder data, int pos) {
                // With a non-empty current order the user must choose how the held order combines
                // with it. HangupMsgMarketDialog shows itself from its constructor, so it is only
                // created here, not shown.
                if (!OrderManager.get().isEmpty()) {
                    new HangupMsgMarketDialog(context, new HangupMsgMarketDialog.HangupRecoveryListener() {
                        @Override
                        public void onReplace() {
                            // "Replace" maps to onReplace; the other choice maps to onRecover.
                            mListener.onReplace(mHangUpMng.fetch(data.getHang_up_id()));
                            dismiss();
                        }

                        @Override
                        public void onCover() {
                            // The second choice reports through onRecover, the same callback used
                            // when the current order is empty.
                            mListener.onRecover(mHangUpMng.fetch(data.getHang_up_id()));
                            dismiss();
                        }
                    });
                } else {
                    mListener.onRecover(mHangUpMng.fetch(data.getHang_up_id()));
                    dismiss();
                }
            }
        });
        rvHangupOrder.setAdapter(mAdapterHangupOrder);
        rvHangupOrder.setLayoutManager(new LinearLayoutManager(this.getContext()));

        tv_clear_hangup_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing all is confirmed first. Only after confirmation are the manager
                // emptied, the listener told and this dialog closed.
                new AlertDialog(getContext()) {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        HangUpListMarketDialog.this.mHangUpMng.clear();
                        HangUpListMarketDialog.this.mListener.onClear();
                        HangUpListMarketDialog.this.dismiss();
                    }
                }.setTitle("提示")
                        .setHint("确定要清空所有挂起订单吗")
                        .setHintTextSize(20)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .show();
            }
        });
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Callbacks for the three outcomes: the two restore paths receive the fetched product list,
     * and onClear signals that held orders were removed.
     */
    public interface HangupListener {
        void onRecover(ArrayList<OrderPro> list);

        void onClear();

        void onReplace(ArrayList<OrderPro> list);
    }
}
