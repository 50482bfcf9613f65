/*
 * Shop info response whose result is the ShopInfo object itself.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.ShopInfo;

public class ShopInfoResult extends BaseResult{

    public ShopInfo result;
}
