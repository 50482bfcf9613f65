/*
 * Paged product response: the total, page size and page numbers, plus the current page's products
 * in a list that starts empty.
 */
package com.ke51.market.bean.result;

import com.ke51.market.bean.Product;

import java.util.ArrayList;

public class ProListResult extends BaseResult {
    public Result result;

    public class Result{
        public int total;
        public int per_page;
        public int current_page;
        public int last_page;
        public ArrayList<Product> data = new ArrayList<>();
    }
}
