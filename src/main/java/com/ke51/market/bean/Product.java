/*
 * Product record stored by ORMLite under a generated local key (myid) that is separate from the id
 * string. remark, num, discount_rate and qualified are not persisted and exist only on the object.
 * The copy helpers duplicate the fields used on order and print lines.
 */
package com.ke51.market.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Product implements Serializable {
    @DatabaseField(generatedId = true)
    private int myid;
    @DatabaseField
    public String id;// 商品id
    @DatabaseField
    public String category_id;// 分类id
    @DatabaseField
    public String name = "";
    @DatabaseField
    public String price; // 单价
    @DatabaseField
    public String cost;
    @DatabaseField
    public String unit = ""; // 单位
    @DatabaseField
    public String bar_code= "" ;
    @DatabaseField
    public String pic_url= "";// 商品图片
    public String remark= "";
    public float num;
    public float discount_rate = 10;
    public String qualified;

    /**
     * Copies the same fields as copy, but prefixes the name with " -"; for example, "苹果" becomes "
     * -苹果".
     */
    public Product copyForPrint() {
        Product p = new Product();
        p.name = " -" + this.name;
        p.num = this.num;
        p.unit = this.unit;
        p.price = this.price;
        p.category_id = this.category_id;
        p.bar_code = this.bar_code;
        p.id = this.id;
        return p;
    }

    public Product copy() {
        Product p = new Product();
        p.name = this.name;
        p.num = this.num;
        p.price = this.price;
        p.category_id = this.category_id;
        p.id = this.id;
        p.unit = this.unit;
        p.bar_code = this.bar_code;
        return p;
    }

    /**
     * Matching is exact and case-sensitive against eight names, so "Kg" is not a weight unit.
     */
    public boolean isUnitOfWeight() {
        return unit.equals("斤") || unit.equals("两") || unit.equals("克") || unit.equals("公斤")
                || unit.equals("G") || unit.equals("g") || unit.equals("kg") || unit.equals("KG");
    }
}
