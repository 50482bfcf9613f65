/*
 * Merchant info response holding the booth, a theme string and the merchant details in its nested
 * result.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.Booth;
import com.ke51.market.custom.facepay.MerchantInfo;

public class MerchantInfoResult extends BaseResult{
    public Result result;

    public class Result{
        public Booth booth;
        public String theme;
        public MerchantInfo merchant;
    }
}
