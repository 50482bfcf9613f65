/*
 * Reloads all shop data from the server and replaces the local copy. exec fetches shop info, face
 * pay config, categories, vip card auth and every product page, and only after all of them clears
 * the local store and writes shop info, categories and products. It then reconnects the echo
 * socket and speaks each push message aloud when the voice setting allows. The product loop throws
 * on a failed page, before anything local is cleared.
 */
package com.ke51.market.task;

import com.ke51.market.bean.Product;
import com.ke51.market.bean.ShopInfo;
import com.ke51.market.bean.result.AliFacePayConfigResult;
import com.ke51.market.bean.result.CateListResult;
import com.ke51.market.bean.result.GetVipCardAuthResult;
import com.ke51.market.bean.result.ProListResult;
import com.ke51.market.bean.result.ShopInfoResult;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.websocket.Airfone;
import com.ke51.market.net.websocket.EchoModel;
import com.ke51.market.net.websocket.EchoWebSocketManager;
import com.ke51.market.setting.GatherVoiceConfig;
import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.util.SpeechUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.WebSocket;

public class InitShopDataTask extends Task {

    public InitShopDataTask() {
    }

    public InitShopDataTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void exec() throws Exception {
        // One map serves every request; it stays empty until the page parameters are added for the
        // product calls.
        HashMap<String, String> params = new HashMap<>();

        ShopInfoResult shopInfoResult = HttpManager.getServerApi().getShopInfo(params).execute().body();

        if (shopInfoResult == null) {
            error("网络不给力，请重试");
        }
        if (!shopInfoResult.isSucceed()) {
            error(shopInfoResult.errmsg);
        }

        if(shopInfoResult.result.booth == null){
            error("摊位号未绑定");
        }

        // Not checked here. Its result is only read when shop info is stored; a failure leaves face
        // pay off.
        AliFacePayConfigResult aliFacePayConfigResult = HttpManager.getServerApi().getAliFacePayConfig(params).execute().body();

        CateListResult cateListResult = HttpManager.getServerApi().getCateList(params).execute().body();

        if (cateListResult == null) {
            error("网络不给力，请重试");
        }
        if (!cateListResult.isSucceed()) {
            error(cateListResult.errmsg);
        }

        // Optional: a null or failed answer turns vip manager rights and wallet pay off and sets
        // the consume limit to 0.
        GetVipCardAuthResult vipAuthResult = HttpManager.getServerApi().getVipCardAuth(params).execute().body();

        if(vipAuthResult != null && vipAuthResult.isSucceed()){
            ShopInfoUtils.get().setVipManagerAuth(vipAuthResult.result.mk_manager);
            ShopInfoUtils.get().setWalletPayEnable(vipAuthResult.result.vip_card_open);
            ShopInfoUtils.get().setConsumeLimit(vipAuthResult.result.consume_limit);
        }else {
            ShopInfoUtils.get().setVipManagerAuth(false);
            ShopInfoUtils.get().setWalletPayEnable(false);
            ShopInfoUtils.get().setConsumeLimit(0);
        }

        ArrayList<Product> proList = new ArrayList<>();
        // Products are fetched 500 per page.
        params.put("_page_size", "500");

        // page 1 is always requested. After that, both values come from
        // the server response.
        int page = 1;
        int lastPage = 2;

        while (page <= lastPage) {

            params.put("_page", "" + page);
            ProListResult resultProList = HttpManager.getServerApi().getProList(params).execute().body();

            if (resultProList == null) {
                throw new Exception("网络不给力，请重试");
            } else if (!resultProList.isSucceed()) {
                throw new Exception(resultProList.errmsg);
            }

            // E.g. a first answer of current_page 1 and last_page 3 leads to pages 2 and 3; after
            // page 3, page becomes 4 and the loop ends. A last_page of 1 stops after one request.
            lastPage = resultProList.result.last_page;
            page = resultProList.result.current_page + 1;
            resultProList.result.current_page = page;

            proList.addAll(resultProList.result.data);

            // After page 1 of 3 the hook gets (2, 3): the next page number and the total.
            if(page > 1){
                onLoadProListProgress(page, lastPage);
            }
        }
        // Reached only after every request above has returned.
        DaoManager.get().setEmpty();
        shopInfoResult.result.ali_facepay_config = aliFacePayConfigResult != null && aliFacePayConfigResult.isSucceed()
                ? aliFacePayConfigResult.result.ali_face_pay : null;

        ShopInfo shopInfoOld = ShopInfoUtils.get().getShopInfo();
        // Keeps the locally stored tel and psw_md5, which the fresh server shop info would
        // otherwise replace.
        if(shopInfoOld != null){
            shopInfoResult.result.tel = shopInfoOld.tel;
            shopInfoResult.result.psw_md5 = shopInfoOld.psw_md5;
        }

        ShopInfoUtils.get().setShopInfo(shopInfoResult.result);
        DaoManager.get().getCateDao().replace(cateListResult.result);
        DaoManager.get().getProductDao().replace(proList);

        // A fresh connection is opened after the new data is stored.
        EchoWebSocketManager.get().disconnect();
        EchoWebSocketManager.get().connect();
        EchoWebSocketManager.get().setAirfone(new Airfone() {

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                EchoModel model = JsonUtil.fromJson(text, EchoModel.class);

                if (model != null && model.act.equals("push")) {

                    // Loaded per message, so turning voice off takes effect on the next push.
                    GatherVoiceConfig config = new GatherVoiceConfig().load();
                    if (config.enable) {
                        SpeechUtils.get().speak(model.msg);
                    }
                }
            }
        });

    }

    /**
     * Empty hook for product paging progress; subclasses override it.
     */
    public void onLoadProListProgress(int pageIndex, int pageTotal){

    }
}
