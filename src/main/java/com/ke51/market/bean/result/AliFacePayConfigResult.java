/*
 * Response wrapper carrying a face-pay configuration inside its nested result.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.AliFacePayConfig;

public class AliFacePayConfigResult extends BaseResult{
    public Result result;

    public class Result{
        public AliFacePayConfig ali_face_pay;
    }
}
