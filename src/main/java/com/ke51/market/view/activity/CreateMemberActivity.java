/*
 * Screen for creating a member and, optionally, an opening recharge. ButterKnife.bind fills the
 * fields through the generated binder. Card reading goes through ICCardManager, and its reader
 * callbacks update the status text and card id on the UI thread. Confirm posts the form with
 * HttpManager and, on success, returns vip_no to the caller with result code 1.
 */
package com.ke51.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.market.R;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.hardware.sunmi.reader.ICCardManager;
import com.ke51.market.hardware.sunmi.reader.IReaderListener;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.http.utils.ParamsMap;
import com.ke51.market.util.DecimalUtil;

public class CreateMemberActivity extends BaseActivity implements IReaderListener {

    /**
     * Left package-private so the generated binder can assign these fields directly.
     */
    EditText etVipNo;
    EditText etName;
    EditText etTel;
    EditText etCardId;
    EditText etRechargeAmount;
    TextView tvReaderStatus;

    private ICCardManager icCardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_member);
        // Must run before anything reads the view fields, which are null until bound.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    private void initData() {
        icCardManager = ICCardManager.get();
    }

    private void initView() {

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Back and cancel both finish without setting a result.
            case R.id.ll_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                commit();
                break;
            case R.id.tv_read_ic_card:
                read();
                break;
        }
    }

    private void read() {
        // Opens the reader only if it is not running yet, then registers this screen as a watcher.
        if (!icCardManager.isRunning())
            icCardManager.open();
        icCardManager.addWatcher(this);
        icCardManager.keep();
    }

    private void commit() {
        float recharge = DecimalUtil.trim(getText(etRechargeAmount));
        final String vipNo = getText(etVipNo);
        // Birthday and sex are always sent as empty strings. The amount is the trimmed recharge
        // value formatted back into a string.
        ParamsMap params = map()
                .add("name", getText(etName))
                .add("phone", getText(etTel))
                .add("vip_no", vipNo)
                .add("birthday", "")
                .add("sex", "")
                .add("card_id", getText(etCardId))
                .add("amount", DecimalUtil.trim2Str(recharge));
        showProgressDialog();
        HttpManager.getServerApi()
                .createVipAndRecharge(params)
                .enqueue(new CallbackPro<BaseResult>() {
                    @Override
                    public void success(BaseResult result) {
                        dismissProgressDialog();
                        if (result.isSucceed()) {
                            toast("创建成功");
                            // vipNo is the number as typed, captured before the request so the
                            // callback returns that exact value.
                            setResult(1, new Intent().putExtra("vip_no", vipNo));
                            finish();
                        } else {
                            toast(result.errmsg);
                        }
                    }

                    @Override
                    public void failure(CallbackPro.ErrorType errorType, int httpCode) {
                        dismissProgressDialog();
                        toast("网络不给力，请重试");
                    }
                });
    }

    @Override
    public void onReadSuccess(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the activity was destroyed before this Runnable ran on the
                // UI thread.
                if (isDestroyed())
                    return;
                tvReaderStatus.setText("读卡成功");
                etCardId.setText(id);
                // After a successful read the reader is paused and this watcher is removed, so
                // reading another card needs a new tap on tv_read_ic_card.
                icCardManager.pause();
                icCardManager.removeWatcher(CreateMemberActivity.this);
            }
        });
    }

    @Override
    public void onReadFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed())
                    return;
                tvReaderStatus.setText(msg);
            }
        });
    }

    @Override
    protected void onPause() {
        // The watcher stays registered through pause and is removed only in onDestroy or after a
        // successful read.
        icCardManager.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        icCardManager.removeWatcher(this);
        super.onDestroy();
    }
}
