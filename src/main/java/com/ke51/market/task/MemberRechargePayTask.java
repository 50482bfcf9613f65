/*
 * Performs a member card top-up for a paid amount plus a gift amount, and for the scan-code method
 * keeps polling until the outcome is final. exec sends the recharge request. When there is no
 * reply, or the reply asks for a query, it waits mIntervalQuery ms and calls exec again with the
 * same parameters. Progress, success and errors go to OnRechargeListener, and release stops the
 * next round; mIsPaying stays true from the first request until a final success or error.
 */
package com.ke51.market.task;

import android.text.TextUtils;

import com.ke51.market.bean.Member;
import com.ke51.market.bean.result.MemberRechargeResult;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.http.utils.ParamsMap;

public class MemberRechargePayTask extends Task {
    private float mPrice;
    private final float mHandselPrice;
    private final String mAuthCode;
    /**
     * Wait between polling rounds, in milliseconds.
     */
    private int mIntervalQuery = 3000;//ms
    private OnRechargeListener mListener;
    /**
     * Set by release and checked at the start of exec and onResult, so the next polling round does
     * nothing.
     */
    private boolean mReleased;
    private boolean mIsPaying;

    private final Member mCard;
    private String mPayMethod;

    public MemberRechargePayTask(Member card, String payMethod, float price, float handselPrice, String authCode, OnRechargeListener listener) {
        mPayMethod = payMethod;
        mHandselPrice = handselPrice;
        mPrice = price;
        mCard = card;
        mAuthCode = authCode;
        mListener = listener;
    }

    @Override
    public void exec() throws Exception {
        if (mReleased) return;
        String payMethod = mPayMethod;
        float price = mPrice;
        String authCode = mAuthCode;
        if (isEmpty(payMethod)) error("错误的支付方式");
        // A zero gift amount is accepted, but the paid amount must be above zero.
        if (price <= 0 || mHandselPrice < 0) error("错误的金额");

        // Only the scan-code method, which needs an auth code, retries after a lost reply; other
        // methods report an error instead.
        boolean needQuery = payMethod.equals("刷码支付");
        if (needQuery && isEmpty(authCode)) {
            if (mListener != null) mListener.onError("付款码不能为空");
            return;
        }
        ParamsMap par = map("vip_no", mCard.no)
                .add("amount", price)
                .add("gift_amount", mHandselPrice);
        if (!TextUtils.isEmpty(authCode)) par.put("auth_code", authCode);
        mIsPaying = true;
        MemberRechargeResult result = HttpManager.getServerApi().memberRecharge(par).execute().body();
        if (result == null) {
            if (needQuery) {
                if (mListener != null) mListener.onQuery("网络异常，正在查询充值结果");
                sleep(mIntervalQuery);
                // Repeats the whole request rather than a separate status query, reusing the same
                // auth code.
                exec();
            } else {
                mIsPaying = false;
                if (mListener != null) mListener.onError("网络不给力，请重试");
            }
            return;
        }
        onResult(result);
    }

    private void onResult(MemberRechargeResult result) throws Exception {
        if (mReleased) return;
        // A pending result repeats exec after the interval, so each round adds one more nested
        // call until the server answers with success or failure.
        if (result.needQuery()) {
            if (mListener != null) mListener.onQuery("正在查询支付结果，请不要关闭窗口");
            sleep(mIntervalQuery);
            exec();
        } else {
            if (result.isSucceed()) {
                mIsPaying = false;
                if (mListener != null) mListener.onSucceed(result);
            } else {
                mIsPaying = false;
                if (mListener != null) mListener.onError(result.errmsg);
            }
        }
    }

    public String getPayMethod() {
        return mPayMethod;
    }

    public boolean isPaying() {
        return mIsPaying;
    }

    public void release() {
        mReleased = true;
    }

    public interface OnRechargeListener {
        void onQuery(String msg);

        void onSucceed(MemberRechargeResult result);

        void onError(String msg);
    }
}
