/*
 * Checks that an address answers a ping, and throws with a message when the address is empty or
 * unreachable so that Task.run reports the failure to the listener.
 */
package com.ke51.market.task;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;

public class PingTask extends Task {

    private String ip;

    public PingTask(String ip, TaskListener listener) {
        super(listener);
        this.ip = ip;
    }

    @Override
    public void exec() throws Exception {
        if (TextUtils.isEmpty(ip)) {
            throw new Exception("ip不能为空");
        } else if (!NetworkUtils.isAvailableByPing(ip)) {
            throw new Exception("无法连接至" + ip);
        }
    }
}
