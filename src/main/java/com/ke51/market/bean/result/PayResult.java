/*
 * Payment response returning the order number and the payment method.
 */
package com.ke51.market.bean.result;

public class PayResult extends BaseResult{
    public Result result;

    public class Result{
        public String no;
        public String pay_method;
    }
}
