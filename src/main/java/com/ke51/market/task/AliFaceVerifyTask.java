/*
 * Runs an Alipay face verification and yields a face token. exec checks that face pay is enabled
 * and that the Zoloz component app is installed, asks Zoloz for device meta info, sends it to the
 * server's smilePayInit, and passes the returned zim id and client data to smile, which starts
 * zolozVerify. Each step continues only from inside the previous callback. Failures inside the
 * callbacks go to listener.onFailed, while success ends in onGetFaceToken, an empty hook that
 * subclasses override.
 */
package com.ke51.market.task;

import android.text.TextUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.ke51.market.App;
import com.ke51.market.bean.AliFacePayConfig;
import com.ke51.market.bean.result.SmileInitResult;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.FacePayInputScreenConfig;
import com.ke51.market.util.AppUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AliFaceVerifyTask extends Task {

    /**
     * Result codes read from the code field of Zoloz responses; only CODE_SUCCESS moves a flow
     * forward.
     */
    static final String CODE_SUCCESS = "1000";
    static final String CODE_EXIT = "1003";
    static final String CODE_TIMEOUT = "1004";
    static final String CODE_OTHER_PAY = "1005";

    /**
     * Fetched once with the application context and used for both the meta info and verify calls.
     */
    private Zoloz mZoloz;



    public AliFaceVerifyTask(TaskListener listener) {
        super(listener);
        mZoloz = Zoloz.getInstance(App.getAppContext());
    }

    @Override
    public void exec() throws Exception {
        AliFacePayConfig conf = ShopInfoUtils.get().getAliFacePayConfig();

        if (!ShopInfoUtils.get().isAliFacePayEnabled()) {
            error("尚未开通人脸");
        }

        if (!AppUtil.isAppExist(App.getAppContext(), "com.alipay.zoloz.smile")) {
            error("未安装刷脸所需组件");
            return;
        }


        // Meta-info request built from the shop's face pay config ids, the device serial from App
        // and the shop id.
        Map<String, Object> params = new HashMap<>();
        params.put("partnerId", conf.partner_id);
        params.put("merchantId", conf.mch_id);
        params.put("appId", conf.appid);
        params.put("deviceNum", App.getSn());
        params.put("storeCode", ShopInfoUtils.get().getShopId());

        mZoloz.zolozGetMetaInfo(params, new ZolozCallback() {
            @Override
            public void response(Map data) {
                if (data == null) {
                    listener.onFailed("获取设备信息失败");
                    return;
                }

                String code = (String) data.get("code");

                if (code.equals(CODE_SUCCESS)) {
                    String metainfo = (String) data.get("metainfo");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dev_info", metainfo);

                    SmileInitResult result = null;

                    try {
                        // Blocking Retrofit call made on the callback's thread; an IOException is
                        // printed and leaves result null, which the next check reports.
                        result = HttpManager.getServerApi().smilePayInit(params).execute().body();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (result == null) {
                        listener.onFailed("初始化人脸支付失败");
                        return;
                    }

                    // The server result must carry the code string 10000; any other code fails
                    // with the server msg appended.
                    if (!result.code.equals("10000")) {
                        listener.onFailed("初始化人脸支付失败" + result.msg);
                        return;
                    }

                    // smile needs both: zim_id is the first zolozVerify argument and the client
                    // data is sent as zim.init.resp.
                    if (TextUtils.isEmpty(result.zim_id) || TextUtils.isEmpty(result.zim_init_client_data)) {
                        listener.onFailed("初始化人脸支付数据有误");
                        return;
                    }

                    smile(result.zim_id, result.zim_init_client_data);

                } else {
                    listener.onFailed("错误：" + code);
                }


            }
        });
    }

    private void smile(String zim_id, String zim_init_client_data) {

        Map<String, Object> params = new HashMap<>();
        params.put("zim.init.resp", zim_init_client_data);

        // Loaded on each call, so a changed input-screen setting applies to the next verification.
        FacePayInputScreenConfig config = new FacePayInputScreenConfig().load();

        params.put("smile_mode", config.vice ? 1 : 0);

        mZoloz.zolozVerify(zim_id, params, new ZolozCallback() {
            @Override
            public void response(Map data) {
                if (data == null) {
                    listener.onFailed("人脸识别失败");
                    return;
                }

                String code = (String) data.get("code");
                String ftoken = (String) data.get("ftoken");
                String subCode = (String) data.get("subCode");
                String msg = (String) data.get("msg");

                // Success needs both the success code, compared ignoring case, and a non-null
                // ftoken; a success code with no ftoken matches no exit, timeout or other-pay
                // branch and lands in the generic failure.
                if (CODE_SUCCESS.equalsIgnoreCase(code) && ftoken != null) {
                    onGetFaceToken(ftoken);
                } else if (code.equals(CODE_EXIT)) {// 退出
                    listener.onFailed("用户退出：" + code);
                } else if (code.equals(CODE_TIMEOUT)) {// 超时
                    listener.onFailed("超时：" + code);
                } else if (code.equals(CODE_OTHER_PAY)) {// 选择其他支付方式
                    listener.onFailed("选择其他支付方式：" + code);
                } else {
                    listener.onFailed("人脸识别失败：" + code);
                }
            }
        });
    }

    /**
     * Empty hook called with the token; Gather overrides it to start an online payment.
     */
    public void onGetFaceToken(String ftoken){};

}
