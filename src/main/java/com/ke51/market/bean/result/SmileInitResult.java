/*
 * Init response outside BaseResult, with its own code, message, zim_id and client data strings.
 */
package com.ke51.market.bean.result;

public class SmileInitResult {
    public String code;
    public String msg;
    public String zim_id;
    public String zim_init_client_data;
}
