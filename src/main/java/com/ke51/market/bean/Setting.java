/*
 * Shop settings holder. Each check returns false for an empty string, and isViceVersion2 needs
 * exactly "2".
 */
package com.ke51.market.bean;

import android.text.TextUtils;

public class Setting {
    public String mallcoo_shop_id;
    public String vice_version;
    public boolean mallcooPrint() {
        return !TextUtils.isEmpty(mallcoo_shop_id);
    }

    public boolean isViceVersion2() {
        return !TextUtils.isEmpty(vice_version) && vice_version.equals("2");
    }


}
