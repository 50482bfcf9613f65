/*
 * Declares form-encoded POST endpoints as a Retrofit interface. Each method takes a
 * string-to-string map whose entries become form fields. It returns an unexecuted Call that, once
 * executed or enqueued, yields the response body converted into the named result bean. Path
 * strings come in three shapes (bare relative, slash-rooted and absolute), and Retrofit resolves
 * each shape differently against the base URL. Callers fill the maps, for example with ParamsMap,
 * before calling.
 */
package com.ke51.market.net.http.ServerApi;

import com.ke51.market.bean.result.AliFacePayConfigResult;
import com.ke51.market.bean.result.BannerResult;
import com.ke51.market.bean.result.BannerResult_V2;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.bean.result.CateListResult;
import com.ke51.market.bean.result.CheckVipResult;
import com.ke51.market.bean.result.GetVipCardAuthResult;
import com.ke51.market.bean.result.LoginResult;
import com.ke51.market.bean.result.MemberConsumeRecordResult;
import com.ke51.market.bean.result.MemberRechargeResult;
import com.ke51.market.bean.result.MerchantInfoResult;
import com.ke51.market.bean.result.OrderListResult;
import com.ke51.market.bean.result.PayResult;
import com.ke51.market.bean.result.PrePayResult;
import com.ke51.market.bean.result.ProListResult;
import com.ke51.market.bean.result.QrPayHintUrlResult;
import com.ke51.market.bean.result.QrPayUrlResult;
import com.ke51.market.bean.result.QrcodePayQueryResult;
import com.ke51.market.bean.result.QueryMemberAccountListResult;
import com.ke51.market.bean.result.QueryMemberResult;
import com.ke51.market.bean.result.ReachDetailResult;
import com.ke51.market.bean.result.ShopInfoResult;
import com.ke51.market.bean.result.SmileApkDownloadUrlResult;
import com.ke51.market.bean.result.SmileInitResult;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface JavaServerApi {
    /**
     * Ends in a slash, as Retrofit requires of a base URL; if used as one, bare paths such as
     * Merchant/login land under its /api/ path, while slash-rooted paths replace the whole path
     * from the host root.
     */
    public static final String SERVER_URL = "https://server.example/api/";

    /**
     * Retrofit rejects a FieldMap holding a null key or null value with an
     * IllegalArgumentException when the request is built, so every entry must be filled; the same
     * holds for every method here.
     */
    @FormUrlEncoded
    @POST("Merchant/login")
    Call<LoginResult> login(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Merchant/productList")
    Call<ProListResult> getProList(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Product/getCategoryList")
    Call<CateListResult> getCateList(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Product/addEdit")
    Call<BaseResult> editPro(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Order/getOrderList")
    Call<OrderListResult> getOrderList(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Order/create")
    Call<BaseResult> syncOrder(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Pay/prepay")
    Call<PrePayResult> prePay(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Pay/micropay")
    Call<PayResult> microPay(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Pay/detail")
    Call<QrcodePayQueryResult> qrCodePayQuery(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Pay/mobilePayList")
    Call<ReachDetailResult> getStat(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Merchant/getSettings")
    Call<ShopInfoResult> getShopInfo(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("Merchant/getMerchantByDeviceCode")
    Call<MerchantInfoResult> getMerchantInfoByDeviceCode(@FieldMap HashMap<String, String> paramsMap);

    /**
     * Slash-rooted, so the base URL's path is dropped and this resolves to /api/vip/getVipCardAuth
     * on the base host; the methods down to getMemberAccountList, and those from getQrCodeHintUrl
     * on, use the same form.
     */
    @FormUrlEncoded
    @POST("/api/vip/getVipCardAuth")
    Call<GetVipCardAuthResult> getVipCardAuth(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/pay/cardWalletPay")
    Call<BaseResult> walletPay(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/vip/rechargeByCasher")
    Call<MemberRechargeResult> memberRecharge(@FieldMap HashMap<String, String> paramsMap);


    /**
     * Shares QueryMemberResult with queryMemberByVipNo, so both lookups are read through one bean;
     * only the path and the fields the caller supplies differ.
     */
    @FormUrlEncoded
    @POST("/api/vip/getVipByCardId")
    Call<QueryMemberResult> queryMemberByCardId(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/vip/getVipInfoByNo")
    Call<QueryMemberResult> queryMemberByVipNo(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/vip/getVipWalletInfoByNo")
    Call<MemberConsumeRecordResult> queryMemberConsumeRecord(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/vip/getMemberAccountList")
    Call<QueryMemberAccountListResult> getMemberAccountList(@FieldMap HashMap<String, String> paramsMap);


    /**
     * A full URL overrides the base URL entirely, so this request goes to its own host whatever
     * base URL the client was built with; getSmileApkDownloadUrl does the same.
     */
    @FormUrlEncoded
    @POST("https://pay.example/alipay/smilePayInitialize")
    Call<SmileInitResult> smilePayInit(@FieldMap HashMap<String, String> paramsMap);

    /**
     * A bare relative path between two absolute ones, so unlike its neighbours it still resolves
     * under the base URL.
     */
    @FormUrlEncoded
    @POST("Pay/getConfig")
    Call<AliFacePayConfigResult> getAliFacePayConfig(@FieldMap HashMap<String, String> paramsMap);


    @FormUrlEncoded
    @POST("https://pay.example/Wwj/aliFacePayApk")
    Call<SmileApkDownloadUrlResult> getSmileApkDownloadUrl(@FieldMap HashMap<String, String> paramsMap);


    @FormUrlEncoded
    @POST("/api/Market/getQrcodeBottom")
    Call<QrPayHintUrlResult> getQrCodeHintUrl(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/Merchant/getQrcode2")
    Call<QrPayUrlResult> getQrCodeUrl(@FieldMap HashMap<String, String> paramsMap);

    @FormUrlEncoded
    @POST("/api/Merchant/getScrollShow")
    Call<BannerResult> getBanner(@FieldMap HashMap<String, String> paramsMap);

    /**
     * Takes the same kind of map as getBanner but hits a different path and parses into
     * BannerResult_V2, so switching between them changes the fields the caller can read.
     */
    @FormUrlEncoded
    @POST("/api/Merchant/getScrollShowV2")
    Call<BannerResult_V2> getBannerV2(@FieldMap HashMap<String, String> paramsMap);


    /**
     * The path uses Vip with a capital V, unlike the /api/vip paths above; Retrofit sends it
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/Vip/checkMerchantVip")
    Call<CheckVipResult> checkMerchantVip(@FieldMap HashMap<String, String> paramsMap);


    /**
     * As with editPro, syncOrder, walletPay and the endpoints below, only BaseResult is parsed, so
     * the caller sees only the fields BaseResult declares.
     */
    @FormUrlEncoded
    @POST("/api/vip/createVipAndRecharge")
    Call<BaseResult> createVipAndRecharge(@FieldMap HashMap<String, String> paramsMap);


    @FormUrlEncoded
    @POST("/api/vip/bindCardWithVipNo")
    Call<BaseResult> bindCardWithVipNo(@FieldMap HashMap<String, String> paramsMap);


    @FormUrlEncoded
    @POST("/api/Device/commitDeviceInfo")
    Call<BaseResult> commitDeviceInfo(@FieldMap HashMap<String, String> paramsMap);
}
