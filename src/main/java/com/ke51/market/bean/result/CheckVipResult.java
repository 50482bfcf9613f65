/*
 * VIP check response, where isVip is false when the nested result is missing.
 */
package com.ke51.market.bean.result;

public class CheckVipResult extends BaseResult{
    public Result result;

    public boolean isVip(){
        return result != null && result.isVip;
    }

    public class Result {
        public boolean isVip;
    }
}
