/*
 * Holds the shop's ShopInfo in a lazily created singleton, parsed from the JSON that SPUtils keeps
 * under SP_SHOP_INFO and written back there whenever setShopInfo receives a non-null value. Most
 * getters read fields of that cached object directly, while the booth and mall getters go through
 * getShopInfo, which parses the stored JSON again if the cached value is null. It also issues
 * per-day order serial numbers, stored under a key made of the date and the shop id, and passes a
 * few boolean and int flags straight through to SPUtils.
 */
package com.ke51.market.util;

import android.text.TextUtils;

import com.ke51.market.bean.AliFacePayConfig;
import com.ke51.market.bean.ShopInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 描述：门店信息Util
 */
public class ShopInfoUtils{

    private static ShopInfoUtils instance;
    private ShopInfo mShopInfo;
    /**
     * Kept in memory only and empty until setUndiscount_pro is called, so isUndiscount returns
     * false for every id until then; the setter keeps the list it is given rather than copying it.
     */
    private ArrayList<String> undiscount_pro = new ArrayList<>();

    private ShopInfoUtils(){

    }

    /**
     * The stored JSON is parsed only when the instance is created; later changes reach it through
     * setShopInfo.
     */
    public static ShopInfoUtils get(){
        if (null==instance){
            instance = new ShopInfoUtils();
            String shopInfoJson = SPUtils.getString(SPUtils.SP_SHOP_INFO);
            instance.mShopInfo = JsonUtil.fromJson(shopInfoJson, ShopInfo.class);
        }

        return instance;
    }

    public String getShopTel() {
        return mShopInfo.tel;
    }

    public String getShopId() {
        return mShopInfo.getShopId();
    }

    /**
     * 获取门店信息
     */
    public ShopInfo getShopInfo() {
        if (mShopInfo==null){
            String shopInfoJson = SPUtils.getString(SPUtils.SP_SHOP_INFO);
            mShopInfo = JsonUtil.fromJson(shopInfoJson, ShopInfo.class);
        }
        return mShopInfo;
    }

    /**
     * 设置门店信息
     */
    public void setShopInfo(ShopInfo shopInfo){
        // A null argument is ignored, which keeps the previous info both in memory and in storage.
        if (shopInfo==null) {
            return;
        }
        mShopInfo=shopInfo;
        SPUtils.put(SPUtils.SP_SHOP_INFO, JsonUtil.toJson(shopInfo));
    }

    /**
     * 获取门店名称
     */
    public String getShopName(){
       return mShopInfo.getShopName();
    }

    /**
     * 获取密码
     */
    public String getMD5Password() {
        return mShopInfo.psw_md5;
    }

    /**
     * 判断商品是否不打折
     */
    public boolean isUndiscount(String pro_id){
        return undiscount_pro.contains(pro_id);
    }

    public void setUndiscount_pro(ArrayList<String> undiscount_pro) {
        this.undiscount_pro = undiscount_pro;
    }

    /**
     * 产生订单流水号
     */
    public int genSerialNo(){
        // Reads the count saved today for this shop and returns the next number without storing
        // it, so callers pair it with saveSerialNo. Example: a saved 7 returns 8, and nothing
        // saved today returns 1. Because the key starts with the yyyy-MM-dd date, numbering
        // restarts each day.
        int todayCount = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String key = formatter.format(curDate) + mShopInfo.getShopId();
        todayCount = SPUtils.getInt(key, 0);
        return todayCount == 0 ? 1: (todayCount+1);
    }

    /**
     * 保存流水号
     */
    public void saveSerialNo(int value){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String key = formatter.format(curDate) + mShopInfo.getShopId();
        // Uses the same key as genSerialNo, so saving the number it returned makes the next call
        // return one more.
        SPUtils.put(key, value);
    }

    /**
     * 支付宝当面付（开关）
     */
    public boolean isFacePayEnabled(){
        // Requires only mch_id, while isAliFacePayEnabled also requires appid and partner_id.
        return getAliFacePayConfig() != null && !TextUtils.isEmpty(getAliFacePayConfig().mch_id);
    }


    /**
     * ShopInfo中获取支付宝商户号mch_id等其它AliFacePayConfig
     */
    public AliFacePayConfig getAliFacePayConfig(){
        return mShopInfo.ali_facepay_config;
    }

    /**
     * 支付宝支付还需要判断其他必要参数
     */
    public boolean isAliFacePayEnabled(){
        AliFacePayConfig aliFacePayConfig = getAliFacePayConfig();
        return aliFacePayConfig != null && !TextUtils.isEmpty(aliFacePayConfig.appid)
                && !TextUtils.isEmpty(aliFacePayConfig.mch_id)
                && !TextUtils.isEmpty(aliFacePayConfig.partner_id);
    }

    public String getBoothName() {
        // A missing booth yields the empty string rather than null; getMarketId follows the same
        // rule.
        return getShopInfo().booth != null ? getShopInfo().booth.name : "";
    }

    public boolean mallcooPrint(){
        return getShopInfo().mallcooPrint();
    }

    public boolean isViceVersion2(){
        return getShopInfo().isViceVersion2();
    }

    public String getMallcooShopId(){
        return getShopInfo().getMallcooShopId();
    }

    public String getMarketId(){
        return getShopInfo().booth != null ? getShopInfo().booth.market_id : "";
    }

    public boolean getWalletPayEnable(){
        return SPUtils.getBoolean(SPUtils.SP_ENABLE_WALLET_PAY, false);
    }

    public void setWalletPayEnable(boolean enable){
        SPUtils.put(SPUtils.SP_ENABLE_WALLET_PAY, enable);
    }

    public boolean getVipManagerAuth() {
        return SPUtils.getBoolean(SPUtils.SP_VIP_MANAGER_AUTH, false);
    }

    public void setVipManagerAuth(boolean authed) {
        SPUtils.put(SPUtils.SP_VIP_MANAGER_AUTH, authed);
    }

    public void setConsumeLimit(int value) {
        SPUtils.put(SPUtils.SP_VIP_CONSUME_LIMIT, value);
    }

    public int getConsumeLimit() {
        return SPUtils.getInt(SPUtils.SP_VIP_CONSUME_LIMIT);
    }
}
