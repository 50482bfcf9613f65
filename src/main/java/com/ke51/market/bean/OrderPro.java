/*
 * Represents one line of an order: unit price, quantity, and a discount rate on a 10-based scale
 * where 10 means none and 8 means paying 80%. Price methods derive the list total (price × num),
 * the amount charged and the amount taken off; gift lines are charged 0 and are never treated as
 * discounted. setDiscountRate and trans push a changed rate into the current order held by
 * OrderManager, so its discount entry stays in step.
 */
package com.ke51.market.bean;

import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.OrderManager;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderPro implements Serializable {

    //扫码枪获取的条码
    public String bar_code;

    public String proid;
    public String cateId;
    public String unit_name;
    public float price;
    public float original_price;
    public String name = "";
    public float num = 1;
    public String selected_flavor;
    private String mFlavor = "";
    /**
     * 10 is full price; discounted() treats anything below 10 as a discount.
     */
    public float discount = 10;
    public String remark = "";

    public float stock_num;

    //赠品
    public String is_present = "N";

    public String is_gift = "N";

    /**
     * 选择了哪行会员价
     */
    public int vip_price_index;

    public Staff sale_staff;

    private String label_print = "否";

    public OrderPro() {

    }

    /**
     * original_price and sale_staff are left unset here, and discount comes straight from the
     * product's discount_rate.
     */
    public OrderPro(Product product) {
        price = DecimalUtil.trim(product.price);
        num = DecimalUtil.trim(product.num, 3);
        // A zero quantity becomes 1 unless the product reports a weight unit.
        if (num == 0 && !product.isUnitOfWeight())
            num = 1;

        name = product.name;
        proid = product.id;
        cateId = product.category_id;
        unit_name = product.unit;
        bar_code = product.bar_code;
        discount = product.discount_rate;
        remark = product.remark;
    }

    public boolean isGift() {
        return is_present.equals("Y");
    }

    public boolean discounted() {
        return discount < 10 && !isGift();
    }

    //全单打折时,使部分商品不受影响
    public boolean isUndiscount() {
        return false;
    }

    public String getName() {
        return name;
    }

    public String getNameForPrint() {
        String name = this.name;
        // A rate of 8.5 prints as (8.5折) before the name. A gift gets (赠) instead, and a gift is
        // never also discounted.
        if (discounted()) {
            name = "(" + discount + "折)" + this.name;
        }
        if (isGift()) {
            name = "(赠)" + this.name;
        }

        return name;
    }

    public float getOriginalPrice() {
        // Reads price, not original_price; original_price is used only by Order.discount for rates
        // above 10.
        return DecimalUtil.trim(price);
    }

    public OrderPro copy() {
        // sale_staff, selected_flavor and is_gift are not copied, so a copy starts with no staff
        // and is_gift at N.
        OrderPro pro = new OrderPro();
        pro.price = price;
        pro.original_price = original_price;
        pro.name = name;
        pro.num = num;
        pro.remark = remark;
        pro.is_present = is_present;
        pro.discount = discount;
        pro.stock_num = stock_num;
        pro.label_print = label_print;
        pro.cateId = cateId;
        pro.proid = proid;
        pro.unit_name = unit_name;
        pro.mFlavor = mFlavor;
        pro.vip_price_index = vip_price_index;
        pro.bar_code = bar_code;
        return pro;
    }

    public float getTotalPrice() {
        // List total before discount: price 20 and num 1.5 give 30.
        return getOriginalPrice() * num;
    }

    /**
     * 按cateId升序排列商品
     */
    public static ArrayList<OrderPro> sortProsByCate(ArrayList<OrderPro> pros) {
        // Works on a copy and leaves the argument untouched. Each pass swaps any later line with a
        // smaller numeric cateId into slot i, so the result is ascending, but lines with equal ids
        // may change order.
        ArrayList<OrderPro> arrayList = new ArrayList<>(pros);
        for (int i = 0; i < arrayList.size() - 1; i++) {
            for (int j = i + 1; j < arrayList.size(); j++) {
                //当arrayList[i].cateId大的时候交换,否则就不交换
                if (DecimalUtil.parseInt(arrayList.get(i).cateId) > DecimalUtil.parseInt(arrayList.get(j).cateId)) {
                    OrderPro pro = arrayList.get(i);
                    arrayList.set(i, arrayList.get(j));
                    arrayList.set(j, pro);
                }
            }
        }
        return arrayList;

    }

    public float getRealPrice() {
        return DecimalUtil.trim(getSingleRealPrice() * num);
    }

    public float getSingleRealPrice() {
        if (isGift()) {
            return 0;
        }

        float oriPrice = getOriginalPrice();
        // A negative price counts as 0 here, but getTotalPrice keeps the negative value.
        if (oriPrice < 0) { //负价按0计算
            oriPrice = 0;
        }
        // Price 20 at rate 8 gives 20 × 0.8 = 16 per unit.
        return DecimalUtil.trim(oriPrice * (discount * 0.1f));
    }

    public float getGiftPrice() {
        return isGift() ? DecimalUtil.trim(price * num) : 0;
    }

    public float getDiscountedPrice() {
        if (!discounted()) {
            return 0;
        }

        float oriPrice = getOriginalPrice();
        if (oriPrice < 0) { //负价按0计算
            oriPrice = 0;
        }
        // Price 20, rate 8 and num 2 give 20 × 0.2 × 2 = 8 taken off; rate 10 or a gift returns 0
        // early.
        return DecimalUtil.trim(oriPrice * (1 - (discount * 0.1f)) * num);
    }

    @Override
    public String toString() {
        return "OrderPro{" +
                ", name='" + name + '\'' +
                ", num=" + num +
                ", price=" + price +
                ", discount='" + discount + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    public float getDiscountRate() {
        return DecimalUtil.trim(discount);
    }

    /**
     * rate<=1 或者大于10 都不起作用
     */
    public void setDiscountRate(float rate) {
        // Equal rates, rates of at most 1 and rates above 10 are ignored: 1 and 10.5 do nothing,
        // while 9 is stored.
        if (discount == rate || rate <= 1 || rate > 10)
            return;

        discount = rate;

        //改变折扣率后,同步订单的折扣抵扣金额
        if (OrderManager.get().contains(this)) { //防止在非销售页面改折扣也同步金额
            OrderManager.get().getOrder().recountDiscountPrice();
        }


    }

    public boolean isUnitOfWeight() {
        // Exact, case-sensitive match against a fixed set of weight units; unit_name must not be
        // null.
        return unit_name.equals("斤") || unit_name.equals("500g") || unit_name.equals("500G") || unit_name.equals("两") || unit_name.equals("克") || unit_name.equals("公斤") || unit_name.equals("G") || unit_name.equals("g") || unit_name.equals("kg") || unit_name.equals("Kg") || unit_name.equals("KG");
    }

    public void addNum(float n) {
        num += n;
    }

    public boolean equals(OrderPro pro) {
        // Overloads rather than overrides Object.equals, so collections and indexOf do not use it;
        // proid and remark must be non-null.
        return proid.equals(pro.proid) && remark.equals(pro.remark) && discount == pro.discount && getStaffId().equals(pro.getStaffId()) && isGift() == pro.isGift() && price == pro.price;
    }

    public void trans(OrderPro order_pro) {
        //可被覆盖的属性
        setDiscountRate(order_pro.discount);
        is_present = order_pro.is_present;
        sale_staff = order_pro.sale_staff;
    }

    public String getStaffId() {
        return sale_staff == null ? "" : sale_staff.id;
    }

    public void simplify() {
        // After this, proid and remark are null, so calling equals on this line would throw.
        bar_code = null;
        proid = null;
        remark = null;
        sale_staff = null;
        mFlavor = null;
        label_print = null;
    }


}
