/*
 * Retrofit callback base that turns each response into either success(body) or failure(type,
 * status code), and logs bodies unless that is switched off. Before success runs, a BaseResult
 * body whose errcode is SESSIONID_EXPIRE starts a background re-login with the stored shop phone
 * and MD5 password, and the new token is saved; the expired body is still passed to success.
 * Subclasses implement success and may override failure; doNothing supplies a callback that
 * ignores both outcomes.
 */
package com.ke51.market.net.http;

import android.util.Log;

import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.bean.result.LoginResult;
import com.ke51.market.util.SPUtils;
import com.ke51.market.util.ShopInfoUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CallbackPro<T> implements Callback<T> {

    private boolean printLog = true;

    /**
     * Returns this, raw-typed, so it can be chained right after an anonymous subclass that is
     * passed to enqueue.
     */
    public CallbackPro setPrintLog(boolean printLog) {
        this.printLog = printLog;
        return this;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // A null body makes this line throw, and Retrofit gives a null body for non-2xx
            // replies; that case and any exception from success() end in the catch as
            // failure(ERROR_FORMAT, HTTP code).
            String jsonLog = response.body().toString();
            if (printLog) {
                Log.i("Http_Json  >>>>>>>>", jsonLog);
            }
            T body = response.body();
            // Passes no call, so after a re-login the request is not sent again; only the token is
            // refreshed.
            handleSessionidExpire(body, null);
            if (body != null) {
                success(body);
            } else {
                failure(ErrorType.ERROR_FORMAT, response.code()); //数据格式不对
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // A failure override that throws is swallowed here.
                failure(ErrorType.ERROR_FORMAT, response.code());
            } catch (Exception ee) {

            }
        }
    }

    private void handleSessionidExpire(T body, Call<T> _call) {

        try {
            // A null errcode throws and is caught below, which skips the re-login.
            if (body instanceof BaseResult && ((BaseResult) body).errcode.equals("SESSIONID_EXPIRE")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", ShopInfoUtils.get().getShopTel());
                params.put("password", ShopInfoUtils.get().getMD5Password());
                // The login is asynchronous, so success(body) in onResponse runs before the new
                // token is saved.
                HttpManager.getServerApi().login(params).enqueue(new CallbackPro<LoginResult>() {
                    @Override
                    public void success(LoginResult loginResult) {
                        // A failed login leaves the old token in place and reports nothing.
                        if (loginResult.isSucceed()) {
                            SPUtils.put(SPUtils.SP_TOKEN, loginResult.result.token);

                            if (_call != null) {
                                _call.clone().enqueue(new CallbackPro<T>() {
                                    @Override
                                    public void success(T result) {

                                    }
                                });
                            }
                        }
                    }
                }.setPrintLog(false));   // 回包里有新 token，不记日志
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // There is no HTTP response here, so status code 0 marks a transport failure; the type is
        // still ERROR_FORMAT.
        failure(ErrorType.ERROR_FORMAT, 0);
        t.printStackTrace();
    }

    public abstract void success(T result);

    public void failure(ErrorType type, int statusCode) {
    }

    public enum ErrorType {
        ERROR_NETCONNECT,//网络问题
        ERROR_API, //接口有问题
        ERROR_FORMAT //json格式有问题
    }

    public void onProgress(int percent) {

    }

    private static CallbackPro mDoNothing;

    /**
     * Builds a new callback on every call, and both its success and its failure do nothing.
     */
    public static CallbackPro<BaseResult> doNothing(boolean showErrorInfo, String errorPrefix) {

        return new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult result) {

            }

            @Override
            public void failure(ErrorType type, int statusCode) {

            }
        };
    }

    public static CallbackPro<BaseResult> doNothing() {
        return doNothing(false, "");
    }
}
