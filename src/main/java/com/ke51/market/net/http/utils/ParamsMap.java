/*
 * HashMap of request fields with chainable add methods, so it can go straight to the Retrofit
 * FieldMap parameters and to SignMaker.getSign.
 */
package com.ke51.market.net.http.utils;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    public ParamsMap add(String key, String val) {
        super.put(key,val);
        return this;
    }

    /**
     * Numbers are stored as their string form, for example 3 becomes "3" and 1.5f becomes "1.5"; a
     * repeated key overwrites the earlier value.
     */
    public ParamsMap add(String key, int val) {
        return add(key,val+"");
    }

    public ParamsMap add(String key, float val) {
        return add(key,val+"");
    }

    public ParamsMap orderOp(String order_no,int op_ver,String op) {
        return this.add("order_no",order_no).add("op_ver", op_ver).add("op", op);
    }
}
