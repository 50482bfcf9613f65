/*
 * Member query response, where success with no member means the account is not bound.
 */
package com.ke51.market.bean.result;

import android.text.TextUtils;

import com.ke51.market.bean.Member;

public class QueryMemberResult extends BaseResult{
    public Member result;

    /**
     * 没有绑定会员
     */
    public boolean notBind(){
        return !TextUtils.isEmpty(errcode) && errcode.equals("0") && result == null;
    }
}
