/*
 * Common code and message fields for server responses, with checks that read the code as text.
 */
package com.ke51.market.bean.result;

import android.text.TextUtils;

import com.ke51.market.util.JsonUtil;

import java.io.Serializable;

public class BaseResult implements Serializable {
    public String errcode;
    public String errmsg;

    public BaseResult(int errcode, String errmsg) {
        this.errcode = "" + errcode;
        this.errmsg = errmsg;
    }

    public BaseResult() {
    }

    /**
     * 是否请求成功
     * @return true，请求成功
     */
    public boolean isSucceed() {
        // A null or empty code fails, and only the exact text "0" succeeds.
        return !TextUtils.isEmpty(errcode) && errcode.equals("0");
    }

    /**
     * 是否需要要查询
     * @return 是否要查询
     */
    public boolean needQuery() {
        // Code "2" signals that a follow-up query is needed.
        return !TextUtils.isEmpty(errcode) && errcode.equals("2");
    }

    @Override
    public String toString() {
        try {
            // Falls back to Object.toString if JSON conversion throws.
            return JsonUtil.toJson(this);
        } catch (Exception e) {
            return super.toString();
        }
    }
}
