/*
 * A plain message record: sn and act default to null, while msg starts as an empty string.
 */
package com.ke51.market.net.websocket;

/**
 * desc   : echo模型类
 */

public class EchoModel {

    public String sn;
    public String act;
    public String msg = "";
}
