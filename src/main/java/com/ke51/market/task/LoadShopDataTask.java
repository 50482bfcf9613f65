/*
 * Loads a shop's startup data in one pass: it reads the cached shop info, checks membership
 * status, requests the QR payment address and its hint texts, fetches the banner list and then
 * pages through the whole product list. Each result is handed to an empty hook method that a
 * subclass overrides. The membership, banner and product requests block the running thread. The
 * two QR requests are enqueued and call back on their own. One parameter map, keyed by the
 * merchant id, is reused for every call, and only a product-list failure aborts the task, by
 * throwing.
 */
package com.ke51.market.task;

import android.text.TextUtils;

import com.ke51.market.bean.Product;
import com.ke51.market.bean.ShopInfo;
import com.ke51.market.bean.result.BannerResult_V2;
import com.ke51.market.bean.result.CheckVipResult;
import com.ke51.market.bean.result.ProListResult;
import com.ke51.market.bean.result.QrPayHintUrlResult;
import com.ke51.market.bean.result.QrPayUrlResult;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class LoadShopDataTask extends Task {

    public LoadShopDataTask(TaskListener listener) {
        super(listener);
    }

    public LoadShopDataTask() {
    }

    @Override
    public void exec() throws Exception {
        HashMap map = new HashMap<>();
        ShopInfo shopInfo = ShopInfoUtils.get().getShopInfo();
        onLoadInfoSucceed(shopInfo);
        //检查会员
        map.put("merchant_id", shopInfo.merchant.id);
        Call<CheckVipResult> call_checkVip = HttpManager.getServerApi().checkMerchantVip(map);
        // A null body or an unsuccessful result is ignored, so the membership hook is simply not
        // called and loading goes on.
        CheckVipResult resp_vipResult = call_checkVip.execute().body();
        if (resp_vipResult != null && resp_vipResult.isSucceed()) {
            onCheckVipResult(resp_vipResult.isVip());
        }
        //二维码地址
        HttpManager.getServerApi().getQrCodeUrl(map).enqueue(new CallbackPro<QrPayUrlResult>() {
            @Override
            public void success(QrPayUrlResult resp) {
                // The hook fires only for a successful reply that carries a non-empty address.
                String qrUrl = resp.isSucceed() ? resp.result.qrcode : null;
                if (resp.isSucceed() && !TextUtils.isEmpty(qrUrl)) {
                    onGetQrPayUrl(qrUrl,resp.result.custom);
                }
            }
        });
        //二维码文案
        HttpManager.getServerApi().getQrCodeHintUrl(map).enqueue(new CallbackPro<QrPayHintUrlResult>() {
            @Override
            public void success(QrPayHintUrlResult resp) {
                if (resp.isSucceed()) {
                    onGetQrPayHintUrl(resp.result.left, resp.result.bottom);
                }
            }
        });
        //banner
        Call<BannerResult_V2> callBanner_v2 = HttpManager.getServerApi().getBannerV2(map);
        BannerResult_V2 resp_banner_v2 = callBanner_v2.execute().body();
        if (resp_banner_v2 != null && resp_banner_v2.isSucceed()) {
            // The server gives the interval in seconds, so "4" becomes 4000 ms, and an interval of
            // 0 falls back to 5000 ms.
            int interval = DecimalUtil.parseInt(resp_banner_v2.result.interval) * 1000;
            if (interval == 0) interval = 5000;
            onLoadBannerV2Succeed(resp_banner_v2.result.list, interval);
        }
        //分页商品列表
        map.put("_page_size", "50");
        ArrayList<Product> list = new ArrayList<>();
        Call<ProListResult> call_proList;
        ProListResult resp_proList;
        ProListResult.Result result;
        int current_page = 1;
        // Starting last_page at 2 makes the loop run at least once; the real bound is replaced by
        // the value in each reply.
        int last_page = 2;
        while (current_page <= last_page) {
            map.put("_page", current_page + "");
            call_proList = HttpManager.getServerApi().getProList(map);
            resp_proList = call_proList.execute().body();
            // A missing reply or an error reply aborts the whole load, so a partial list never
            // reaches onLoadProSucceed.
            if (resp_proList == null) {
                throw new Exception("网络不给力，请重试");
            } else if (!resp_proList.isSucceed()) {
                throw new Exception(resp_proList.errmsg);
            }
            last_page = resp_proList.result.last_page;
            result = resp_proList.result;
            // The next page comes from the server's own page number. For a first reply with
            // current_page 1 and last_page 3, pages 2 and 3 follow, progress is reported as (2,3),
            // (3,3) and (4,3), and the loop stops once current_page is 4.
            current_page = result.current_page + 1;
            // The reply object is rewritten to hold the next page number rather than the one it
            // answered.
            result.current_page = current_page;
            //未填写的默认设为合格
            for (Product p : resp_proList.result.data) {
                if (TextUtils.isEmpty(p.qualified)) {
                    p.qualified = "合格";
                }
            }
            list.addAll(resp_proList.result.data);
            if (current_page > 1) {
                onLoadProListProgress(current_page, last_page);
            }
        }
        // Receives the products of every page, concatenated in request order.
        onLoadProSucceed(list);
    }

    public void onLoadInfoFailed() {

    }

    public void onLoadInfoSucceed(ShopInfo info) {

    }

    public void onLoadBannerSucceed(ArrayList<String> list, int interval) {
    }

    public void onLoadBannerV2Succeed(ArrayList<BannerResult_V2.Banner> list, int interval) {
    }

    public void onGetTheme(String themeUrl) {
    }

    public void onLoadProSucceed(ArrayList<Product> list) {

    }

    public void onGetQrPayUrl(String qrCodeUrl,boolean custom) {
    }

    public void onGetQrPayHintUrl(String left, String bottom) {
    }

    public void onCheckVipResult(boolean isVip) {

    }

    public void onLoadProListProgress(int current_page, int last_page) {

    }
}
