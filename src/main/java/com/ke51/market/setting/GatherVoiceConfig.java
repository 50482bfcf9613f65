/*
 * Voice flag saved as JSON, true by default; the shop data task reads it before speaking each
 * pushed socket message.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public class GatherVoiceConfig extends BaseConfig {

    public boolean enable = true;

    @Override
    void reset() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(new GatherVoiceConfig()));
    }

    @Override
    String getSPKey() {
        return SPUtils.SP_SETTING_GATHER_VOICE;
    }
}
