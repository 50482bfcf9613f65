/*
 * One account entry for a shopping card: its amounts and remaining balances, plus handsel amounts
 * and a remark, all as strings.
 */
package com.ke51.market.bean;

public class MemberAccountData {
    public String id;
    public String shopping_card_id;
    public String no;
    public String biz_no;
    public String price;
    public String left_price;
    public String handsel_price;
    public String left_handsel_price;
    public String remark;
    public String create_time;
}
