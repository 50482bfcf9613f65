/*
 * Plain data for a booth: name, rent amount, number, address, type, and owning market and merchant
 * ids.
 */
package com.ke51.market.bean;

public class Booth {
    public String id;
    public String name;
    public float rent;
    public String no;
    public String address;
    public String market_id;
    public String merchant_id;
    public String type;
}
