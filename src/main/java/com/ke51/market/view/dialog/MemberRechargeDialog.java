/*
 * Runs a member card top-up: the cashier enters the amount to credit to the wallet, a gift amount
 * and the amount received, picks a payment method, and confirms on the on-screen keyboard. Three
 * text watchers keep the shared amount fields consistent with each other and with the chosen
 * method, and formatPrice writes them back while mHold mutes the watchers. commit checks the
 * amounts and starts a MemberRechargePayTask, either at once or after a barcode is scanned into a
 * QRCodePayDialog. The task reports through onQuery, onError and onSucceed, which move to the UI
 * thread; isPaying and mScanHold block a second payment while one runs.
 */
package com.ke51.market.view.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ke51.market.R;
import com.ke51.market.bean.Member;
import com.ke51.market.bean.result.MemberRechargeResult;
import com.ke51.market.custom.FloatValueTextWatcher;
import com.ke51.market.hardware.printer.PrintManager;
import com.ke51.market.hardware.sunmi.CashBoxManager;
import com.ke51.market.task.MemberRechargePayTask;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ScanGunKeyEventHelper;
import com.ke51.market.view.widget.KeyboardViewV2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dialog is its own recharge listener: every task it creates is given this instance as its
 * MemberRechargePayTask.OnRechargeListener.
 */
