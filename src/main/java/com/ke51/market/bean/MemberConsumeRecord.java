/*
 * One member consumption record linking vip and merchant ids with price, amount, remaining amount
 * and remark, all held as strings.
 */
package com.ke51.market.bean;

public class MemberConsumeRecord {
    public String no;
    public String biz_no;
    public String vip_no;
    public String vip_id;
    public String merchant_id;
    public String price;
    public String remark;
    public String amount;
    public String left_amount;
    public String merchant_name;
    public String create_time;
}
