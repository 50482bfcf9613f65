/*
 * Looks up a member by card number, taken from a scan gun through dispatchKeyEvent, from a card
 * reader through onReadSuccess, or typed into an InputDialog when allowInput is true. Scanned and
 * read numbers go to queryMemberByCardId, typed ones to queryMemberByVipNo. While a request runs,
 * loading() swaps the card icon for a spinner, and cancelLoading() puts it back. A found member
 * closes the dialog and goes to onLoadSucceed, and an unbound card goes to onNotBind; both are
 * empty in this class. Every async callback first returns when isStopped() is true, since onStop
 * nulls the bound views.
 */
package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.bean.Member;
import com.ke51.market.bean.result.QueryMemberResult;
import com.ke51.market.hardware.nfc.T1miniNFC;
import com.ke51.market.hardware.sunmi.reader.ICReader;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.ScanGunKeyEventHelper;

public class MemberCardScanDialog extends MultiFunctionDialog implements ScanGunKeyEventHelper.OnScanListener {

    ImageView ivClose;
    ImageView ivLoading;
    ImageView ivReadCard;
    LinearLayout llHint;
    TextView tvHint;
    TextView tvInputCode;
    TextView tvTitle;

    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    private boolean mAllowInput;

    private Unbinder unbinder;
    private ICReader mReader;
    private T1miniNFC mNfc;

    /**
     * allowInput decides whether tvInputCode is shown and whether tapping the hint row opens
     * manual entry; it is stored before onCreate so initView and cancelLoading can read it.
     */
    public MemberCardScanDialog(Context context, boolean allowInput) {
        super(context);
        this.mAllowInput = allowInput;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scan_member_card);
        // The view fields are null until this bind; the unbinder is kept for onStop.
        unbinder = ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        // The helper builds codes from key events and reports each one to onScanForBarCode on this
        // dialog.
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper(false);
        mScanGunKeyEventHelper.setOnScanListener(this);
        initICReader();
    }

    private void initView() {
        // When input is not allowed, tvInputCode keeps the visibility set by its layout.
        if (mAllowInput) {
            tvInputCode.setVisibility(View.VISIBLE);
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_hint:
                // When mAllowInput is false, tapping the hint row does nothing.
                if (mAllowInput) {
                    InputDialog inputDialog = new InputDialog(getContext(), new InputDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String value) {
                            loading();
                            HttpManager.getServerApi()
                                    .queryMemberByVipNo(map("vip_no", value)).enqueue(new CallbackPro<QueryMemberResult>() {
                                @Override
                                public void success(QueryMemberResult result) {
                                    if (isStopped()) {
                                        return;
                                    }
                                    cancelLoading();
                                    // A successful reply with a null result means no member has
                                    // that number.
                                    if (result.isSucceed()) {
                                        if (result.result != null) {
                                            dismiss();
                                            onLoadSucceed(result.result);
                                        } else {
                                            toast("找不到该会员");
                                        }
                                    } else {
                                        toast(result);
                                    }
                                }

                                @Override
                                public void failure(ErrorType errorType, int httpStatus) {
                                    // super.failure runs before the stop check, so it runs even
                                    // after the dialog has stopped.
                                    super.failure(errorType, httpStatus);
                                    if (isStopped()) {
                                        return;
                                    }
                                    cancelLoading();
                                    toast("网络不给力，请重试");
                                }
                            });
                        }
                    });
                    // TYPE_CLASS_NUMBER gives a numeric keyboard for the card number.
                    inputDialog.setHint("输入会员卡号").setInputType(InputType.TYPE_CLASS_NUMBER).show();
                }
                break;
        }
    }

    @Override
    public void onScanForBarCode(final String barCode) {
        // TextUtils.isEmpty is true for both null and "", so neither sends a request.
        if (TextUtils.isEmpty(barCode)) {
            return;
        }
        loading();
        HttpManager.getServerApi().queryMemberByCardId(map("card_id", barCode))
                .enqueue(new CallbackPro<QueryMemberResult>() {
                    @Override
                    public void success(QueryMemberResult result) {
                        if (isStopped()) {
                            return;
                        }
                        // notBind is checked before isSucceed, so an unbound card goes to
                        // onNotBind, which runs before dismiss; the dismiss paths skip
                        // cancelLoading because the dialog closes.
                        if (result.notBind()) {
                            onNotBind(barCode);
                            dismiss();
                        } else if (result.isSucceed() && result.result != null) {
                            dismiss();
                            onLoadSucceed(result.result);
                        } else {
                            cancelLoading();
                            toast(result);
                            keepIcDelay();
                        }
                    }

                    @Override
                    public void failure(ErrorType errorType, int httpStatus) {
                        if (isStopped()) {
                            return;
                        }
                        // A network failure recovers the same way as a rejected reply.
                        toast("网络不给力，请重试");
                        cancelLoading();
                        keepIcDelay();
                    }
                });
    }

    /**
     * Waits 2000 ms on the main looper, then calls mICMng.keep() unless the dialog has stopped by
     * then; this pairs with the mICMng.pause() in onReadSuccess.
     */
    private void keepIcDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                mICMng.keep();
            }
        }, 2000);
    }

    /**
     * INVISIBLE keeps ivReadCard's space in the layout, while GONE drops tvInputCode entirely. The
     * spinner turns once every 1000 ms around its own center, because both pivots are 0.5 relative
     * to the view, and it repeats with no end.
     */
    private void loading() {
        ivLoading.setVisibility(View.VISIBLE);
        ivReadCard.setVisibility(View.INVISIBLE);
        tvInputCode.setVisibility(View.GONE);
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        ivLoading.startAnimation(animation);
        tvHint.setText("正在处理...");
    }

    /**
     * clearAnimation is needed to stop the endless rotation; tvInputCode comes back only when
     * input is allowed.
     */
    private void cancelLoading() {
        ivLoading.setVisibility(View.INVISIBLE);
        ivReadCard.setVisibility(View.VISIBLE);
        if (mAllowInput) {
            tvInputCode.setVisibility(View.VISIBLE);
        }
        ivLoading.clearAnimation();
        tvHint.setText("请刷卡");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys from the device named "Virtual", or from no device, are kept out of the scan-gun
        // parser. Every event still reaches the normal dispatch.
        if (event.getDevice() != null && !"Virtual".equals(event.getDevice().getName())) {
            mScanGunKeyEventHelper.analysisKeyEvent(event, null);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStop() {
        // After unbind every view field is null, which is why the async callbacks check
        // isStopped() before touching views.
        super.onStop();
        mScanGunKeyEventHelper.onDestroy();
        unbinder.unbind();
    }

    /**
     * Called after dismiss with the member found by either lookup; empty in this class.
     */
    public void onLoadSucceed(Member member) {

    }

    /**
     * Called with the scanned number when the server reports the card as unbound; empty in this
     * class.
     */
    public void onNotBind(String cardId) {

    }

    /**
     * Overloads Dialog.setTitle(CharSequence): a String argument picks this one, which writes
     * tvTitle instead of the window title. It must be called after onCreate has bound tvTitle.
     */
    public Dialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    @Override
    public void onReadSuccess(String no) {
        // The read result is handled on the UI thread because the lookup touches views. The reader
        // is paused before the request and resumed by keepIcDelay if the lookup fails.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStopped()) {
                    return;
                }
                if (!TextUtils.isEmpty(no)) {
                    mICMng.pause();
                    onScanForBarCode(no);
                }
            }
        });
    }

    @Override
    public void onReadFailed(String message) {

    }
}
