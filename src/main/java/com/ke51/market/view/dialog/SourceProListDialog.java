/*
 * Collects SourceProduct records in a list dialog, letting the user add one by hand, add several
 * by scanning a barcode, edit or delete a row, and submit. mListSourcePro is the single list
 * behind the adapter; each add, edit and delete changes it and then calls notifyDataSetChanged.
 * Adding and editing go through SourceProDialog subclasses whose onConfirm hooks update the list,
 * scanning goes through a small key-capturing dialog and the shared ScanGunKeyEventHelper, and
 * submitting asks for confirmation, runs a short task, then shows a QR code dialog and closes this
 * one.
 */
package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ke51.market.App;
import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.Product;
import com.ke51.market.bean.SourceProduct;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.Encode;
import com.ke51.market.util.ScanGunKeyEventHelper;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class SourceProListDialog extends BaseDialog {

    private static final String TAG = SourceProListDialog.class.getName();
    private RelativeLayout rlCancel;
    private RecyclerView rvPro;
    private TextView tvCommit;
    private TextView tvScan;
    private TextView tvAdd;

    private List<SourceProduct> mListSourcePro = new ArrayList<>();

    private SimpleRecycleViewAdapter<SourceProduct> mAdapter;
    /**
     * One helper is kept for the dialog's life; each call to showScanDialog replaces its scan
     * listener.
     */
    ScanGunKeyEventHelper mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
    private Context context;

    public SourceProListDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_source_pro_list);
        initView();
    }

    /**
     * Must run after setContentView in onCreate, since every view is looked up by id from that
     * layout.
     */
    private void initView() {
        rlCancel = findViewById(R.id.layout_cancel);
        rvPro = findViewById(R.id.rv_source_pro);
        tvCommit = findViewById(R.id.tv_clear_hangup_product);
        tvScan = findViewById(R.id.tv_scan);
        tvAdd = findViewById(R.id.tv_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new product joins the list only if the edit dialog is confirmed; cancel or
                // close drops it.
                SourceProduct p = new SourceProduct("", "份", "", "", "");
                new SourceProDialog(getContext(), p) {
                    @Override
                    public void onConfirm(SourceProduct p) {
                        mListSourcePro.add(p);
                        mAdapter.notifyDataSetChanged();
                    }
                }.show();
            }
        });
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
            }
        });
        // Rows use the item_hangup_market layout, and only the name and the delete button are set
        // up for each row.
        mAdapter = new SimpleRecycleViewAdapter<SourceProduct>(getContext(), mListSourcePro, R.layout.item_hangup_market) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, SourceProduct data) {
                // Even positions get white and odd ones the light grey, so position 0 is white and
                // position 1 is grey.
                holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.parseColor("#F2F5F8"));
                TextView tvTime = holder.findView(R.id.tv_time);
                TextView tvName = holder.findView(R.id.tv_name);
                TextView tvPrice = holder.findView(R.id.item_tv_price);

                ImageView btnDelete = holder.findView(R.id.btn_delete);
                tvName.setText(data.name);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove(Object) drops the first element equal to data, so the outcome
                        // depends on SourceProduct's equals.
                        mListSourcePro.remove(data);
                        notifyDataSetChanged();
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<SourceProduct>() {
            @Override
            public void onItemClick(SourceProduct data, final int position) {
                // SourceProDialog writes edits into data itself and passes that same object to
                // onConfirm, so the row shows the change once the adapter refreshes; cancel leaves
                // data untouched.
                new SourceProDialog(getContext(), data) {
                    @Override
                    public void onConfirm(SourceProduct p) {
                        data.tran(p);
                        mAdapter.notifyDataSetChanged();
                    }
                }.show();
            }
        });
        rvPro.setAdapter(mAdapter);
        rvPro.setLayoutManager(new LinearLayoutManager(getContext()));
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(getContext()) {
                    @Override
                    public void onConfirm() {
                        // Success and failure both run showSourceQrcode() and then dismiss. The QR
                        // dialog appears whatever the task result.
                        showProgressDialog();
                        // The progress dialog shown just before is closed in either callback.
                        Task task = new Task(new TaskListener() {
                            @Override
                            public void onSucceed() {
                                dismissProgressDialog();
                                SourceProListDialog.this.showSourceQrcode();
                                SourceProListDialog.this.dismiss();
                            }

                            @Override
                            public void onFailed(String reason) {
                                dismissProgressDialog();
                                SourceProListDialog.this.showSourceQrcode();
                                SourceProListDialog.this.dismiss();
                            }
                        }) {
                            @Override
                            public void exec() throws Exception {
                                // exec does no work beyond a 500 ms pause.
                                sleep(500L);
                            }
                        };
                        TaskManager.get().addTask(task);
                    }
                }.setTitle("提示")
                        .setHint("是否提交")
                        .setHintTextSize(20)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .show();
            }
        });
        // The cancel area closes the dialog and leaves the list as it is.
        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Opens a bare dialog that captures hardware key input and passes it to the shared helper; a
     * decoded barcode loads matching records through SourceProduct.load and appends them.
     */
    private void showScanDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.loading_dialog_style) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                //忽略虚拟键盘的按键
                if (event.getDevice() != null && !"Virtual".equals(event.getDevice().getName())) {
                    // Only keys from physical devices reach the helper, and the event is still
                    // dispatched normally afterwards.
                    mScanGunKeyEventHelper.analysisKeyEvent(event, null);
                }
                return super.dispatchKeyEvent(event);
            }
        };
        dialog.setContentView(R.layout.dialog_scan_qrcode);
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mScanGunKeyEventHelper.setOnScanListener(new ScanGunKeyEventHelper.OnSimpleScanListener() {
            @Override
            public void onScanForBarCode(String barcode) {
                ArrayList<SourceProduct> list = SourceProduct.load(barcode);
                // An empty result counts as a bad barcode and adds nothing; otherwise all loaded
                // records are appended and the count is toasted, so a barcode yielding three
                // records adds three rows. The scan dialog closes in both cases.
                if (list.isEmpty()) {
                    toast("错误的条码");
                } else {
                    toast("已添加" + list.size() + "条记录");
                    mListSourcePro.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a separate dialog whose image is a QR code generated from a formatted string and
     * shows it; it is opened after submission and stays up after this dialog is dismissed.
     */
    private void showSourceQrcode() {
        Dialog dialog = new Dialog(getContext(), R.style.loading_dialog_style);
        dialog.setContentView(R.layout.dialog_source_qrcode);
        ImageView ivReadCard = dialog.findViewById(R.id.iv_read_card);
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final String boothid = ShopInfoUtils.get().getShopInfo().booth.id;
        Product product;
        try {
            product = DaoManager.get().getProductDao().getDao().queryBuilder().queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(boothid)) {

        }

        String template = "https://trace.example/getSource?mid=%s&proid=%s";
        // String.format fills the template's two %s slots in order with the two arguments.
        template = String.format(template, "1", "269");
        // Encode.Builder takes the app context, the colour resource black and the text; encodeQR
        // turns the result into the bitmap shown in iv_read_card.
        ivReadCard.setImageBitmap(Encode.encodeQR(
                new Encode.Builder(App.getAppContext())
                        .setColor(App.getAppContext().getResources().getColor(R.color.black))
                        .setContents(template)
                        .build())
        );
        dialog.show();
    }

    public interface HangupListener {

        void onClear();

        void onRecover(ArrayList<OrderPro> pros);

        void onReplace(ArrayList<OrderPro> pros);
    }
}
