/*
 * Recharge order record that keeps every amount, balance and time as a string from the server,
 * with a float view of the amount.
 */
package com.ke51.market.bean.result;

import com.ke51.market.util.DecimalUtil;

public class MemberRechargeOrder {

    public String id;
    public String no;
    public String amount;
    public String gift_amount;
    public String shopping_card_id;
    public String comment;
    public String pay_method;
    public String pay_time;
    public String left_price;
    public String left_handsel_price;
    public String remark;
    public String create_time;

    /**
     * Converts the amount text to a float through DecimalUtil.parse.
     */
    public float getAmount(){
        return DecimalUtil.parse(amount);
    }
}
