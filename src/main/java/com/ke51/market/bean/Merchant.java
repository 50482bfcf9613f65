/*
 * Plain data for a merchant: ids, names, license number, and license and logo URLs.
 */
package com.ke51.market.bean;

public class Merchant {
    public String id;
    public String no;
    public String name;
    public String legal_name;
    public String license_no;
    public String license_url;
    public String logo_url;

}
