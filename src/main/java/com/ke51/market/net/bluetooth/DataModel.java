/*
 * Message envelope tagged with the current merchant id, which is read from the saved shop info at
 * construction and left empty when none is saved; op and data are filled in by the caller.
 */
package com.ke51.market.net.bluetooth;

import com.ke51.market.bean.ShopInfo;
import com.ke51.market.util.ShopInfoUtils;

public class DataModel {
    public String merchant_id;
    public String op;
    public String data;

    public DataModel() {
        merchant_id = "";
        ShopInfo shopInfo = ShopInfoUtils.get().getShopInfo();
        if (shopInfo != null) {
            merchant_id = shopInfo.merchant.id;
        }
    }

    @Override
    public String toString() {
        // Builds a JSON-like text with single-quoted values; a null op or data prints as the word
        // null.
        return "{" +
                "merchant_id='" + merchant_id + '\'' +
                ", op='" + op + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
