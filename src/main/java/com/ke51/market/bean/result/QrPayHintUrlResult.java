/*
 * Response holding left and bottom hint strings in its nested result.
 */
package com.ke51.market.bean.result;

public class QrPayHintUrlResult extends BaseResult{
    public Result result;

    public class Result{
        public String left;
        public String bottom;
    }
}
