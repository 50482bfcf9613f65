/*
 * Carries a command code with a user and a product's name, unit, unit price and weight_pcs.
 */
package com.ke51.market.bean;

public class CurActiveProInfoCmdModel {
    public int cmd;
    public String user;
    public String name;
    public String unit;
    public float unit_price;
    public float weight_pcs;
}
