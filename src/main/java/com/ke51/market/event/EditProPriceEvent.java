/*
 * Event carrying a product id and its new unit price, both in public fields.
 */
package com.ke51.market.event;

/**
 * 描述：商品单价已修改（MainActivity 发出，ProsFragment 更新内存和数据库中的商品）
 */
public class EditProPriceEvent {

    public String proId;
    public float price;

    public EditProPriceEvent(String proId, float price) {
        this.proId = proId;
        this.price = price;
    }
}
