/*
 * Pre-payment response returning an order number and a URL string.
 */
package com.ke51.market.bean.result;

public class PrePayResult extends BaseResult{
    public Result result;

    public class Result{
        public String no;
        public String url;
    }
}
