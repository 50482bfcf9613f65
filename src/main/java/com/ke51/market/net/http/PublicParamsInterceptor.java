package com.ke51.market.net.http;

import android.text.TextUtils;

import com.ke51.market.App;
import com.ke51.market.net.http.utils.SignMaker;
import com.ke51.market.util.SPUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 描述：公共参数
 * Every form-encoded POST is rebuilt with the shared parameters: token (the login token stored
 * under SP_TOKEN, left out while there is none), sn (the device serial number), nonce_str (16
 * random characters) and last sign, which SignMaker.getSign computes over all the other fields.
 * Other requests pass unchanged.
 */
public class PublicParamsInterceptor implements Interceptor {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_SN = "sn";
    private static final String KEY_NONCE = "nonce_str";
    private static final String KEY_SIGN = "sign";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        if (!"POST".equals(request.method()) || !(body instanceof FormBody)) {
            return chain.proceed(request);
        }
        FormBody form = (FormBody) body;

        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < form.size(); i++) {
            String name = form.name(i);
            // 公共参数以本拦截器加的为准
            if (KEY_TOKEN.equals(name) || KEY_SN.equals(name) || KEY_NONCE.equals(name) || KEY_SIGN.equals(name)) {
                continue;
            }
            builder.addEncoded(form.encodedName(i), form.encodedValue(i));
        }
        String token = SPUtils.getString(SPUtils.SP_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            builder.add(KEY_TOKEN, token);
        }
        String sn = App.getSn();
        builder.add(KEY_SN, sn == null ? "" : sn);
        builder.add(KEY_NONCE, SignMaker.getRandomStr(16));
        FormBody unsigned = builder.build();

        // 签名：值用编码后的形式交给 SignMaker，它排序时会先做 URL 解码，得到的就是原值
        HashMap<String, String> signParams = new HashMap<>();
        for (int i = 0; i < unsigned.size(); i++) {
            signParams.put(unsigned.name(i), unsigned.encodedValue(i));
        }
        builder.add(KEY_SIGN, SignMaker.getSign(signParams));

        Request newRequest = request.newBuilder()
                .post(builder.build())
                .build();
        return chain.proceed(newRequest);
    }
}
