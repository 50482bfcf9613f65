/*
 * Flattens an Order into a string-only upload model. Each OrderPro becomes a Pro, and only lines
 * of type "支付" become a Pay, so reductions are left out. toString serializes the whole model to
 * JSON through JsonUtil.
 */
package com.ke51.market.bean;

import com.ke51.market.util.DateUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.DeviceUtils;
import com.ke51.market.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncOrderModel {
    public String no;
    public String serial_no;
    public String price;
    public List<Pro> prolist = new ArrayList<>();
    public List<Pay> paylist = new ArrayList<>();
    public String finish_time;

    public class Pro {
        public String name;
        public String product_id;
        public String category_id;
        public String price;
        public String num;
        public String discount;

        /**
         * price comes from getOriginalPrice, and discount is kept as its string form.
         */
        public Pro(OrderPro pro) {
            this.name = pro.name;
            this.product_id = pro.proid;
            this.category_id = pro.cateId;
            this.price = DecimalUtil.trim2Str(pro.getOriginalPrice());
            this.num = DecimalUtil.trim2Str(pro.num, 3);
            this.discount = "" + pro.discount;
        }
    }

    public class Pay {
        public String pay_method;
        // 金额
        public String price;
        public String pay_no;

        public Pay(PayMethod pm) {
            this.pay_method = pm.name;
            this.price = DecimalUtil.trim2Str(pm.price);
            this.pay_no = pm.pay_no;
        }
    }


    /**
     * serial_no and price are the string forms of the order's integer serial number and original
     * product total. finish_time is taken as is.
     */
    public SyncOrderModel(Order order) {
        this.no = order.getNo();
        for (OrderPro orderPro : order.prolist) {
            prolist.add(new Pro(orderPro));
        }
        for (PayMethod pm : order.paymethod_list) {
            if (pm.type.equals("支付")) {
                paylist.add(new Pay(pm));
            }
        }
        this.serial_no = order.getSerialNoInt() + "";
        this.price = order.getProOriginalPrice() + "";
        this.finish_time = order.finish_time;
    }


    /**
     * Produces the local time as yyyyMMddHHmmss followed by DeviceUtils.getSn(). Two calls in the
     * same second on one device give the same number.
     */
    public static String genNo() {
        String orderNo = DateUtil.date2String(new Date(), "yyyyMMddHHmmss");
        orderNo += DeviceUtils.getSn();
        return orderNo;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
