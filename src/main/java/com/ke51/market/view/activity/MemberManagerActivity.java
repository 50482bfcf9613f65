/*
 * Member card screen: on creation it sets up the consume-record list and opens a card scan dialog.
 * A scanned card, or one bound after scanning, fills in the card number, wallet balance and
 * creation time, and the first 50 consume records are then fetched from the server. Recharge needs
 * a loaded card and refreshes the screen with the card the recharge dialog returns. On devices
 * that PhoneUtils reports as phones, an NFC reader is created, enabled on resume and disabled on
 * pause; intents that reach onNewIntent are read for a card number, which goes to the open scan
 * dialog.
 */
package com.ke51.market.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.PhoneUtils;
import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.Member;
import com.ke51.market.bean.MemberConsumeRecord;
import com.ke51.market.bean.result.MemberConsumeRecordResult;
import com.ke51.market.hardware.nfc.T1miniNFC;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.http.utils.ParamsMap;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.view.dialog.BindMemberCardDialog;
import com.ke51.market.view.dialog.MemberCardScanDialog;
import com.ke51.market.view.dialog.MemberRechargeDialog;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerActivity extends BaseActivity {

    // Views are bound by MemberManagerActivity$$ViewBinder
    TextView tvBack;
    TextView tvBalancePrice;
    TextView tvGiftPrice;
    TextView tvCardNo;
    TextView tvCreateTime;
    TextView tvDiscoverCard;
    TextView tvRecharge;
    TextView itemTvRemark;

    RecyclerView rvShoppingCardRecord;

    /**
     * The adapter is built with this list instance, so refresh edits it in place and then notifies
     * the adapter instead of assigning a new list.
     */
    private List<MemberConsumeRecord> mList;
    private SimpleRecycleViewAdapter<MemberConsumeRecord> mAdapter;
    private T1miniNFC mNfc;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manager);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mList = new ArrayList<>();
        mAdapter = new SimpleRecycleViewAdapter<MemberConsumeRecord>(this, mList,
                R.layout.item_shopping_card_account) {
            @Override protected void setup(SimpleRecyclerHolder holder, int position,
                                           MemberConsumeRecord item) {
                // Row backgrounds alternate: even positions are white and odd positions use the
                // gray color resource, e.g. position 0 is white and position 1 is gray.
                holder.getRootView().setBackgroundColor(position % 2 == 0 ? Color.WHITE
                        : context.getResources().getColor(R.color.gray));
                holder.setText(R.id.item_tv_time, item.create_time);
                holder.setText(R.id.item_tv_price, DecimalUtil.format(item.price));
                // The trimmed left_amount is divided by 100f before formatting, while price is
                // formatted as is; e.g. a trimmed value of 1250 is shown as the format of 12.5.
                holder.setText(R.id.item_tv_balance_price, DecimalUtil.format(DecimalUtil.trim(item.left_amount)/100f));
                holder.setText(R.id.item_tv_remark, item.remark);
            }
        };
        rvShoppingCardRecord.setAdapter(mAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvShoppingCardRecord.setLayoutManager(llm);
        // The scan dialog opens right away. mNfc stays null on non-phone devices, and every NFC
        // path checks for that.
        queryShoppingCard();
        if(PhoneUtils.isPhone()) {
            mNfc = new T1miniNFC(this);
            mNfc.enable();
        }
    }

    /**
     * Null until a card is loaded; recharge checks it to choose between opening the recharge
     * dialog and starting a new scan.
     */
    private Member mCard;
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent's card is used only while a scan dialog is showing; with no reader, no visible
        // dialog or an empty card number, nothing is passed on.
        if (mNfc != null && mDialogScan != null && mDialogScan.isShowing()) {
            String cardNo = mNfc.readCard(0, intent);
            if (notEmpty(cardNo)) mDialogScan.onReadSuccess(cardNo);
        }
        System.out.println("intenttttttttttttttt");
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_discover_card:
                queryShoppingCard();
                break;
            case R.id.tv_recharge:
                recharge();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * With no card, a toast asks the user to swipe a card first and a scan dialog opens; a null
     * card returned from a recharge leaves the screen unchanged.
     */
    private void recharge() {
        if (mCard == null) {
            toast("请先刷卡");
            queryShoppingCard();
        } else {
            new MemberRechargeDialog(this, mCard) {
                @Override public void onRechargeSucceed(Member card) {
                    if (card!=null) {
                        refresh(card);
                    }
                }
            }.show();
        }
    }

    private MemberCardScanDialog mDialogScan;
    private BindMemberCardDialog mDialogBindShoppingCard;

    /**
     * Each call creates a new scan dialog and replaces mDialogScan, so onNewIntent feeds the
     * latest one. A loaded card goes straight to refresh. An unbound card number opens a bind
     * dialog, and on success that dialog dismisses itself and refreshes with the bound card.
     */
    private void queryShoppingCard() {
        mDialogScan = new MemberCardScanDialog(MemberManagerActivity.this,true) {
            @Override
            public void onLoadSucceed(Member card) {
                refresh(card);
            }

            @Override
            public void onNotBind(String cardSn) {
                mDialogBindShoppingCard =
                        new BindMemberCardDialog(MemberManagerActivity.this,cardSn) {
                            @Override
                            public void onBindSucceed(Member card) {
                                dismiss();
                                refresh(card);
                            }
                        };
                mDialogBindShoppingCard.show();
            }
        };
        mDialogScan.show();
        mDialogScan.setTitle("会员卡查询");
    }

    /**
     * Makes the recharge button visible and fills in the card fields. It then empties the list
     * before the request, so the previous card's records are not shown while the new ones load.
     */
    private void refresh(Member card) {
        tvRecharge.setVisibility(View.VISIBLE);
        tvRecharge.setText("充值");
        mCard = card;
        tvCardNo.setText(card.no);
        tvBalancePrice.setText(DecimalUtil.format(card.wallet));
        tvCreateTime.setText(card.create_time);
        mList.clear();
        mAdapter.notifyDataSetChanged();
        showProgressDialog();
        // Only the first page of 50 records is requested for the card number; no later pages are
        // fetched.
        ParamsMap m = map("vip_no",card.no).add("page","1").add("page_size","50");
        HttpManager.getServerApi().queryMemberConsumeRecord(m).enqueue(new CallbackPro<MemberConsumeRecordResult>() {
            @Override public void success(MemberConsumeRecordResult result) {
                dismissProgressDialog();
                // Both outcomes dismiss the progress dialog. On success the list is cleared again
                // before adding, so a reply replaces whatever is listed instead of appending to
                // it.
                if (result.isSucceed()) {
                    mList.clear();
                    mList.addAll(result.result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    toast(result);
                }
            }

            @Override public void failure(ErrorType type, int error) {
                dismissProgressDialog();
                toast("网络不给力，请重试");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reader listens only while the activity is in front, because onPause disables it;
        // mNfc is null on non-phone devices.
        if(mNfc!=null) {
            mNfc.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mNfc!=null) {
            mNfc.disable();
        }
    }
}
