/*
 * A full-screen checkout dialog in which the cashier picks face, scan-code, wallet (member
 * balance) or cash payment and collects the unpaid amount of a shared Order. leftSwitch records
 * the chosen method and refreshUI rewrites the prompts, price and confirm button. A payment starts
 * either from the confirm button (prePay) or from a barcode scanner, whose key events are parsed
 * in dispatchKeyEvent and arrive in onScanForBarCode; both paths build a PayMethod list and queue
 * a Gather task. The Gather callbacks are posted to the main thread, add payments to mOrder, and
 * once the order is fully paid an OrderFinishTask submits it. mCurStatus drives the result panel
 * through setStatus, and a failed or succeeded payment starts a countdown on mTimer that closes
 * the dialog.
 */
package com.ke51.market.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cunoraz.gifview.library.GifView;
import com.ke51.market.R;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.task.DownLoadTask;
import com.ke51.market.task.Gather;
import com.ke51.market.task.OrderFinishTask;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.AppUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.DownloadUtil;
import com.ke51.market.util.ScanGunKeyEventHelper;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements GatherListener to receive payment results and OnScanListener to receive codes
 * assembled from scanner key events.
 */
public class ShoppingPayDialogBack extends FullScreenDialog implements Gather.GatherListener, ScanGunKeyEventHelper.OnScanListener {
    @BindView(R.id.ll_pay_face)
    LinearLayout llPayFace;
    @BindView(R.id.ll_pay_qrcode)
    LinearLayout llPayQrcode;
    @BindView(R.id.ll_pay_wallet)
    LinearLayout llPayWallet;
    @BindView(R.id.ll_pay_cash)
    LinearLayout llPayCash;

    @BindView(R.id.item_tv_price)
    TextView tvPrice;

    @BindView(R.id.iv_icon_pay)
    ImageView ivIconPay;

    @BindView(R.id.gif_scan)
    GifView gifView;

    @BindView(R.id.rl_pay_frame)
    RelativeLayout rlPayFrame;

    @BindView(R.id.tv_bottom_desc)
    TextView tvBottomDesc;

    @BindView(R.id.tv_recharge)
    TextView tvRecharge;

    @BindView(R.id.tv_confirm_pay)
    TextView tvConfirmPay;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @BindView(R.id.iv_pay_result)
    ImageView ivPayResult;

    @BindView(R.id.tv_pay_result)
    TextView tvPayResult;

    @BindView(R.id.tv_count_down)
    TextView tvCountDown;

    @BindView(R.id.tv_pay_retry)
    TextView tvPayRetry;

    @BindView(R.id.ll_pay_result)
    LinearLayout llPayResult;

    @BindView(R.id.iv_face_pay)
    ImageView ivFacePay;

    @BindView(R.id.iv_qrcode_pay)
    ImageView ivQrcodePay;

    @BindView(R.id.iv_wallet_pay)
    ImageView ivWalletPay;

    @BindView(R.id.iv_cash_pay)
    ImageView ivCashPay;

    /**
     * Number of seconds shown in the countdown before the dialog closes itself after a payment
     * succeeds or fails.
     */
    private final int DISMISS_INTERVAL = 3;
    /**
     * 1 face, 2 scan code, 3 wallet, 4 cash, matching the cases in leftSwitch; it is 0 until init
     * selects method 2.
     */
    private int mCurPayMethod;
    private int mCurStatus; // 0 初始，1 支付中， 2 支付失败，3 支付成功
    private Handler mHandler;

    private boolean mCashPay = false;//是否隐藏余额支付

    private AlertDialog alertDialog;
    private Task mDownloadTask;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true once progress is reported and back to false on success or failure; while true,
     * downLoadSmileApk shows progress without queuing the task again.
     */
    private boolean mDownLoading;

    private Timer mTimer;
    private TimerTask mTaskDismiss;
    /**
     * Starts one above the interval because each timer tick decrements before it displays, for
     * example 4 becomes 3 on the first tick.
     */
    private int mCurCountTime = DISMISS_INTERVAL + 1;

    private Order mOrder;
    private Gather mGather;

    private ScanGunKeyEventHelper mScanGunKeyEventHelper;

