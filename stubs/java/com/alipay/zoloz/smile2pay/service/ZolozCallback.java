/*
 * Stand-in for com.alipay.zoloz.smile2pay.service.ZolozCallback of Alipay's face pay SDK
 * (vendor SDK, not served by any registry): the answer of each Zoloz call, a map with "code"
 * ("1000" = success) and the call's own fields. See Zoloz.
 */
package com.alipay.zoloz.smile2pay.service;

import java.util.Map;

public interface ZolozCallback {
    void response(Map smileToPayResponse);
}
