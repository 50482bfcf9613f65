/*
 * Order list response whose result is the OrderList object itself.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.OrderList;

public class OrderListResult extends BaseResult {

    public OrderList result;
}
