/*
 * Runs checkout for one Order in a full-screen dialog, taking payment by face, QR code, member
 * wallet or cash, or by a scanned payment bar code. The method buttons call leftSwitch, which
 * restyles the panel and calls refreshUI; QR mode asks the server for a pay number, posts its URL
 * to the second screen through EventBus and polls its status on a main-looper Handler. Other
 * methods and scanned codes build a PayMethod list and hand it to a Gather task, whose listener
 * callbacks are re-posted to that Handler, added to the order and, once it is paid up, finished
 * through an OrderFinishTask. mCurStatus gates the flow: method switching and scanning need
 * UNPAID, while ERROR and SUCCEED show the result panel, stop polling and start a Timer-driven
 * auto-close. onStop undoes what was started here: countdown, Gather, polling, member login and
 * the second-screen code.
 */
package com.ke51.market.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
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
import com.ke51.market.bean.Member;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.bean.result.PrePayResult;
import com.ke51.market.bean.result.QrcodePayQueryResult;
import com.ke51.market.event.ShowQrcodeEvent;
import com.ke51.market.hardware.sunmi.CashBoxManager;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.PrintConfig;
import com.ke51.market.task.Gather;
import com.ke51.market.task.OrderFinishTask;
import com.ke51.market.task.SmileApkDownloadTask;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.AppUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ScanGunKeyEventHelper;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.util.TopScreenManager;
import com.ke51.market.view.widget.SmoothCheckBox;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShoppingPayDialog extends FullScreenDialog implements
		Gather.GatherListener, ScanGunKeyEventHelper.OnScanListener {

	/**
	 * Payment states held in mCurStatus; setStatus hides the result panel for UNPAID and shows it
	 * for the other three.
	 */
	private static final int PAY_STATUS_UNPAID = 0;
	private static final int PAY_STATUS_PAYING = 1;
	private static final int PAY_STATUS_ERROR = 2;
	private static final int PAY_STATUS_SUCCEED = 3;

	/**
	 * Method ids held in mCurPayMethod, which stays 0 until the first leftSwitch; refreshUI falls
	 * to its last branch for that 0.
	 */
	static final int PAY_WAY_FACE = 1;
	static final int PAY_WAY_QRCODE = 2;
	static final int PAY_WAY_WALLET = 3;
	static final int PAY_WAY_CASH = 4;

	private int mCurStatus = PAY_STATUS_UNPAID;
	
	@BindView(R.id.ll_pay_face)
	LinearLayout llPayFace;
	@BindView(R.id.ll_pay_qrcode)
	LinearLayout llPayQrcode;
	@BindView(R.id.ll_pay_wallet)
	LinearLayout llPayWallet;
	@BindView(R.id.ll_pay_cash)
	LinearLayout llPayCash;
	
	@BindView(R.id.iv_face_pay)
	ImageView ivFacePay;
	@BindView(R.id.iv_qrcode_pay)
	ImageView ivQrcodePay;
	@BindView(R.id.iv_wallet_pay)
	ImageView ivWalletPay;
	@BindView(R.id.iv_cash_pay)
	ImageView ivCashPay;
	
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

	@BindView(R.id.iv_pay_result)
	ImageView ivPayResult;
	@BindView(R.id.tv_pay_result)
	TextView tvPayResult;
	@BindView(R.id.tv_count_down)
	TextView tvCountDown;
	@BindView(R.id.ll_pay_result)
	LinearLayout llPayResult;
	@BindView(R.id.tv_pay_retry)
	TextView tvPayRetry;

	@BindView(R.id.ll_print_after_finish)
	LinearLayout llPrintAfterFinish;
	
	@BindView(R.id.iv_close)
	ImageView ivClose;
	
	@BindView(R.id.cb_print)
	SmoothCheckBox cbPrint;
	
	/**
	 * The running auto-close countdown, if any; cancelled by retry and by onStop.
	 */
	private TimerTask mTaskDismiss;
	
	/**
	 * True from the first download progress callback until success or failure; it stops the
	 * download task being queued again and makes leftSwitch reopen the progress dialog instead of
	 * asking again.
	 */
	private boolean mDownLoading;
	private ProgressDialog mProgressDialog;
	private SmileApkDownloadTask mDownloadTask;

	private Gather mGather;
	private Handler mHandler;
	private Timer mTimer;

	/**
	 * The counter starts one above the interval because the first tick runs immediately and
	 * decrements first: ticks show 2s and 1s, and the third, about two seconds in, dismisses.
	 */
	private final int DISMISS_INTERVAL = 2;
	private int mCurCountTime = DISMISS_INTERVAL + 1;
	
	private TopScreenManager mTopScreenMng;
	
	private int mCurPayMethod;

	private Order mOrder;

	private boolean mWalletEnable;

	private ScanGunKeyEventHelper mScanGunKeyEventHelper;
	
	/**
	 * walletEnable decides in init whether the wallet button is shown; the order is changed in
	 * place by payments and member login.
	 */
	public ShoppingPayDialog(Context context, Order order,
			boolean walletEnable) {
		super(context);
		mOrder = order;
		mWalletEnable = walletEnable;
		mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_shopping_pay);
		// Views must be bound before init, which reads them straight away.
		ButterKnife.bind(this);
		// Not cancelable, so the back key cannot close it; closing goes through the close button
		// or the auto-close countdown.
		setCancelable(false);
		init();
	}

	private void init() {
		mTopScreenMng = TopScreenManager.get();
		
        // The print setting is loaded once; the listener writes each checkbox change back via
        // update so it persists beyond this dialog.
        final PrintConfig prtCfg = new PrintConfig().load();
        
		cbPrint.setChecked(prtCfg.printAfterOrder, false);
		cbPrint.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SmoothCheckBox checkBox,
					boolean isChecked) {
				prtCfg.printAfterOrder = isChecked;
				prtCfg.update();
			}
		});
		
		mScanGunKeyEventHelper.setOnScanListener(this);
		// Timer and network callbacks post UI work to this main-looper Handler; polling also uses
		// it for its delay.
		mHandler = new Handler(Looper.getMainLooper());
		mTimer = new Timer();
		if (mWalletEnable) {
			llPayWallet.setVisibility(View.VISIBLE);
		} else {
			llPayWallet.setVisibility(View.GONE);
		}
		// Opens in QR mode: status is UNPAID here, so leftSwitch passes its checks and requests
		// the QR pay number at once.
		leftSwitch(PAY_WAY_QRCODE);
	}

	@OnClick({ R.id.ll_print_after_finish, R.id.ll_pay_face, R.id.ll_pay_qrcode,
			R.id.ll_pay_wallet, R.id.ll_pay_cash, R.id.tv_recharge,
			R.id.tv_confirm_pay, R.id.iv_close, R.id.tv_pay_retry })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.tv_confirm_pay:
			prePay();
			break;
			
		case R.id.iv_close:
			// While a payment is in flight, closing needs confirmation; confirming dismisses, and
			// onStop then releases the Gather.
			if(mCurStatus==PAY_STATUS_PAYING){
				new AlertDialog(getContext()) {
					@Override
					public void onConfirm() {
						ShoppingPayDialog.this.dismiss();
					}
				}.setTitle("正在支付中").setHint("确认关闭？")
				 .show();
				break;
			}
			dismiss();
			break;
			
		case R.id.tv_pay_retry:
			// Retry cancels the pending auto-close before going back to UNPAID, so the dialog
			// stays open, and restarts the QR polling that the error stopped.
			if (mTaskDismiss != null) {
				mTaskDismiss.cancel();
			}
			setStatus(PAY_STATUS_UNPAID, "");
			loopQueryForQrCodePay();
			break;
			
		case R.id.ll_pay_face:
			leftSwitch(PAY_WAY_FACE);
			break;
		case R.id.ll_pay_qrcode:
			leftSwitch(PAY_WAY_QRCODE);
			break;
		case R.id.ll_pay_wallet:
			leftSwitch(PAY_WAY_WALLET);
			break;
		case R.id.ll_pay_cash:
			leftSwitch(PAY_WAY_CASH);
			break;
			
		case R.id.tv_recharge:
			// Acts only in wallet mode. With a member logged in it logs out; otherwise it checks
			// the shop's consume limit, e.g. limit 500 with 620 unpaid toasts and stops, while a
			// limit of 0 or less skips the check, then opens the member card scan.
			if(mCurPayMethod == PAY_WAY_WALLET){
				if(mOrder.mMember!=null){
					mOrder.logoutMember();
					refreshUI();
					break;
				}
				int limit = ShopInfoUtils.get().getConsumeLimit();
				if (limit > 0
						&& mOrder.getUnpaidPrice() > limit) {
					toast("会员最大消费限额："+limit);
					break;
				}
				new MemberCardScanDialog(getContext(),false) {

					@Override
					public void onLoadSucceed(Member member) {
						mOrder.loginMember(member);
						ShoppingPayDialog.this.refreshUI();
					}

					@Override
					public void onNotBind(String cardId) {
						toast("找不到会员，请先前往服务台绑定会员");
					}
				}.show();
			}
			break;
			
		case R.id.ll_print_after_finish:
			// Clicking anywhere on the row flips the checkbox.
			cbPrint.setChecked(!cbPrint.isChecked(), true);
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * No-op when not showing. Each call schedules a new one-second repeating task on mTimer;
	 * TimerTask runs on the timer thread, so the text and dismiss are posted to mHandler. After
	 * reaching zero the task keeps posting dismiss each second until onStop cancels it and the
	 * timer.
	 */
	public void dismissDelayed(){
		if(!isShowing()){
			return;
		}
		mCurCountTime = DISMISS_INTERVAL+1;
		mTaskDismiss = new TimerTask() {
			@Override
			public void run() {
				mCurCountTime--;
				if (mCurCountTime <= 0) {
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
						public void run() {
							tvCountDown.setText(mCurCountTime + "s 后关闭窗口");
						}
					});
				}
			}
		};
		try {
			// Timer.schedule throws IllegalStateException once the timer has been cancelled, as
			// onStop does, so scheduling after stop is caught here.
			mTimer.schedule(mTaskDismiss, 0, 1000);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void prePay() {
		// QR payments complete through polling, not through this button.
		if(mCurPayMethod == PAY_WAY_QRCODE){
			return;
		}
		ArrayList<PayMethod> paymethods = new ArrayList<>();
		PayMethod payMethod = new PayMethod();

		if (mCurPayMethod == PAY_WAY_FACE) {
			payMethod.name = "刷脸支付";
		} else if (mCurPayMethod == PAY_WAY_WALLET) {
			// Wallet needs a logged-in member, whose card number travels with the payment;
			// refreshUI already disables the button otherwise.
			if(!mOrder.isLogined()){
				return;
			}
			payMethod.name = "余额支付";
			payMethod.card_no = mOrder.mMember.no;
		}  else if (mCurPayMethod == PAY_WAY_CASH) {
			payMethod.name = "现金支付";
		}
		// Each method pays the whole remaining amount in one PayMethod.
		payMethod.price = mOrder.getUnpaidPrice();
		paymethods.add(payMethod);
		pay(paymethods);
	}

	private void pay(ArrayList<PayMethod> paymethods) {
		// Marks PAYING first, which blocks method switching and scanning; any previous Gather is
		// released so only the new one reports back to this listener.
		setStatus(PAY_STATUS_PAYING, "支付中请稍等...");
		if (mGather != null) {
			mGather.release();
		}
		mGather = new Gather(mOrder, paymethods, this, getContext());
		TaskManager.get().addTask(mGather);
	}

	final void leftSwitch(int payMethod){
		// Switching is allowed only while UNPAID; PAYING additionally gets a toast.
		if(mCurStatus==PAY_STATUS_PAYING){
			toast("正在支付中...");
			return;
		}
		
		if(mCurStatus == payMethod){
			return;
		}
		if(mCurStatus != PAY_STATUS_UNPAID){
			return;
		}
		
		// Face payment needs the named app installed. If it is missing the method is not selected:
		// a running download just shows its progress again, otherwise the user is asked to
		// download.
		if (payMethod == PAY_WAY_FACE&&! AppUtil.isAppExist(getContext(), "com.alipay.zoloz.smile")) {
			if(mDownLoading){
				downLoadSmileApk();
			} else {
				new AlertDialog(getContext()) {
					@Override
					public void onConfirm() {
						downLoadSmileApk();
					}
				}.setCancelText("取消").setTitle("提示")
						.setHint("缺少人脸支付所需组件，是否下载安装？")
						.setHintTextSize(16)
						.setConfirmText("下载")
						.show();
			}

			return;
		}
		mCurPayMethod = payMethod;
		
		// All four buttons are reset to unselected icons before the chosen one is highlighted.
		llPayFace.setSelected(false);
		ivFacePay.setImageResource(R.mipmap.ic_face_scan);
		llPayQrcode.setSelected(false);
		ivQrcodePay.setImageResource(R.mipmap.ic_qrcode_scan);
		llPayWallet.setSelected(false);
		ivWalletPay.setImageResource(R.mipmap.ic_wallet);
		llPayCash.setSelected(false);
		ivCashPay.setImageResource(R.mipmap.ic_cash_pay);
		switch (mCurPayMethod) {
		case PAY_WAY_FACE:
			rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_purple);
			ivIconPay.setImageResource(R.mipmap.ic_face_scan_selected);
			ivFacePay.setImageResource(R.mipmap.ic_face_scan_selected);
			llPayFace.setSelected(true);
			gifView.setVisibility(View.GONE);
			break;
			
		case PAY_WAY_QRCODE:
			rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_green);
			ivIconPay.setImageResource(R.mipmap.ic_qrcode_scan_selected);
			ivQrcodePay.setImageResource(R.mipmap.ic_qrcode_scan_selected);
			llPayQrcode.setSelected(true);
			// Only QR mode requests a pay number; genQrCode returns at once if one already exists.
			genQrCode();
			break;
			
		case PAY_WAY_WALLET:
			rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_red);
			ivIconPay.setImageResource(R.mipmap.ic_wallet_selected);
			ivWalletPay.setImageResource(R.mipmap.ic_wallet_selected);
			llPayWallet.setSelected(true);
			gifView.setVisibility(View.GONE);
			break;
			
		case PAY_WAY_CASH:
			rlPayFrame.setBackgroundResource(R.mipmap.bg_pay_frame_red);
			ivIconPay.setImageResource(R.mipmap.ic_cash_pay_selected);
			ivCashPay.setImageResource(R.mipmap.ic_cash_pay_selected);
			llPayCash.setSelected(true);
			gifView.setVisibility(View.GONE);
			break;
		}
		refreshUI();

	}
	
	/**
	 * Server-side pay number for the QR code; once set it is reused on every later return to QR
	 * mode and by polling.
	 */
	private String mQrcodePayNo;

	private void genQrCode() {
		if(!TextUtils.isEmpty(mQrcodePayNo)){
			return;
		}

		// The unpaid price is sent in hundredths as an integer string, e.g. 12.5 becomes 1250; the
		// long cast drops any fraction.
		String amount = "" + (long) DecimalUtil.trim(mOrder.getUnpaidPrice() * 100);// 不能有小数点
		String merchantId = ShopInfoUtils.get().getShopInfo().merchant.id;
		
		HttpManager.getServerApi()
				.prePay(map("amount", amount).add("merchant_id", merchantId).add("no", mOrder.getNo()))
				.enqueue(new CallbackPro<PrePayResult>() {
					public void success(PrePayResult result) {
						if (result.isSucceed()) {
							// On success the URL goes to the second screen, the number is kept and
							// polling starts; errors are shown only if the user is still in QR
							// mode.
							EventBus.getDefault().post(new ShowQrcodeEvent(result.result.url));
							mQrcodePayNo = result.result.no;
							loopQueryForQrCodePay();
						} else if(mCurPayMethod==PAY_WAY_QRCODE){
							toast(result);
						}
					}

					public void failure(ErrorType type, int code) {
						if(mCurPayMethod==PAY_WAY_QRCODE){
							toast("生成二维码失败，请重试");
						}
					}
				});
	}
	
	/**
	 * One Runnable, created on first use and reused, so cancelQuery can remove it from the
	 * Handler. Each run sends one query, and the next run is scheduled from its callback rather
	 * than repeating on its own.
	 */
	private Runnable mQueryTask;
	private void loopQueryForQrCodePay(){
		// Stops when there is no pay number or the dialog is no longer showing, which ends polling
		// after dismiss.
		if(TextUtils.isEmpty(mQrcodePayNo)){
			return;
		}
		if(!isShowing()){
			return;
		}
		
		if(mQueryTask == null){
			mQueryTask = new Runnable() {
				public void run() {
					HttpManager.getServerApi().qrCodePayQuery(map("no", mQrcodePayNo))
							.enqueue(new CallbackPro<QrcodePayQueryResult>() {
								public void success(QrcodePayQueryResult result) {
									if(!isShowing()){
										return;
									}
									if (result.isSucceed()) {
										// Paid: the server's pay list goes to pay and polling
										// stops; otherwise the query repeats. A not-succeeded
										// reply outside QR mode ends polling with no status
										// change.
										if(result.isPaid()){
											pay(result.getPaymethodList());
										} else {
											loopQueryForQrCodePay();
										}

										// Paying updates the second screen in any mode, but the
										// dialog status only in QR mode.
										if(result.isPaying()){
											if(mCurPayMethod==PAY_WAY_QRCODE){
												setStatus(PAY_STATUS_PAYING, "顾客正在支付...");
											}
											mTopScreenMng.showPayStatus("BT_OP_PAY_QUERY",result.errmsg);
										}
									} else if(mCurPayMethod==PAY_WAY_QRCODE){
										setStatus(PAY_STATUS_ERROR, result.errmsg);
										mTopScreenMng.showPayStatus("BT_OP_PAY_ERROR",result.errmsg);
									} 
								}
								// Network failures simply retry while the dialog shows.
								public void failure(ErrorType type, int code) {
									if(!isShowing()){
										return;
									}
									loopQueryForQrCodePay();
								}
							});
				}
			};
		}
		// Polls every 3 s in QR mode and every 5 s in other modes.
		mHandler.postDelayed(mQueryTask, mCurPayMethod==PAY_WAY_QRCODE?3*1000:5*1000);
	}

	private void downLoadSmileApk() {
		// The progress dialog and the download task are created once and reused across calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog);
			mProgressDialog.setCancelable(true);
		}
		mProgressDialog.setMessage("正在下载...0%");
		mProgressDialog.show();
		if (mDownloadTask == null) {
			mDownloadTask = new SmileApkDownloadTask() {
				public void succeed(final String filePath) {
					// The flag is cleared before the showing check, so a later call can queue the
					// task again even if the dialog was closed.
					mDownLoading = false;
					setCover(false);
					if(!isShowing()){
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							AppUtil.get().installApk(mContext, filePath);
						}
					});

				}

				public void loading(final int progress) {
					mDownLoading = true;
					if(!isShowing()){
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.setMessage("正在下载..." + progress + "%");
							}
						}
					});

				}

				public void failed(final String errMsg) {
					mDownLoading = false;
					setCover(false);
					if(!isShowing()){
						return;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							toast(errMsg);
						}
					});
				}
			};
			mDownloadTask.setCover(true);
		}
		// Queued only when no download is in progress; otherwise this call just reshows the
		// progress dialog.
		if (!mDownLoading) {
			TaskManager.get().addTask(mDownloadTask);
		}
	}

	private void refreshUI() {
		// Confirm is hidden in QR mode and the recharge button appears only in wallet mode, where
		// it reads 登出 with a member and 刷卡 without.
		tvConfirmPay.setVisibility(mCurPayMethod==PAY_WAY_QRCODE?View.GONE:View.VISIBLE);
		tvRecharge.setVisibility(mCurPayMethod==PAY_WAY_WALLET?View.VISIBLE:View.GONE);
		String bottomDesc = "";
		String confirmDesc = "确认支付";
		boolean enableConfirm = true;
		float price = mOrder.getUnpaidPrice();
		if(mCurPayMethod == PAY_WAY_FACE){
			bottomDesc = "点击下方按钮开始刷脸";
			confirmDesc = "开始刷脸";
		} else if(mCurPayMethod == PAY_WAY_QRCODE)   {
			bottomDesc = "请提醒顾客扫副屏二维码付款";
		} else if(mCurPayMethod == PAY_WAY_WALLET){
			if(mOrder.isLogined()){
				bottomDesc = "你的余额" + mOrder.mMember.wallet + "元";
				// Balance check, e.g. a wallet of 30.00 against 45.5 unpaid disables confirm and
				// shows 余额不足.
				if (DecimalUtil.parse(mOrder.mMember.wallet) < price) {
					confirmDesc = "余额不足";
					enableConfirm = false;
				}
				tvRecharge.setText("登出");
			} else {
				enableConfirm = false;
				tvRecharge.setText("刷卡");
				bottomDesc = "请先刷卡登录会员";
				
			}
			
		} else if(mCurPayMethod == PAY_WAY_CASH){
			bottomDesc = "请收取顾客现金";
			confirmDesc = "确认收款";
		} else {
			bottomDesc = "请出示收款码付款";
		}
		// Texts over 16 characters drop from size 20 to 15.
		tvBottomDesc.setTextSize(bottomDesc.length()>16?15:20);
		tvBottomDesc.setText(bottomDesc);
		tvConfirmPay.setText(confirmDesc);
		tvConfirmPay.setEnabled(enableConfirm);
		tvConfirmPay.setTextColor(enableConfirm?getContext().getResources().getColor(R.color.red):
			getContext().getResources().getColor(R.color.dark_gray));
		tvPrice.setText(Html.fromHtml("需支付 <font color='#EA6B2C'>" + price
				+ "</font> 元"));
	}

	private void setStatus(int status, String msg) {
		mCurStatus = status;
		// Status values above SUCCEED are treated like UNPAID and hide the panel.
		if (status == PAY_STATUS_UNPAID || status > PAY_STATUS_SUCCEED) {
			llPayResult.setVisibility(View.GONE);
		} else {
			llPayResult.setVisibility(View.VISIBLE);
			int icon = R.mipmap.ic_request_auth_wait;
			// ERROR and SUCCEED both stop QR polling and start the auto-close countdown; retry is
			// offered only for ERROR, and the countdown text is hidden only while PAYING.
			if (status == PAY_STATUS_ERROR) {
				icon = R.mipmap.ic_request_auth_error;
				dismissDelayed();
				cancelQuery();
			} else if (status == PAY_STATUS_SUCCEED) {
				icon = R.mipmap.ic_request_auth_succeed;
				dismissDelayed();
				cancelQuery();
			}
			
			tvPayResult.setTextSize(msg.length()>16?15:20);
			tvPayResult.setText(msg);
			ivPayResult.setImageResource(icon);
			tvPayRetry.setVisibility(status==PAY_STATUS_ERROR?View.VISIBLE:View.GONE);
			tvCountDown.setVisibility(status==PAY_STATUS_PAYING?View.GONE:View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs after dismiss: cancels the countdown and the timer so no further dismiss posts
		// arrive, releases the Gather, logs out any member, stops polling and posts an empty code
		// to clear the second screen.
		if (mTaskDismiss != null) {
			mTaskDismiss.cancel();
		}
		if (mGather != null) {
			mGather.release();
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mOrder.mMember != null) {
			mOrder.logoutMember();
		}
		cancelQuery();
		EventBus.getDefault().post(new ShowQrcodeEvent(""));
	}

	private void cancelQuery() {
		if (mQueryTask != null) {
			mHandler.removeCallbacks(mQueryTask);
		}
	}

	/**
	 * Gather's callbacks are handled on the main Handler. A partial payment just redraws for the
	 * remaining amount; a paid-up order is finished.
	 */
	@Override
	public void onPayComplete(final ArrayList<PayMethod> pays) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mOrder.addPay(pays);
				if (mOrder.isPayup()) {
					orderFinish();
				} else {
					refreshUI();
				}
			}
		});
	}
	
	/**
	 * Finishes the order as a task. On success it saves the serial number, opens the cash drawer
	 * if any part was cash, clears the order and shows success with auto-close. On failure it
	 * toasts, shows the error with retry and redraws.
	 */
	private void orderFinish(){
		Task task = new OrderFinishTask(mOrder).setListener(new TaskListener(){

			@Override
			public void onSucceed() {
				// The serial number and the cash check read the order before clear is called on
				// it.
				ShopInfoUtils.get().saveSerialNo(mOrder.getSerialNoInt());
       		 	if(mOrder.containPay("现金支付")){
       		 		CashBoxManager.openDrawer();
       		 	}
       		 	mOrder.clear();
       		 	setStatus(PAY_STATUS_SUCCEED, "支付成功");
       		 	mTopScreenMng.showPayStatus("BT_OP_PAY_SUCCEED", "支付成功");
				refreshUI();
			}

			@Override
			public void onFailed(String toast) {
				toast(toast);
				setStatus(PAY_STATUS_ERROR, "订单提交失败");
				refreshUI();
			}
			
		});
		TaskManager.get().addTask(task);
	}

	/**
	 * Same as onPayComplete, but for a single payment added to the order.
	 */
	@Override
	public void onPayAdded(final PayMethod pay) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mOrder.addPay(pay);
				if (mOrder.isPayup()) {
					orderFinish();
				} else {
					refreshUI();
				}
			}
		});
	}

	@Override
	public void onPayError(final String errMsg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setStatus(PAY_STATUS_ERROR, errMsg);
			}
		});
	}

	@Override
	public void onPayLoopQuery(final String errMsg) {
		// The second screen is updated straight from the calling thread; only the dialog status is
		// posted.
		mTopScreenMng.showPayStatus("BT_OP_PAY_QUERY",errMsg);
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setStatus(PAY_STATUS_PAYING, errMsg);
			}
		});
	}
	
	@Override
	public void onScanForBarCode(String barCode) {
		// Scans are accepted only while UNPAID. In QR mode, or for codes of 10 characters or
		// fewer, the code is paid directly; a longer code in another mode, e.g. 18 digits in cash
		// mode, asks first and on confirm switches to QR before paying.
		if (mCurStatus != PAY_STATUS_UNPAID) {
			toast("现在不能刷码支付");
		} else if (mCurPayMethod == PAY_WAY_QRCODE || barCode.length() <= 10) {
			scanPay(barCode);
		} else {
			new ScanPayConfirmDialog(this, getContext(), barCode).setTitle("扫描到付款码")
					.setHint("是否切换到扫码支付并付款？").show();
		}
	}

	/**
	 * Pays the full unpaid amount with the scanned code as auth_code; it does not check mCurStatus
	 * itself and relies on the check in onScanForBarCode.
	 */
	final void scanPay(String barCode){
		ArrayList<PayMethod> paymethods = new ArrayList<>();
		PayMethod payMethod = new PayMethod();
		payMethod.name = "刷码支付";
		payMethod.auth_code = barCode;
		payMethod.price = mOrder.getUnpaidPrice();
		paymethods.add(payMethod);
		pay(paymethods);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Events from the "Virtual" device, or from no device, are skipped, so only hardware input
		// reaches the scan helper. Every event is still dispatched normally.
		if(event.getDevice()!=null && !"Virtual".equals(event.getDevice().getName())){
			mScanGunKeyEventHelper.analysisKeyEvent(event,null);
		} 
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onChangeToWalletSucceed() {
	}

}
