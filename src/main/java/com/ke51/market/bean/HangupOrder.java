/*
 * Plain holder for one parked order row, with all three values kept as strings.
 */
package com.ke51.market.bean;

/**
 * 描述：挂单列表的一行（挂单时间即 hang_up_id、商品名、合计金额）
 */
public class HangupOrder {

    // HangUpManager 中的键，即挂单时间（毫秒）
    private String hang_up_id;
    private String name;
    /**
     * Kept as text, so it is shown as it was stored, with no number formatting here.
     */
    private String price;

    public String getHang_up_id() {
        return hang_up_id;
    }

    public void setHang_up_id(String hang_up_id) {
        this.hang_up_id = hang_up_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
