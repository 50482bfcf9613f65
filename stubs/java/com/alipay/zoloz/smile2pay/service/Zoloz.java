/*
 * Stand-in for com.alipay.zoloz.smile2pay.service.Zoloz of Alipay's face pay SDK (vendor SDK, not
 * served by any registry; the real one talks to the com.alipay.zoloz.smile app and its camera).
 * It answers through the callback on the calling thread, as AliFaceVerifyTask expects:
 *
 *  - zolozGetMetaInfo(params, cb): {"code": "1000", "metainfo": <JSON text with the device and
 *    merchant fields of params>}, or {"code": "1001"} (system error) when "deviceNum" is missing.
 *  - zolozVerify(zimId, params, cb): the face the camera "sees" is a setting of this class:
 *      Zoloz.setVerifyResult(code, ftoken), or the System properties "zoloz.verify.code"
 *      (default "1000") and "zoloz.ftoken" (default: a token made from zimId).
 *    Answer {"code", "ftoken" (only with code 1000), "subCode", "msg"}. Codes as the SDK:
 *    1000 success, 1003 user quit, 1004 timeout, 1005 other payment chosen.
 *    Without "zim.init.resp" in params the answer is code "1001" (bad init data).
 */
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {

    public static final String CODE_SUCCESS = "1000";
    public static final String CODE_SYSTEM_ERROR = "1001";

    private static Zoloz sInstance;
    private static volatile String sCode;
    private static volatile String sFtoken;

    private final Context mContext;

    /**
     * What the next verifications answer: code (e.g. "1000", "1003") and ftoken; null leaves that
     * value to its System property (and the ftoken then to one made from the zimId).
     */
    public static void setVerifyResult(String code, String ftoken) {
        sCode = code;
        sFtoken = ftoken;
    }

    public static synchronized Zoloz getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Zoloz(context);
        }
        return sInstance;
    }

    private Zoloz(Context context) {
        mContext = context;
    }

    public void zolozGetMetaInfo(Map<String, Object> params, ZolozCallback callback) {
        Map<String, Object> resp = new HashMap<>();
        Object deviceNum = params == null ? null : params.get("deviceNum");
        if (deviceNum == null) {
            resp.put("code", CODE_SYSTEM_ERROR);
            resp.put("msg", "deviceNum missing");
        } else {
            StringBuilder json = new StringBuilder("{\"apdidToken\":\"")
                    .append(Integer.toHexString((String.valueOf(deviceNum) + "zoloz").hashCode()))
                    .append("\",\"appName\":\"smilepay\",\"bioMetaInfo\":\"3.0.0:standin\"");
            for (String key : new String[]{"partnerId", "merchantId", "appId", "deviceNum", "storeCode"}) {
                Object v = params.get(key);
                json.append(",\"").append(key).append("\":\"")
                        .append(v == null ? "" : String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\""))
                        .append('"');
            }
            json.append('}');
            resp.put("code", CODE_SUCCESS);
            resp.put("metainfo", json.toString());
        }
        if (callback != null) {
            callback.response(resp);
        }
    }

    public void zolozVerify(String zimId, Map<String, Object> params, ZolozCallback callback) {
        Map<String, Object> resp = new HashMap<>();
        if (zimId == null || zimId.isEmpty() || params == null || params.get("zim.init.resp") == null) {
            resp.put("code", CODE_SYSTEM_ERROR);
            resp.put("subCode", "Z1001");
            resp.put("msg", "初始化数据有误");
        } else {
            String code = sCode != null ? sCode : System.getProperty("zoloz.verify.code", CODE_SUCCESS);
            resp.put("code", code);
            if (CODE_SUCCESS.equals(code)) {
                String ftoken = sFtoken != null ? sFtoken : System.getProperty("zoloz.ftoken");
                if (ftoken == null) {
                    ftoken = "fp" + Integer.toHexString(zimId.hashCode()) + Long.toHexString(System.currentTimeMillis());
                }
                resp.put("ftoken", ftoken);
                resp.put("subCode", "Z0000");
                resp.put("msg", "刷脸成功");
            } else if ("1003".equals(code)) {
                resp.put("subCode", "Z1003");
                resp.put("msg", "用户退出");
            } else if ("1004".equals(code)) {
                resp.put("subCode", "Z1004");
                resp.put("msg", "超时");
            } else if ("1005".equals(code)) {
                resp.put("subCode", "Z1005");
                resp.put("msg", "选择其他支付方式");
            } else {
                resp.put("subCode", "Z" + code);
                resp.put("msg", "刷脸失败");
            }
        }
        if (callback != null) {
            callback.response(resp);
        }
    }
}
