/*
 * Category list response whose result list starts empty rather than null.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.Cate;

import java.util.ArrayList;

public class CateListResult extends BaseResult{
    public ArrayList<Cate> result = new ArrayList<>();
}
