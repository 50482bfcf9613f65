/*
 * Face-pay screen setting saved as JSON; vice, true by default, becomes smile_mode 1 in the face
 * verify request, and false becomes 0.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class FacePayInputScreenConfig extends BaseConfig {


    public boolean vice = true;


    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new FacePayInputScreenConfig()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_INPUT_SCREEN;
    }
}
