/*
 * Response carrying VIP card permission flags and an integer consumption limit.
 */
package com.ke51.market.bean.result;

public class GetVipCardAuthResult  extends BaseResult{
    public Result result;

    public class Result{
        public boolean vip_card_open;
        public boolean mk_manager;
        public int consume_limit;
    }
}
