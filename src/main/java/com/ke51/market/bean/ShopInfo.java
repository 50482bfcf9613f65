/*
 * Shop profile holder. getShopId and getShopName return "" when merchant is null. mallcooPrint and
 * isViceVersion2 return false when setting is null, and otherwise defer to Setting.
 */
package com.ke51.market.bean;

public class ShopInfo {
    public String tel = "";
    public String psw_md5 = "";
    public String head_pic_url;
    public String avgScore;
    public Merchant merchant;
    public Setting setting;
    public AliFacePayConfig ali_facepay_config;
    public Booth booth;

    public String getShopId() {
        return merchant != null ? merchant.id : "";
    }

    public String getShopName() {
        return merchant != null ? merchant.name : "";
    }

    public boolean mallcooPrint() {
        return setting != null && setting.mallcooPrint();
    }

    public boolean isViceVersion2() {
        return setting != null && setting.isViceVersion2();
    }

    public String getMallcooShopId() {
        return setting.mallcoo_shop_id;
    }

}
