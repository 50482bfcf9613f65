/*
 * Holds the remb_psw flag and psw string, false and empty by default, saved together as JSON under
 * one key.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class PswCfg extends BaseConfig {

    public boolean remb_psw = false;
    public String psw = "";

    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new PswCfg()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_REMB_PSW;
    }
}