public class MemberRechargeDialog extends BaseDialog implements MemberRechargePayTask.OnRechargeListener {
    @BindView(R.id.tv_card_no)
    TextView tvCardNo;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_wallet)
    TextView tvWallet;
    @BindView(R.id.tv_recharge_wallet_price)
    TextView tvRechargeWalletPrice;
    @BindView(R.id.tv_recharge_gift_price)
    TextView tvRechargeGiftPrice;
    @BindView(R.id.tv_real_price)
    TextView tvRealPrice;
    @BindView(R.id.tv_change_price)
    TextView tvChangePrice;
    @BindView(R.id.ll_change_price)
    LinearLayout llChangePrice;
    @BindView(R.id.keyboard)
    KeyboardViewV2 keyboard;
    @BindView(R.id.tv_pay_method_cash)
    TextView tvPayMethodCash;
    @BindView(R.id.tv_pay_method_scan)
    TextView tvPayMethodScan;
    @BindView(R.id.tv_pay_method_other)
    TextView tvPayMethodOther;
    private final Activity mActivity;
    /**
     * Amounts as shown in the fields: mWalletChargePrice is credited to the wallet,
     * mGiftChargePrice is passed to the task as the gift, mRealPrice is what was received, and
     * mChangePrice is received minus wallet for cash, otherwise zero.
     */
    private float mWalletChargePrice;
    private float mGiftChargePrice;
    private float mRealPrice;
    private float mChangePrice;
    /**
     * Field that held the keyboard before the wallet or received row was chosen; the received
     * watcher recomputes cash change only while this is the wallet field.
     */
    private TextView mLastSelectedTextView;
    /**
     * True while formatPrice writes the fields, so the watchers ignore the text changes it causes
     * instead of recursing.
     */
    private boolean mHold;
    private List<String> mListPayMethod;
    /**
     * Text of the selected method button, compared with the literals "现金支付" and "刷码支付" to choose
     * cash or scan handling.
     */
    private String mPayMethod;
    /**
     * When false, the price rows ignore clicks and initView fills wallet and received from the
     * member's balance instead of attaching the keyboard.
     */
    private boolean mAllowChangePrice;
    private ArrayList<TextView> mListTextView;
    /**
     * Kept so callbacks can update or close the scan dialog and release or remove the running
     * task.
     */
    private QRCodePayDialog mDialogPayScan;
    private MemberRechargePayTask mTaskRecharge;
    /**
     * Set when a task starts and cleared on failure, error or closing the scan dialog; while set,
     * commit refuses to start and closing asks for confirmation.
     */
    private boolean isPaying;
    private Member mCard;
    /**
     * Once a barcode has started a task this drops further scans, until an error or closing the
     * scan dialog clears it.
     */
    private boolean mScanHold;

    /**
     * card must not be null, since initView reads its name, number and balance; it is also passed
     * to every task.
     */
    public MemberRechargeDialog(Activity activityContext, Member card) {
        super(activityContext);
        mActivity = activityContext;
        mCard = card;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first: initView reads mListPayMethod and mLastSelectedTextView.
        initData();
        initView();
    }

    /**
     * Sets the defaults read by initView: an empty list of extra methods and amount editing
     * allowed.
     */
    private void initData() {
        mLastSelectedTextView = tvRechargeWalletPrice;
        mListPayMethod = new ArrayList<>();
        mAllowChangePrice = true;
    }

    private void initView() {
        setContentView(R.layout.dialog_member_card_recharge);
        // Binding must follow setContentView, because the views are looked up in the content just
        // set.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // Fixed list that payMethodSelected walks to clear the selection on all three method
        // buttons.
        mListTextView = new ArrayList<>(Arrays.asList(tvPayMethodCash, tvPayMethodScan, tvPayMethodOther));
        tvName.setText("姓名:"+mCard.name);
        tvCardNo.setText("卡号:"+mCard.no);
        tvWallet.setText("当前余额:￥"+ DecimalUtil.format(mCard.wallet));
        // This sets mPayMethod, which every watcher calls equals on, so it has to run before any
        // text change reaches them.
        payMethodSelected(tvPayMethodCash);
        if (mListPayMethod.size()>0){
            tvPayMethodOther.setVisibility(View.VISIBLE);
            tvPayMethodOther.setText(mListPayMethod.get(0));
            if (mListPayMethod.size()>1){
                tvPayMethodOther.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        // For cash, typing the wallet amount keeps received and recomputes change: received 100
        // and wallet 80 give change 20. For other methods received follows the wallet. If the
        // wallet exceeds received, e.g. wallet 120 against received 100, received is raised to 120
        // and change drops to 0.
        tvRechargeWalletPrice.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if (mHold) {
                    return;
                }
                if (mPayMethod.equals("现金支付")) {
                    mChangePrice = mRealPrice - value;
                } else {
                    mRealPrice = value;
                }
                mWalletChargePrice = value;
                if (value > mRealPrice) {
                    mRealPrice = value;
                    mChangePrice = 0;
                }
                formatPrice(tvRechargeWalletPrice);
            }
        });

        // The gift amount affects neither received nor change; it is only stored and later passed
        // to the task.
        tvRechargeGiftPrice.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if (mHold) {
                    return;
                }
                mGiftChargePrice = value;
                formatPrice(tvRechargeGiftPrice);
            }
        });

        tvRealPrice.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float value) {
                if (mHold) {
                    return;
                }
                mRealPrice = value;
                if (mPayMethod.equals("现金支付")) {
                    // 实收金额变化改变找零, 不改变充值金额
                    if (mLastSelectedTextView == tvRechargeWalletPrice) {
                        mChangePrice = value - mWalletChargePrice;
                    }
                } else {
                    // 其他支付类型不找零, 充值金额与实收一致
                    mChangePrice = 0;
                    mWalletChargePrice = mRealPrice;
                }
                // Change never goes negative: received 50 against wallet 80 leaves change 0 rather
                // than -30, and for cash received 100 against wallet 80 keeps change 20.
                if (mWalletChargePrice > value) {
                    mChangePrice = 0;
                }
                formatPrice(tvRealPrice);
            }
        });

        keyboard.hideLine4();
        // The keyboard starts on the wallet field, so typing drives the wallet watcher first.
        if (mAllowChangePrice) {
            keyboard.setTextView(tvRechargeWalletPrice);
        } else {
            // Setting both texts fires the wallet and received watchers, which load the balance
            // into the stored amounts.
            float wallet = DecimalUtil.trim(mCard.wallet);
            tvRechargeWalletPrice.setText(DecimalUtil.format(wallet));
            tvRealPrice.setText(DecimalUtil.format(wallet));
        }

        keyboard.setKeyboardOnClickListener(new KeyboardViewV2.KeyboardOnClickListener() {
            @Override
            public void onClick() {

            }

            @Override
            public void onClickConfirm() {
                // Confirm is the only key acted on here, and it commits with errors shown.
                commit(true);
            }

            @Override
            public void onClickMark() {

            }

            @Override
            public void onClickDelete() {
            }
        });
    }

    /**
     * Validates snapshots of the current amounts and method, then either opens the scan dialog or
     * starts the task at once. isShowError hides only the non-positive wallet message; a mismatch
     * is always reported. payMethodSelected passes false, so choosing scan while both amounts are
     * zero returns silently.
     */
    private void commit(boolean isShowError) {
        if (isPaying) {
            toast("正在支付中");
            return;
        }
        // The scan listener below captures these locals, so a task started by a later scan uses
        // the amounts as they were at commit.
        float walletPrice = mWalletChargePrice;
        float realPrice = mRealPrice;
        float giftPrice = mGiftChargePrice;
        String payType = mPayMethod;
        if (payType.equals("现金支付")) {
            // Received must equal wallet plus change to the cent, e.g. 100 == 80 + 20, or the
            // commit is refused.
            if (realPrice != DecimalUtil.trim(walletPrice + mChangePrice)) {
                onError("错误的金额");
                return;
            }
        } else {
            if (realPrice != walletPrice) {
                onError("实收与余额充值金额必须一致");
                return;
            }
        }
        // Checked after the match checks, so this is the only failure isShowError can silence.
        if (walletPrice <= 0) {
            if (isShowError) {
                onError("错误的充值金额");
            }
            return;
        }

        if (payType.equals("刷码支付")) {
            // The scan dialog shows the wallet amount; closing it clears both flags and releases
            // and unregisters any task, so a fresh scan can start.
            mDialogPayScan = new QRCodePayDialog(mActivity, DecimalUtil.format(walletPrice), "刷码支付", new QRCodePayDialog.PayQRCodeDialogListener() {
                @Override
                public void onClosePayQRCodeDialog() {
                    isPaying = false;
                    mScanHold = false;
                    if (mTaskRecharge != null){
                        mTaskRecharge.release();
                        TaskManager.get().removeTask(mTaskRecharge);
                    }
                }
            });

            mDialogPayScan.setScanGunKeyEventListener(new ScanGunKeyEventHelper.OnSimpleScanListener() {
                @Override
                public void onScanForBarCode(String barcode) {
                    if (mScanHold) {
                        return;
                    }
                    // Only a non-empty barcode starts a task, and mScanHold is set first so later
                    // scans are dropped.
                    if (!TextUtils.isEmpty(barcode)) {
                        mScanHold = true;
                        isPaying = true;
                        mTaskRecharge = new MemberRechargePayTask(mCard,payType,walletPrice,giftPrice,barcode,MemberRechargeDialog.this);
                        mTaskRecharge.setListener(new TaskListener() {
                            @Override
                            public void onSucceed() {

                            }

                            @Override
                            public void onFailed(String msg) {
                                // Failure clears isPaying so commit can run again; success comes
                                // back through this dialog's onSucceed callback.
                                isPaying = false;
                                toast(msg);
                            }
                        });
                        TaskManager.get().addTask(mTaskRecharge);
                    }
                }
            });
            mDialogPayScan.show();
        } else {
            // An earlier task is released and removed from TaskManager before a new one replaces
            // it.
            if (mTaskRecharge != null){
                mTaskRecharge.release();
                TaskManager.get().removeTask(mTaskRecharge);
            }
            mScanHold = true;
            isPaying = true;
            // Methods other than scan pass an empty barcode.
            mTaskRecharge = new MemberRechargePayTask(mCard,payType,walletPrice,giftPrice,"",MemberRechargeDialog.this);
            mTaskRecharge.setListener(new TaskListener() {
                @Override
                public void onSucceed() {

                }

                @Override
                public void onFailed(String msg) {
                    isPaying = false;
                    toast(msg);
                }
            });
            TaskManager.get().addTask(mTaskRecharge);
        }
    }

    /**
     * Writes every amount field except view back in formatted form, so the field being typed into
     * keeps its raw text; null rewrites all of them. The change row is shown only when change is
     * positive.
     */
    private void formatPrice(View view) {
        mHold = true;
        if (tvRechargeWalletPrice != view) {
            tvRechargeWalletPrice.setText(DecimalUtil.format(mWalletChargePrice));
        }
        if (tvRechargeGiftPrice != view) {
            tvRechargeGiftPrice.setText(DecimalUtil.format(mGiftChargePrice));
        }
        if (tvRealPrice != view) {
            tvRealPrice.setText(DecimalUtil.format(mRealPrice));
        }
        tvChangePrice.setText(DecimalUtil.format(mChangePrice));
        llChangePrice.setVisibility(mChangePrice > 0 ? View.VISIBLE : View.GONE);
        mHold = false;
    }

    /**
     * Hook run last in onSucceed with the member from the result; it does nothing here.
     */
    public void onRechargeSucceed(Member card) {
    }

    /**
     * Choosing a price row moves the keyboard to that field and redraws every field; the wallet
     * and received rows first record the previously active field in mLastSelectedTextView.
     */
    @OnClick({R.id.iv_close, R.id.rl_recharge_wallet_price, R.id.rl_recharge_gift_price, R.id.rl_real_price, R.id.tv_pay_method_cash, R.id.tv_pay_method_scan, R.id.tv_pay_method_other})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // While a payment is running, closing needs confirmation.
                if (isPaying) {
                    new AlertDialog(getContext()) {
                        @Override
                        public void onConfirm() {
                            MemberRechargeDialog.this.dismiss();
                        }
                    }.setTitle("确认").setHint("正在支付中,是否确认关闭？").setConfirmText("确认").setCancelText("取消").show();
                } else {
                    dismiss();
                }
                break;
            case R.id.rl_recharge_wallet_price:
                if (!mAllowChangePrice) {
                    return;
                }
                mLastSelectedTextView = keyboard.getTextView();
                keyboard.setTextView(tvRechargeWalletPrice);
                formatPrice(null);
                break;
            case R.id.rl_recharge_gift_price:
                if (!mAllowChangePrice) {
                    return;
                }
                keyboard.setTextView(tvRechargeGiftPrice);
                formatPrice(null);
                break;
            case R.id.rl_real_price:
                if (!mAllowChangePrice) {
                    return;
                }
                mLastSelectedTextView = keyboard.getTextView();
                keyboard.setTextView(tvRealPrice);
                formatPrice(null);
                break;
            case R.id.tv_pay_method_cash:
            case R.id.tv_pay_method_scan:
                payMethodSelected((TextView) view);
                break;
        }
    }

    /**
     * Marks only the given button selected and reads the method from its text. If received differs
     * from wallet, received is reset to the wallet amount, which runs the received watcher:
     * switching from cash to scan with received 100 and wallet 80 sets received to 80 and change
     * to 0. Choosing scan then commits at once.
     */
    public void payMethodSelected(TextView textView) {
        for (TextView tv : mListTextView) {
            tv.setSelected(false);
        }
        textView.setSelected(true);
        mPayMethod = textView.getText().toString();
        if (mRealPrice != mWalletChargePrice) {
            tvRealPrice.setText(DecimalUtil.format(mWalletChargePrice));
        }
        keyboard.setTextView(keyboard.getTextView());
        if (mPayMethod.equals("刷码支付")){
            commit(false);
        }
    }

    @Override
    public void onQuery(String msg) {
        // Posted to the UI thread because it touches views; the status is shown only while the
        // scan dialog is open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogPayScan != null&&mDialogPayScan.isShowing()){
                    mDialogPayScan.setPayStatus(msg);
                }
            }
        });
    }

    @Override
    public void onError(String errorMsg) {
        // Closes the scan dialog, shows the message and clears both flags so a new commit or scan
        // can start; commit also routes its own validation errors here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogPayScan != null&&mDialogPayScan.isShowing()){
                    mDialogPayScan.dismiss();
                }
                toast(errorMsg);
                isPaying = false;
                mScanHold = false;
            }
        });
    }

    @Override
    public void onSucceed(MemberRechargeResult order) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogPayScan != null&&mDialogPayScan.isShowing()){
                    mDialogPayScan.dismiss();
                }
                toast("充值成功");
                // The cash drawer opens only when the task paid with a method whose label contains
                // "现金". The receipt is printed before the dialog closes.
                if (mTaskRecharge.getPayMethod().contains("现金")){
                    CashBoxManager.openDrawer();
                }
                PrintManager.get().printShoppingCardRecharge(order);
                // Dismissing first means onRechargeSucceed runs with the dialog already closed.
                dismiss();
                onRechargeSucceed(order.result.vip);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases any task when the dialog stops; removing it from TaskManager is done elsewhere.
        if (mTaskRecharge != null){
            mTaskRecharge.release();
        }
    }
}
