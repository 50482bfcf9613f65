/*
 * Shapes a paged order listing. list carries paging counters and the rows, stat a count and price
 * total, and pay_stat the same pair per pay method. Counts and amounts in stat and the rows are
 * strings.
 */
package com.ke51.market.bean;

import java.util.ArrayList;

public class OrderList
{
    public List list;
    public Stat stat;
    public ArrayList<PayStat> pay_stat;

    /**
     * Named List, this nested class hides java.util.List inside OrderList, so collections here
     * must use ArrayList or a qualified name.
     */
    public static class List {
        public int total;
        public int per_page;
        public int current_page;
        public int last_page;
        public ArrayList<Data> data;

        
    }


    public class Stat {
        public String count;
        public String price;
    }

    public class PayStat {
        public String pay_method;
        public String count;
        public String price;
    }

    public class Data {
        public String id;
        public String serial_no;
        public String no;
        public String market_id;
        public String merchant_id;
        public String price;
        public String fee;
        public String finish_time;
        public String create_time;
    }
}
