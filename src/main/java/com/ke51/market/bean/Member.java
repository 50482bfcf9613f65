/*
 * Serializable member profile with id, card number, contact details, password, wallet and bonus
 * values.
 */
package com.ke51.market.bean;

import java.io.Serializable;

public class Member implements Serializable {
    public String id;
    public String no; //卡号
    public String name;
    public String tel;
    public String password;
    public String wallet;
    public float bonus;
    public String create_time;
}
