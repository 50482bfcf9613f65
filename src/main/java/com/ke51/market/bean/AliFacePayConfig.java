/*
 * Holds three string identifiers for a face-pay setup: appid, mch_id and partner_id.
 */
package com.ke51.market.bean;

public class AliFacePayConfig {
    public String appid;
    public String mch_id;
    public String partner_id;
}
