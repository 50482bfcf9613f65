/*
 * Plain holder for paged payment records. stat carries totals and per-channel amounts as strings.
 * list carries the paging numbers plus the Data rows of the current page.
 */
package com.ke51.market.bean;

import java.util.ArrayList;

public class ReachDetail {
    public Stat stat;
    public class Stat {
        public String aliPay;
        public String amount;
        public String count;
        public String weChat;
    }
    public List list;

    public static class List {
        public int current_page;
        public ArrayList<Data> data;
        public int last_page;
        public int per_page;
        public int total;
    }

    public class Data {
        public String amount;
        public String create_time;
        public String fee;
        public String merchant_id;
        public String no;
        public String pay_channel_id;
        public String pay_method;
        public String pay_time;
    }
}
