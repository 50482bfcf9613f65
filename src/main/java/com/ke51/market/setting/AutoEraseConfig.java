/*
 * Auto-erase settings saved as JSON under their own preference key; reset overwrites that key with
 * a default instance, leaving this object's fields unchanged.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class AutoEraseConfig extends BaseConfig {

    public boolean eanble = false;
    public int fraction_unit = 0;// 抹分单位
    public boolean round = false;//是否四舍五入
    public boolean erase_after_discount = false;


    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new AutoEraseConfig()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_AUTO_ERASE;
    }
}
