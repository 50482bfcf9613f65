/*
 * Logs a user in against the server and, when no reply arrives, falls back to an offline login
 * checked against the cached shop info. On success it stores the returned token and runs
 * InitShopDataTask in the same thread. It then saves the user name and password into the cached
 * shop info and the password settings, and posts onLoginSuccess to the main thread.
 */
package com.ke51.market.task;

import com.ke51.market.bean.ShopInfo;
import com.ke51.market.bean.result.LoginResult;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.PswCfg;
import com.ke51.market.util.SPUtils;
import com.ke51.market.util.ShopInfoUtils;

import retrofit2.Call;

public class LoginTask extends Task {
    private String userName;
    private String password;
    private boolean rememberPsw;

    public LoginTask(String userName, String password, boolean rememberPsw) {
        this.userName = userName;
        this.password = password;
        this.rememberPsw = rememberPsw;
    }

    @Override
    public void exec() throws Exception {
        ShopInfo db = ShopInfoUtils.get().getShopInfo();
        final PswCfg psw = new PswCfg().load();
        LoginResult result = null;
        // Network exceptions are swallowed here so that a null result selects the offline path
        // below.
        try {
            Call<LoginResult> call = HttpManager.getServerApi().login(map("username", userName).add("password", password));
            result = call.execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            // Offline login needs both the cached phone number and the stored password to match
            // the given ones; otherwise error throws and the task fails.
            if (null != db && db.tel.equals(userName) && db.psw_md5.equals(password)) {
                //离线登录
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onOfflineLogin();
                    }
                });
                return;
            } else {
                error("网络不给力，请重试");
            }
        }
        if (!result.isSucceed()) error(result.errmsg);
        SPUtils.put(SPUtils.SP_TOKEN, result.result.token);
        // Runs in the current thread, so the shop data is loaded before the credentials are saved
        // and success is posted.
        new InitShopDataTask().exec();

        psw.psw = password;
        ShopInfo shopInfo = ShopInfoUtils.get().getShopInfo();
        if (shopInfo != null) {
            shopInfo.psw_md5 = password;
            shopInfo.tel = userName;
            ShopInfoUtils.get().setShopInfo(shopInfo);
        }
        // The password settings are written back only when their own remember flag is set.
        if (psw.remb_psw) psw.update();

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onLoginSuccess();
            }
        });
    }

    public void onLoginSuccess() {

    }

    public void onOfflineLogin() {

    }
}
