/*
 * Merchant details model read from the merchant info response: text fields for identity, licence,
 * contact, market and logo, plus a Booth object.
 */
package com.ke51.market.custom.facepay;

import com.ke51.market.bean.Booth;

public class MerchantInfo {
    public String id;
    public String name;
    public String theme;
    public String license_url;
    public String head_pic_url;
    public String avgScore;
    //营业执照号
    public String license_no;
    //法定名称
    public String legal_name;
    //摊位信息
    public Booth booth;
    public String phone;
    public String logo_url;
    public String market_name;
    public String no;
    public String merchant_user_id;
}
