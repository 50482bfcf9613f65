/*
 * Takes an order's chosen payment methods and settles each one against the server. exec sorts the
 * list in place, then walks it: a wallet balance pays by a blocking call, a code-scan pays by an
 * asynchronous micro pay, a face pay first runs a face verification and then pays with its token,
 * and any other method is reported as added at once. Online pays retry every 3 seconds on the main
 * thread until release is called. Outcomes reach the GatherListener, mostly through onPayAdded and
 * onPayError.
 */
package com.ke51.market.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ke51.market.bean.Order;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.bean.result.PayResult;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Gather extends Task {

    private GatherListener listener;
    private Context mContext;
    /**
     * The caller's list, reordered in place by exec's sort.
     */
    private ArrayList<PayMethod> payMethods;
    /**
     * Read once from the order and sent as order_no in every online pay.
     */
    private String mOrderNo;
    private Order mOrder;
    /**
     * Bound to the main looper, so retries posted from any thread run on the main thread.
     */
    private Handler mHandler;
    /**
     * Checked only at the start of onlinePay, so a request already sent still reports its result;
     * only further attempts stop.
     */
    private boolean mReleased;

    public Gather(Order order, ArrayList<PayMethod> payMethods, GatherListener listener, Context context) {
        this.listener = listener;
        mContext = context;
        this.payMethods = payMethods;
        mOrder = order;
        mOrderNo = order.getNo();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Receives every outcome; exec and onlinePay here call only onPayLoopQuery, onPayError and
     * onPayAdded.
     */
    public interface GatherListener {
        void onPayLoopQuery(String s);
        void onPayError(String s);
        void onPayAdded(PayMethod payMethod);
        void onPayComplete(ArrayList<PayMethod> payMethods);
        void onChangeToWalletSucceed();
    }

    @Override
    public void exec() throws Exception {

        // Highest rank first: 找零到余额 4, 会员挂账 3, 余额支付 2, 刷码支付 1, any other name 0. Names without a
        // case below, including the two top ranks, reach default and are added as they are.
        Collections.sort(payMethods, new Comparator<PayMethod>() {
            @Override
            public int compare(PayMethod o1, PayMethod o2) {
                int n1 = 0;
                int n2 = 0;

                if (o1.name.equals("找零到余额")) {
                    n1 = 4;
                } else if (o1.name.equals("会员挂账")) {
                    n1 = 3;
                } else if (o1.name.equals("余额支付")) {
                    n1 = 2;
                } else if (o1.name.equals("刷码支付")) {
                    n1 = 1;
                }

                if (o2.name.equals("找零到余额")) {
                    n2 = 4;
                } else if (o2.name.equals("会员挂账")) {
                    n2 = 3;
                } else if (o2.name.equals("余额支付")) {
                    n2 = 2;
                } else if (o2.name.equals("刷码支付")) {
                    n2 = 1;
                }

                // Descending rank: o1 刷码支付 (1) against o2 余额支付 (2) returns 1, which places the
                // wallet pay first. Collections.sort is stable, so equal ranks keep their given
                // order.
                return n2 - n1;
            }
        });

        for (final PayMethod pay : payMethods) {
            switch (pay.name) {
                case "余额支付":// 余额支付
                    HashMap<String, String> params = new HashMap<>();
                    params.put("card_no", pay.card_no);
                    // Sent as the trimmed price times 100, formatted by DecimalUtil; the online
                    // pays below multiply first, then trim, then cut to a long.
                    params.put("amount", DecimalUtil.trim2Str(DecimalUtil.trim(pay.price) * 100));
                    // Blocking Retrofit call, so exec must not run on the main thread; later
                    // methods wait for it.
                    BaseResult result = HttpManager.getServerApi().walletPay(params).execute().body();

                    // A null body or a failed result reports and ends the whole loop.
                    if (result == null) {
                        listener.onPayError("网络不给力，请重试");
                        return;
                    } else if (!result.isSucceed()) {
                        listener.onPayError(result.errmsg);
                        return;
                    }

                    listener.onPayAdded(pay);
                    break;
                case "刷码支付":// 刷码支付
                    params = new HashMap<>();
                    params.put("auth_code", pay.auth_code);
                    params.put("order_no", mOrderNo);

                    // The merchant id comes from stored shop info, read at the moment of payment.
                    params.put( "merchant_id", ShopInfoUtils.get().getShopInfo().merchant.id);
                    params.put("amount", "" + (long) DecimalUtil.trim(pay.price * 100));

                    // Asynchronous. The loop moves on; the payment is added once it settles.
                    onlinePay(pay, params);
                    break;
                case "刷脸支付":// 人脸支付
                    // Verification runs as an anonymous AliFaceVerifyTask whose token hook pays
                    // online; its failures go to onPayError, and its onSucceed does nothing.
                    new AliFaceVerifyTask(new TaskListener() {
                        @Override
                        public void onSucceed() {

                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            listener.onPayError(errorMsg);
                        }
                    }) {
                        @Override
                        public void onGetFaceToken(String ftoken) {
                            // The token replaces auth_code on the shared PayMethod, then goes out
                            // with pay_scene security_code, which the code-scan pay does not send.
                            pay.auth_code = ftoken;

                            HashMap<String, String> params = new HashMap<>();
                            params.put("auth_code", pay.auth_code); // 人脸ftoken
                            params.put("order_no", mOrderNo);
                            params.put("merchant_id", ShopInfoUtils.get().getShopInfo().merchant.id);
                            params.put("amount", "" + (long) DecimalUtil.trim(pay.price * 100));
                            params.put("pay_scene", "security_code");

                            onlinePay(pay, params);
                        }
                    }.run();

                    break;
                // Needs no online step: added as it is, then the loop goes on.
                default:
                    listener.onPayAdded(pay);
                    break;
            }
        }
    }

    /**
     * Sends one micro pay for a method and acts on the answer. Success fills pay_no and adds the
     * method. A query-needed answer reports its message and resends the same params 3 seconds
     * later. Any other refusal calls onPayError with no retry. A transport failure also resends
     * after 3 seconds. Retries repeat without a limit until release.
     */
    private void onlinePay(final PayMethod pay, final HashMap<String, String> params) {
        if(mReleased){
            return;
        }

        HttpManager.getServerApi().microPay(params).enqueue(new CallbackPro<PayResult>() {
            @Override
            public void success(PayResult result) {
                if (result.isSucceed()) {

                    pay.pay_no = result.result.no;
                    // The name is replaced with the server's pay method before it is added.
                    pay.name = result.result.pay_method;
                    listener.onPayAdded(pay);
                } else {
                    if (result.needQuery()) {// 需要轮询
                        listener.onPayLoopQuery(result.errmsg);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onlinePay(pay, params);
                            }
                        }, 3000);
                    } else {
                        listener.onPayError(result.errmsg);
                    }
                }
            }

            @Override
            public void failure(ErrorType errorType, int resCode) {
                super.failure(errorType, resCode);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onlinePay(pay, params);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Retries already posted still run, but they return at the mReleased check without sending.
     */
    public void release(){
        mReleased = true;
    }
}
