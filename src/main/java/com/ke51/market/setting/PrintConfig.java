/*
 * Print setting saved as JSON under its own key, with printAfterOrder true by default; reset
 * writes that default back.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class PrintConfig extends BaseConfig{

    public boolean printAfterOrder = true;

    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new PrintConfig()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_PRINT;
    }
}