    public ShoppingPayDialogBack(Context context, Order mOrder, boolean mCashPay) {
        super(context);
        this.mOrder = mOrder;
        this.mCashPay = mCashPay;
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_shopping_pay);
        ButterKnife.bind(this);
        // Back key and outside touches do not close the dialog; it closes only through iv_close,
        // the countdown or an explicit dismiss.
        setCancelable(false);
        init();
    }

    private void init() {
        mScanGunKeyEventHelper.setOnScanListener(this);
        // Main-thread handler used to move Gather, timer and task callbacks onto the UI thread
        // before they touch views.
        mHandler = new Handler(Looper.getMainLooper());
        // One Timer serves the dialog's whole life and is cancelled in onStop; after that,
        // scheduling on it throws, which dismissDelayed catches.
        mTimer = new Timer();
        if (mCashPay) llPayWallet.setVisibility(View.GONE);
        // The dialog opens with scan-code payment selected, so a scanned code can be paid without
        // any tap.
        leftSwitch(2);
    }

    @OnClick({R.id.ll_pay_face, R.id.ll_pay_qrcode, R.id.ll_pay_wallet, R.id.ll_pay_cash,
            R.id.tv_recharge, R.id.tv_confirm_pay, R.id.iv_close, R.id.tv_pay_retry})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_pay_face:
                leftSwitch(1);
                break;
            case R.id.ll_pay_qrcode:
                leftSwitch(2);
                break;
            case R.id.ll_pay_wallet:
                leftSwitch(3);
                break;
            case R.id.ll_pay_cash:
                leftSwitch(4);
                break;
            case R.id.tv_confirm_pay:
                prePay();
                break;
            case R.id.iv_close:
                // Only a payment in progress needs a confirmation before closing; in any other
                // status the dialog closes at once.
                if (mCurStatus != 1) dismiss();
                else {
                    new AlertDialog(getContext()) {
                        @Override
                        public void onConfirm() {
                            ShoppingPayDialogBack.this.dismiss();
                        }
                    }.setTitle("正在支付中").setHint("确认关闭？").show();
                }
                break;
            case R.id.tv_pay_retry:
                // Retrying stops the pending auto-close and returns to status 0, which hides the
                // result panel and unlocks method switching; payments already added to mOrder are
                // kept.
                if (mTaskDismiss != null) mTaskDismiss.cancel();
                setStatus(0, "");
                break;
        }
    }

    /**
     * Starts a once-per-second countdown that updates tvCountDown and closes the dialog when it
     * reaches zero, and does nothing if the dialog is not showing. With an interval of 3 the ticks
     * at 0 ms, 1 s and 2 s show 3, 2 and 1, and the tick at 3 s dismisses.
     */
    public void dismissDelayed() {
        if (!isShowing()) return;
        // The counter is reset on each call, so a new failure or success restarts the countdown
        // from the full interval.
        mCurCountTime = DISMISS_INTERVAL + 1;
        mTaskDismiss = new TimerTask() {
            @Override
            public void run() {
                mCurCountTime--;
                if (mCurCountTime <= 0) {
                    // TimerTask runs on the timer's own thread, so dismiss and the text update are
                    // posted to the main looper.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvCountDown.setText(mCurCountTime + "s 后关闭窗口");
                        }
                    });
                }
            }
        };
        try {
            // Schedule throws if the timer was already cancelled or the task was already
            // scheduled; the catch keeps that from reaching the caller.
            mTimer.schedule(mTaskDismiss, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single PayMethod for the full unpaid amount of the selected method and passes it to
     * pay. Scan-code payment returns early because it starts only from a scanned code, and
     * refreshUI hides the confirm button in that mode.
     */
    private void prePay() {
        if (mCurPayMethod == 2) return;
        ArrayList<PayMethod> list = new ArrayList<>();
        PayMethod method = new PayMethod();
        if (mCurPayMethod == 1) {
            method.name = "刷脸支付";
        } else if (mCurPayMethod == 3) {
            // Wallet payment needs a logged-in member, whose number is sent as card_no; without
            // one, nothing happens.
            if (!mOrder.isLogined()) return;
            method.name = "余额支付";
            method.card_no = mOrder.mMember.no;
        } else if (mCurPayMethod == 4) {
            method.name = "现金支付";
        }
        method.price = mOrder.getUnpaidPrice();
        list.add(method);
        pay(list);
    }

    /**
     * Status 1 is set first so that method switches and scans are refused while the Gather runs;
     * any earlier Gather is released before it is replaced.
     */
    private void pay(ArrayList<PayMethod> list) {
        setStatus(1, "支付中请稍等...");
        if (mGather != null) mGather.release();
        mGather = new Gather(mOrder, list, this, getContext());
        TaskManager.get().addTask(mGather);
    }

    /**
     * Changes the selected method only while mCurStatus is 0: during a payment it shows a toast,
     * and in the failed or succeeded status it does nothing. It resets all four option icons,
     * highlights the chosen one, recolours the pay frame, and shows the scan animation only for
     * method 2.
     */
    private void leftSwitch(int payMethod) {
        if (mCurStatus == 1) {
            toast("正在支付中...");
        } else if (mCurStatus != payMethod) {
            if (mCurStatus == 0) {
                // Face payment needs a separate installed app; without it the method is not
                // selected, and the cashier is offered a download instead.
                if (payMethod == 1 && !AppUtil.isAppExist(getContext(), "com.alipay.zoloz.smile")) {//刷脸需要组件
                    // If a download is already running, this only re-shows the progress dialog.
                    if (mDownLoading) {//第一次未下载完，再次进入时需要提示下载进度
                        downLoadSmileApk();
                    } else {
                        new AlertDialog(getContext()) {
                            @Override
                            public void onConfirm() {
                                downLoadSmileApk();
                            }
                        }.setCancelText("取消").setTitle("提示").setHint("缺少人脸支付所需组件，是否下载安装？")
                                .setHintTextSize(16)
                                .setConfirmText("下载")
                                .show();
                    }
                    return;
                }
                mCurPayMethod = payMethod;
                llPayFace.setSelected(false);
                ivFacePay.setImageResource(R.mipmap.ic_face_scan);
                llPayQrcode.setSelected(false);
                ivQrcodePay.setImageResource(R.mipmap.ic_qrcode_scan);
                llPayWallet.setSelected(false);
                ivWalletPay.setImageResource(R.mipmap.ic_wallet);
                llPayCash.setSelected(false);
                ivCashPay.setImageResource(R.mipmap.ic_cash_pay);
                switch (mCurPayMethod) {
                    case 1:
                        rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_purple);
                        ivIconPay.setImageResource(R.mipmap.ic_face_scan_selected);
                        ivFacePay.setImageResource(R.mipmap.ic_face_scan_selected);
                        llPayFace.setSelected(true);
                        gifView.setVisibility(View.GONE);
                        break;
                    case 2:
                        rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_green);
                        ivIconPay.setImageResource(R.mipmap.ic_qrcode_scan_selected);
                        ivQrcodePay.setImageResource(R.mipmap.ic_qrcode_scan_selected);
                        llPayQrcode.setSelected(true);
                        gifView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_red);
                        ivIconPay.setImageResource(R.mipmap.ic_wallet_selected);
                        ivWalletPay.setImageResource(R.mipmap.ic_wallet_selected);
                        llPayWallet.setSelected(true);
                        gifView.setVisibility(View.GONE);
                        break;
                    case 4:
                        rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_red);
                        ivIconPay.setImageResource(R.mipmap.ic_cash_pay_selected);
                        ivCashPay.setImageResource(R.mipmap.ic_cash_pay_selected);
                        llPayCash.setSelected(true);
                        gifView.setVisibility(View.GONE);
                        break;
                }
                refreshUI();
            }
        }
    }

    /**
     * Shows a progress dialog and queues the download of the face component, then hands the
     * finished file to the installer. The progress dialog and task are created once and reused,
     * and the task is queued only when no download is running, so a repeated call during a
     * download only brings the progress back.
     */
    private void downLoadSmileApk() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage("正在下载...0%");
        mProgressDialog.show();
        if (mDownloadTask == null) {
            mDownloadTask = new DownLoadTask("https://gw.alipayobjects.com/os/basement_prod/18b913b1-cd70-4654-ad25-ec0dc518281f.apk",
                    false, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(final String filePath) {
                    mDownLoading = false;
                    // The flag is updated even when the dialog is closed, but UI work is skipped
                    // because the views may be gone.
                    if (!isShowing()) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            AppUtil.get().installApk(mContext,filePath);
                        }
                    });
                }

                @Override
                public void onDownloading(final int progress) {
                    mDownLoading = true;
                    if (!isShowing()) return;
                    // Download callbacks arrive off the main thread, so each UI update is posted
                    // to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog.isShowing()) mProgressDialog.setMessage("正在下载..." + progress + "%");
                        }
                    });
                }

                @Override
                public void onDownloadFailed(final String errMsg) {
                    mDownLoading = false;
                    if (!isShowing()) return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            toast(errMsg);
                        }
                    });
                }
            }).setListener(new TaskListener() {
                @Override
                public void onSucceed() {
                }

                @Override
                public void onFailed(String errMsg) {
                    // A failure of the task itself, as opposed to the download, also closes the
                    // progress dialog and clears the flag so a later attempt can queue the task
                    // again.
                    mProgressDialog.dismiss();
                    toast(errMsg);
                    mDownLoading = false;
                }
            });
        }
        if (!mDownLoading)
            TaskManager.get().addTask(mDownloadTask);
    }

    /**
     * Rewrites the prompt, confirm button and price for the current method and the order's unpaid
     * amount. The button is hidden for scan-code payment and shown otherwise, and the recharge or
     * login link appears only for wallet payment. For wallet payment with a balance of 12.5 and an
     * unpaid amount of 20.0, the button reads 余额不足 (insufficient balance) and is disabled; without
     * a logged-in member it is also disabled, and the link offers login.
     */
    private void refreshUI() {
        tvConfirmPay.setVisibility(mCurPayMethod == 2 ? View.GONE : View.VISIBLE);
        tvRecharge.setVisibility(mCurPayMethod == 3 ? View.VISIBLE : View.GONE);
        String bottomDesc = "请出示收款码付款";
        String btnPayText = "确认支付";
        boolean btnEnable = true;
        float unpaidPrice = mOrder.getUnpaidPrice();
        switch (mCurPayMethod) {
            case 1:
                bottomDesc = "点击下方按钮开始刷脸";
                break;
            case 3:
                if (mOrder.isLogined()) {
                    bottomDesc = "你的余额" + mOrder.mMember.wallet + "元";
                    if (DecimalUtil.parse(mOrder.mMember.wallet) < unpaidPrice) {
                        btnPayText = "余额不足";
                        btnEnable = false;
                    }
                    tvRecharge.setText("充值");
                } else {
                    bottomDesc = "请先登录会员";
                    tvRecharge.setText("登录");
                    btnEnable = false;
                }
                break;
            case 4:
                bottomDesc = "请收取顾客现金";
                btnPayText = "确认收款";
                break;
        }
        // A prompt longer than 16 characters is drawn at size 15 instead of 20 so it fits the
        // space.
        tvBottomDesc.setTextSize(bottomDesc.length() > 16 ? 15 : 20);
        tvBottomDesc.setText(bottomDesc);
        tvConfirmPay.setText(btnPayText);
        tvConfirmPay.setEnabled(btnEnable);
        tvConfirmPay.setTextColor(btnEnable ? getContext().getResources().getColor(R.color.red)
                : getContext().getResources().getColor(R.color.dark_gray));
        // Html.fromHtml colours only the amount, and the rest of the line keeps the view's colour.
        tvPrice.setText(Html.fromHtml("需支付 <font color='#EA6B2C'>" + unpaidPrice + "</font> 元"));
    }

    /**
     * Status 0 (or any value above 3) hides the result panel. Statuses 1 to 3 show it with a
     * waiting, error or success icon, and statuses 2 and 3 also start the auto-close countdown.
     * The retry link is shown only on failure, and the countdown text is hidden while a payment is
     * in progress.
     */
    private void setStatus(int status, String hint) {
        mCurStatus = status;
        if (mCurStatus != 0 && mCurStatus <= 3) {
            llPayResult.setVisibility(View.VISIBLE);
            int icon = R.mipmap.ic_request_auth_wait;
            if (mCurStatus == 2) {
                icon = R.mipmap.ic_request_auth_error;
                dismissDelayed();
            } else if (mCurStatus == 3) {
                icon = R.mipmap.ic_request_auth_succeed;
                dismissDelayed();
            }
            tvPayResult.setTextSize(hint.length() > 16 ? 15 : 20);
            tvPayResult.setText(hint);
            ivPayResult.setImageResource(icon);
            tvPayRetry.setVisibility(mCurStatus == 2 ? View.VISIBLE : View.GONE);
            tvCountDown.setVisibility(mCurStatus != 1 ? View.VISIBLE : View.GONE);
        } else {
            llPayResult.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown, releases the running Gather and cancels the timer, so nothing fires
        // after the dialog has stopped; the timer cannot be reused afterwards.
        if (mTaskDismiss != null) mTaskDismiss.cancel();
        if (mGather != null) mGather.release();
        if (mTimer != null) mTimer.cancel();
    }

    @Override
    public void onPayComplete(final ArrayList<PayMethod> pays) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOrder.addPay(pays);
                if (mOrder.isPayup()) orderFinish();
                else refreshUI();
            }
        });
    }

    /**
     * Submits the fully paid order through OrderFinishTask and shows success or failure through
     * setStatus; both outcomes start the auto-close countdown.
     */
    private void orderFinish() {
        Task task = new OrderFinishTask(mOrder).setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                // The serial number is saved and the order cleared only after the finish task
                // succeeds. On failure the order keeps its payments and the error offers a retry.
                ShopInfoUtils.get().saveSerialNo(mOrder.getSerialNoInt());
                mOrder.clear();
                setStatus(3, "支付成功");
                refreshUI();
            }

            @Override
            public void onFailed(String s) {
                toast(s);
                setStatus(2, "订单提交失败");
                refreshUI();
            }
        });
        TaskManager.get().addTask(task);
    }

    @Override
    public void onPayAdded(final PayMethod pay) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mOrder.addPay(pay);
                if (mOrder.isPayup()) orderFinish();
                else refreshUI();
            }
        });
    }

    @Override
    public void onPayError(final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(2, errMsg);
            }
        });
    }

    @Override
    public void onPayLoopQuery(final String errMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(1, errMsg);
            }
        });
    }

    @Override
    public void onChangeToWalletSucceed() {
    }

    @Override
    public void onScanForBarCode(final String bar_code) {
        if (mCurStatus != 0) toast("现在不能刷码支付");
        else if (mCurPayMethod == 2 || bar_code.length() <= 10) scanPay(bar_code);
        else { //可能是付款码，之前未选中二维码支付，则提示用户是否切换并支付
            // A new prompt is created only when none is showing, so repeated scans do not stack
            // dialogs.
            if (alertDialog == null || !alertDialog.isShowing()) {
                alertDialog = new AlertDialog(getContext()) {
                    @Override
                    public void onConfirm() {
                        // Switching first updates the selection and prompts; scanPay then sets
                        // status 1 and queues the payment.
                        leftSwitch(2);
                        scanPay(bar_code);
                    }
                }.setTitle("扫描到付款码").setHint("是否切换到扫码支付并付款？");
                alertDialog.show();
            }
        }
    }

    /**
     * Builds a scan-code PayMethod carrying the scanned auth_code and the full unpaid amount, then
     * starts it through pay.
     */
    private void scanPay(String auth_code) {
        ArrayList<PayMethod> list = new ArrayList<>();
        PayMethod method = new PayMethod();
        method.name = "刷码支付";
        method.auth_code = auth_code;
        method.price = mOrder.getUnpaidPrice();
        list.add(method);
        pay(list);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events from the device named "Virtual", or from no device, are not passed to the
        // scanner parser. Every event still reaches the normal dispatch.
        if (event.getDevice() != null && !"Virtual".equals(event.getDevice().getName())) {//虚拟键盘键值不予处理
            mScanGunKeyEventHelper.analysisKeyEvent(event, null);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mGather != null) mGather.release();
    }
}
