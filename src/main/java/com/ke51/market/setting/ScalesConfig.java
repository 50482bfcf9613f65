/*
 * Scale settings saved as JSON; update also copies both instance flags into the matching static
 * fields.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class ScalesConfig extends BaseConfig {

    public static boolean RETAIN_THREE = false;
    public static boolean BEEP_AFTER_KEEP = false;

    public boolean retain_three = false;
    public boolean beep_after_keep = false;


    @Override
    public void update() {
        super.update();

        // Only update sets the statics; load and reset leave them unchanged.
        RETAIN_THREE = retain_three;
        BEEP_AFTER_KEEP = beep_after_keep;
    }

    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new ScalesConfig()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_SCALES;
    }
}
