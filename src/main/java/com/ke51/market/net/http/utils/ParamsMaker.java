/*
 * Hands out ParamsMap instances through one lazily created shared maker; each make call returns a
 * new map, so callers never share parameter state.
 */
package com.ke51.market.net.http.utils;

public class ParamsMaker {

    private static ParamsMaker instance;

    public static ParamsMaker get() {
        if (instance == null) {
            instance = new ParamsMaker();
        }
        return instance;
    }

    public ParamsMap make(String key, String val) {
        ParamsMap params = new ParamsMap();
        params.put(key, val);
        return params;
    }

    public ParamsMap make() {
        return new ParamsMap();
    }
}
