/*
 * Recharge response that replaces the base status checks with checks on the nested result.
 */
package com.ke51.market.bean.result;

import android.text.TextUtils;

import com.ke51.market.bean.Member;

public class MemberRechargeResult extends BaseResult {

    public Result result;

    @Override
    public boolean needQuery() {
        return result != null && !TextUtils.isEmpty(result.cz_query_no);
    }

    @Override
    public boolean isSucceed() {
        return super.isSucceed() && result != null && result.order != null;
    }

    public static class Result {
        public MemberRechargeOrder order;
        public String cz_query_no;
        public Member vip;
    }
}
