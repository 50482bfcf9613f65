/*
 * Settings stored as JSON per key: subclasses name the key, load reads it into the runtime
 * subclass, and update writes this object back.
 */
package com.ke51.market.setting;

import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.SPUtils;

public abstract class BaseConfig {

    public <Config extends BaseConfig> Config load() {
        String json = SPUtils.getString(getSPKey());

        BaseConfig config = JsonUtil.fromJson(json, this.getClass());

        // A null parse returns this instance, so its field defaults apply.
        return config == null ? (Config) this : (Config) config;
    }

    public void update() {
        SPUtils.put(getSPKey(), JsonUtil.toJson(this));
    }

    abstract void reset();
    abstract String getSPKey();
}
