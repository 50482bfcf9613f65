/*
 * Item row with name, unit, quantity, ticket number, supplier and origin. load turns a source
 * string into a list of rows, either fixed items or products looked up by id. tran overwrites this
 * row field by field from another row.
 */
package com.ke51.market.bean;

import com.ke51.market.db.dao.DaoManager;

import java.util.ArrayList;

public class SourceProduct {

    public String name;
    public String unit;
    public float num;
    public String ticketNo;
    public String supplier;
    public String placeOrigin;

    /**
     * Quantity always starts at 1, including rows built from a Product.
     */
    public SourceProduct(String name, String unit, String ticketNo, String supplier, String placeOrigin) {
        this.name = name;
        this.unit = unit;
        this.num = 1f;
        this.ticketNo = ticketNo;
        this.supplier = supplier;
        this.placeOrigin = placeOrigin;
    }

    public SourceProduct(Product product) {
        this(product.name, product.unit, "", "", "");
    }

    public void tran(SourceProduct p) {
        this.name = p.name;
        this.unit = p.unit;
        this.num = p.num;
        this.ticketNo = p.ticketNo;
        this.supplier = p.supplier;
        this.placeOrigin = p.placeOrigin;
    }

    /**
     * Two exact codes, and any string without "s", give one fixed item. Otherwise the string is
     * split on "s" and each part is looked up as a product id: "12s34" queries 12 and 34. Ids with
     * no product are skipped, so the list can be empty. A leading "s" yields an empty first part,
     * which is queried too.
     */
    public static ArrayList<SourceProduct> load(String sourceStr) {
        ArrayList<SourceProduct> proList = new ArrayList<>();
        if (sourceStr.equals("123456")) {
            proList.add(new SourceProduct("卤菜", "kg", "", "", ""));
        } else if (sourceStr.equals("654321")) {
            proList.add(new SourceProduct("中华豆腐", "盒", "", "", ""));
        } else if (sourceStr.contains("s")) {
            String[] ids = sourceStr.split("s");
            for (int i = 0; i < ids.length; i++) {
                Product pro = DaoManager.get().getProductDao().queryById(ids[i]);
                if (pro != null) {
                    proList.add(new SourceProduct(pro));
                }
            }
        } else {
            proList.add(new SourceProduct("卤菜", "kg", "", "", ""));
        }
        return proList;
    }
}
