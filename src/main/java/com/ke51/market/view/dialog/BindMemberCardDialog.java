/*
 * Runs a two-step member-card binding flow inside the inherited BindCardDialog layout: first the
 * user types a VIP number and the server is asked for the matching member, then the member's
 * number and name are shown for confirmation and a bind request links that member to the card id
 * given at construction. The inherited progress field selects the step (1 for input, 2 for
 * confirmation), and onConfirm dispatches on it. A server-side bind rejection returns the dialog
 * to step 1. A successful bind is reported through the empty onBindSucceed hook for subclasses to
 * override.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ke51.market.bean.Member;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.bean.result.QueryMemberResult;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.http.utils.ParamsMap;

public class BindMemberCardDialog extends BindCardDialog {

    /**
     * Member found by the last successful query; bind() reads its number, and it is cleared again
     * when a bind is rejected.
     */
    private Member mCard;
    /**
     * Card id from the constructor, sent as card_id in the bind request.
     */
    private String mId;

    public BindMemberCardDialog(Context context, String id) {
        super(context);
        this.mId = id;
    }

    @Override
    public void query(String no) {
        // 查询用户
        showProgressDialog();
        HttpManager.getServerApi().queryMemberByVipNo(map("vip_no", no)).enqueue(new CallbackPro<QueryMemberResult>() {
            @Override
            public void success(QueryMemberResult result) {
                // Returns before touching any view once the dialog has stopped, so a late response
                // cannot update or toast on a dismissed dialog.
                if (isStopped()) return;

                dismissProgressDialog();
                if (result.isSucceed()) {
                    // A successful response with no member body means the number matched nobody,
                    // so a "member not found" toast is shown and the dialog stays on step 1.
                    if (result.result != null) {
                        onLoadSucceed(result.result);
                    } else {
                        toast("找不到该会员");
                    }
                } else {
                    toast(result);
                }
            }

            @Override
            public void failure(CallbackPro.ErrorType errorType, int statusCode) {
                super.failure(errorType, statusCode);
                // Calls the base failure handling first, then applies the same stopped-dialog
                // guard as success before showing the network toast.
                if (isStopped()) return;
                dismissProgressDialog();
                toast("网络不给力，请重试");
            }
        });

    }

    /**
     * Moves the dialog to step 2: it stores the member, hides the input and shows the confirmation
     * panel. The confirm button text changes so the next onConfirm call reaches bind().
     */
    private void onLoadSucceed(Member card) {
        mCard = card;

        progress = 2;
        etInput.clearFocus();
        etInput.setVisibility(View.GONE);
        llBindContainer.setVisibility(View.VISIBLE);
        tvCardNo.setText(card.no);
        tvName.setText(card.name);
        tvHint.setText("请确认会员信息");
        tvConfirm.setText("确认绑定");
    }

    @Override
    void onConfirm() {
        // On step 1 an empty input is rejected before any request. On step 2 a null mCard is
        // rejected so bind() never reads the number of a missing member.
        if (progress == 1) {
            String no = etInput.getText().toString();
            if (TextUtils.isEmpty(no)) {
                toast("卡号不能为空");
                return;
            }
            query(no);
        } else if (progress == 2) {
            if (mCard == null) {
                toast("会员卡信息异常");
                return;
            }
            bind();
        }
    }

    private void bind() {
        // 绑定
        showProgressDialog();
        // The body pairs the queried member's vip_no with the card_id passed to the constructor.
        ParamsMap params = map("vip_no", mCard.no).add("card_id", mId);
        HttpManager.getServerApi().bindCardWithVipNo(params).enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult result) {
                dismissProgressDialog();
                if (result.isSucceed()) {
                    onBindSucceed(mCard);
                }else {
                    // A server rejection shows the server's message and restarts from the input
                    // step. A network failure only toasts and keeps step 2, so the user can press
                    // confirm to retry the same bind.
                    toast(result);
                    // 从第一个界面重新开始
                    onBindErr();
                }
            }

            @Override
            public void failure(CallbackPro.ErrorType errorType, int statusCode) {
                dismissProgressDialog();
                toast("网络不给力，请重试");
            }
        });
    }

    /**
     * Undoes onLoadSucceed: it drops the member, clears the shown fields and input, refocuses the
     * input and sets progress back to 1.
     */
    private void onBindErr() {
        mCard = null;

        progress = 1;
        etInput.setVisibility(View.VISIBLE);
        llBindContainer.setVisibility(View.GONE);
        tvCardNo.setText("");
        tvName.setText("");

        etInput.setText("");
        etInput.requestFocus();
        tvHint.setText("该卡未绑定，请输入卡号进行绑定");
        tvConfirm.setText("确认");
    }

    /**
     * Empty hook called with the bound member after a successful bind; the dialog itself takes no
     * further action.
     */
    public void onBindSucceed(Member card){}
}
