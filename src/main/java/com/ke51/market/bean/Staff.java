/*
 * Serializable staff record whose only declared field is id.
 */
package com.ke51.market.bean;

import java.io.Serializable;

/**
 * 描述：员工（收银员、营业员）
 */
public class Staff implements Serializable {
    public String id;
}
