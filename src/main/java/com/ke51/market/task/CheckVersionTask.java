/*
 * Reads Bugly Beta's upgrade info and calls the empty hasLatestVersion hook only when the offered
 * versionCode is above the installed one, say 13 over 12.
 */
package com.ke51.market.task;

import com.blankj.utilcode.util.AppUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

public class CheckVersionTask extends Task {

    @Override
    public void exec() {

        UpgradeInfo info = Beta.getUpgradeInfo();

        if (info == null) {//已是最新
            return;
        }

        if (AppUtils.getAppVersionCode() < info.versionCode) {//有新版
            hasLatestVersion(info);
        }
    }

    public void hasLatestVersion(UpgradeInfo info) {

    }


}
