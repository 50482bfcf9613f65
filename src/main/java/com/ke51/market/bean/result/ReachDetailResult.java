/*
 * Response whose result is a single ReachDetail object.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.ReachDetail;

public class ReachDetailResult  extends BaseResult{
    public ReachDetail result;
}
