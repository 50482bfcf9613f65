/*
 * Models one checkout. prolist holds product lines and paymethod_list holds every settlement
 * entry: type "支付" marks money paid, and type "优惠" marks deductions such as discount, rounding-off
 * (抹零) and points redemption (积分换购). Totals are recomputed from the two lists on each call.
 * discount, cancelDiscount, cancelGift and logoutMember end by calling recountDiscountPrice
 * (logoutMember only when a line changed), so the discount entry follows the lines. The order
 * number and serial number are generated lazily on first read, and clear resets both so the next
 * order gets new ones.
 */
package com.ke51.market.bean;

import android.text.TextUtils;

import com.ke51.market.util.DateUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Order {

    //交易订单ID
    public int id;

    //服务器上的订单号
    private String no = "";

    //当日独立小票号
    private int serial_no = -1;

    public ArrayList<OrderPro> prolist = new ArrayList<>();
    /**
     * Deductions live here next to payments, so getPaidPrice, which adds every entry, counts a
     * discount as paid.
     */
    public ArrayList<PayMethod> paymethod_list = new ArrayList<>();


    public Member mMember;

    //收银员
    public Staff staff;
    //营业员
    private Staff sale_staff;

    //交易备注
    public String remark = "";

    //赠送积分
    public float trade_bonus;

    //找零金额
    public float change_price;

    //交易创建时间
    public String create_time = "";
    //交易成功时间
    public String finish_time = "";

    //交易成功时间戳
    public long finish_time_millis;

    //交易类型
    public String type="客单";

    /**
     * 优惠总额
     */
    public float getDiscountsPrice() {
        float discounts = 0;
        for (PayMethod pm : paymethod_list) {
            if (pm.type.equals("优惠")) {
                discounts += pm.price;
            }
        }

        return DecimalUtil.trim(discounts);
    }

    public float getPaidPrice() {
        float paid = 0f;
        for (PayMethod pm : paymethod_list) {
            paid += pm.price;
        }
        return DecimalUtil.trim(paid);
    }

    public float getUnpaidPrice() {
        // Total minus every entry, deductions included: lines worth 100 with a 20 discount entry
        // and 50 cash leave 30 unpaid.
        return DecimalUtil.trim(getTotalPrice() - getPaidPrice());
    }

    /**
     * 支付款 (现金, 微信等)
     */
    public float getPayTypePrice() {
        float pays = 0;
        for (PayMethod pm : paymethod_list) {
            if (pm.type.equals("支付")) {
                pays += pm.price;
            }
        }
        return DecimalUtil.trim(pays);
    }

    public float getFractionPrice() {
        // Only the first 抹零 deduction is read; with none the result is 0.
        for (PayMethod payMethod : paymethod_list) {
            if (payMethod.name.equals("抹零") && payMethod.type.equals("优惠"))
                return DecimalUtil.trim(payMethod.price);
        }
        return 0;
    }

    /**
     * 应收款
     */
    public float getTotalPrice() {
        // Uses list price times quantity before any discount, because discounts are settled as 优惠
        // entries in paymethod_list instead of lowering this total.
        return getProOriginalPrice();
    }

    public float getTotalRealPrice() {
        return DecimalUtil.trim(getProRealPrice());
    }

    public float getProRealPrice() {
        float price = 0f;
        for (OrderPro pro : prolist) {
            price += pro.getRealPrice();
        }

        return DecimalUtil.trim(price);
    }

    public float getProOriginalPrice() {
        float price = 0f;
        for (OrderPro pro : prolist) {
            price += pro.getTotalPrice();
        }

        return DecimalUtil.trim(price);
    }

    public void discount(float discount) {
        discount(discount, false);
    }

    public void discount(float discount, boolean forceUndiscount) {
        for (final OrderPro pro : prolist) {
            // Lines already discounted are skipped unless forceUndiscount is set; isUndiscount
            // returns false for every line, so it excludes nothing.
            if ((!pro.discounted() && !pro.isUndiscount()) || forceUndiscount) {

                // Only a rate above 10 rewrites price from original_price: rate 12 on an
                // original_price of 5 gives 0.1 × 12 × 5 = 6. Lower rates only change the stored
                // rate.
                if (discount > 10f) {
                    pro.price = pro.original_price;
                    pro.price = DecimalUtil.trim(0.1f * discount * pro.price);
                }

                //重新设置折扣率后,商品的剩余金额也需要重新算
                pro.discount = discount;
            }

        }

        recountDiscountPrice();
    }

    /**
     * 商品折扣变化后,更新折扣抵扣总额到paymethod
     */
    public void recountDiscountPrice() {
        // Gift lines are totalled apart and never counted as discounted; a line of price 20 and
        // quantity 2 at rate 8 adds 8 to discounted_price.
        float discounted_price = 0f;  //有折扣商品数额
        float free_present_order_price = 0; //免费赠送商品数额
        for (final OrderPro pro : prolist) {
            if (pro.isGift()) {
                free_present_order_price += pro.getGiftPrice();
            } else {
                if (pro.discounted()) {
                    discounted_price += pro.getDiscountedPrice();
                }
            }
        }

        boolean plus_disc = false;
        float discount_price = discounted_price;
        for (Iterator<PayMethod> iter = paymethod_list.iterator(); iter.hasNext(); ) {
            final PayMethod pay = iter.next();
            // Each existing discount entry takes the new total, or is dropped when that total is
            // 0; member-price entries are always dropped.
            if (pay.isDiscount()) {
                if (discount_price > 0) {
                    pay.price = discount_price;
                    plus_disc = true;
                } else {
                    iter.remove(); //需要迭代器, foreach会报错
                }
            } else if (pay.isVipPrice()) {
                iter.remove();
            }
        }
        // A fresh discount entry is added only when none was updated above and there is something
        // to deduct.
        if (!plus_disc && discounted_price > 0) {
            paymethod_list.add(PayMethod.newDiscountPayMethod(discounted_price));
        }

        if (free_present_order_price > 0) {
        }
    }

    public void fraction(float f) {
        fraction(f, false);
    }

    public void fraction(float tailFraction, boolean force) {
        // Removing inside the for-each works only because the method returns right after;
        // continuing the loop could throw ConcurrentModificationException.
        for (PayMethod payMethod : paymethod_list) {
            if (payMethod.name.equals("抹零") && payMethod.type.equals("优惠")) {
                // A 0 removes the entry, force replaces its amount, and otherwise the amounts add
                // up: an existing 0.3 plus 0.2 becomes 0.5.
                if (tailFraction == 0) {
                    paymethod_list.remove(payMethod);
                } else if (force) {
                    payMethod.price = DecimalUtil.trim(tailFraction);
                } else {
                    //累加抹掉这部分以及原有抹掉的零数
                    payMethod.price = DecimalUtil.trim(payMethod.price + tailFraction);
                }
                return;
            }
        }
        //新增抹零方式
        if (tailFraction != 0) {
            // With no existing entry, a nonzero amount creates one, while 0 leaves the list
            // unchanged.
            paymethod_list.add(PayMethod.newCleanFractionPayMethod(tailFraction));
        }
    }

    public void cancelDiscount() {
        for (Iterator<OrderPro> iter = prolist.iterator(); iter.hasNext(); ) {
            OrderPro pro = iter.next();
            // Rate 10 means no discount, so the recount afterwards drops the discount entry.
            pro.discount = 10f;
        }
        recountDiscountPrice();
    }

    public void cancelGift() {
        for (Iterator<OrderPro> iter = prolist.iterator(); iter.hasNext(); ) {
            OrderPro pro = iter.next();
            if (pro.isGift()) {
                // Clearing the flag makes the line count at full price again and lets its discount
                // rate apply on recount.
                pro.is_present = "N";
            }
        }
        recountDiscountPrice();
    }

    public void loginMember(Member member) {
        if (member == null) {
            // A null member is ignored, so an already logged-in member stays in place.
            return;
        }

        mMember = member;
    }

    public void logoutMember() {
        mMember = null;
        boolean changeVipPrice = false;
        for (OrderPro pro : prolist) {
            // Any nonzero vip_price_index counts as a member price. The recount runs only when one
            // was reset, and it then strips member-price entries.
            if (pro.vip_price_index != 0) {
                pro.vip_price_index = 0;
                changeVipPrice = true;
            }
        }
        if (changeVipPrice)
            recountDiscountPrice();
    }

    public void setSale_staff(Staff staff) {
        this.sale_staff = staff;
    }

    public Staff getSale_staff() {
        return sale_staff;
    }

    public boolean isLogined() {
        return mMember != null;
    }

    public boolean containPay(String name) {
        // Matches by name alone, whatever the type; removePay likewise removes only the first
        // entry with that name.
        for (PayMethod pay : paymethod_list) {
            if (pay.name.equals(name))
                return true;
        }

        return false;
    }

    public boolean removePay(String name) {
        Iterator<PayMethod> iter = paymethod_list.iterator();
        while (iter.hasNext()) {
            PayMethod payMethod = iter.next();
            if (payMethod.name.equals(name)) {
                iter.remove();
                return true;
            }
        }
        return false;
    }

    public boolean isPayup() {
        // Needs at least one line and one entry, and the sum of all entries, deductions included,
        // must equal the pre-discount total; both values are trimmed by DecimalUtil.trim.
        return prolist.size() != 0 && paymethod_list.size() != 0 && getPaidPrice() == getTotalPrice();
    }

    /**
     * 添加一种/多种支付方式
     */
    public void addPay(ArrayList<PayMethod> types) {
        for (PayMethod type : types) {
            addPay(type);
        }
    }

    public void addPay(PayMethod... types) {
        for (PayMethod type : types) {
            addPay(type);
        }
    }

    public void addPay(PayMethod pay) {
        // Entries whose overlap() is true are always kept separate. Others merge into an entry
        // with the same name and type, so 10 then 5 under one name and type become a single entry
        // of 15.
        if (pay.overlap()) {
            paymethod_list.add(pay);
        } else {
            for (PayMethod payInOrder : paymethod_list) {
                if (payInOrder.name.equals(pay.name) && payInOrder.type.equals(pay.type)) {
                    payInOrder.price += pay.price;
                    return;
                }
            }
            paymethod_list.add(pay);
        }
    }

    public Order copy() {
        // Lines and entries are copied through their own copy methods, while mMember, staff and
        // sale_staff are shared references; id and trade_bonus are not carried over.
        Order ord = new Order();
        ord.no = no;
        ord.serial_no = serial_no;

        for (OrderPro orderPro : prolist) {
            ord.prolist.add(orderPro.copy());
        }

        for (PayMethod payMethod : paymethod_list) {
            ord.paymethod_list.add(payMethod.copy());
        }

        ord.change_price = change_price;
        ord.setSale_staff(getSale_staff());
        ord.remark = remark;
        ord.mMember = mMember;
        ord.create_time = create_time;
        ord.finish_time = finish_time;
        ord.finish_time_millis = finish_time_millis;
        ord.sale_staff = sale_staff;
        ord.staff = staff;
        ord.type = type;

        return ord;
    }

    public float getProCount() {
        float count = 0;
        for (OrderPro pro : prolist) {
            count += pro.num;
        }

        return DecimalUtil.trim(count);
    }

    public String getNo() {
        // An empty number is replaced by a generated one on first read, and that value is kept
        // until clear or setNo.
        if (TextUtils.isEmpty(no)) {
            no = genOrderNo();
        }

        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getSerialNoInt() {
        // -1 marks no serial yet; the first read takes one from ShopInfoUtils and keeps it.
        if (serial_no == -1)
            serial_no = ShopInfoUtils.get().genSerialNo();
        return serial_no;
    }

    public void setSerialNo(int serialNo) {
        this.serial_no = serialNo;
    }

    public void clear() {
        // Resets the order for reuse; id, staff, type, trade_bonus and finish_time_millis keep
        // their values.
        prolist.clear();
        paymethod_list.clear();
        mMember = null;
        setSale_staff(null);
        no = "";
        change_price = 0f;
        remark = "";
        serial_no = -1;
        finish_time = "";
        create_time = "";
    }

    public float getBonusTrade() {
        PayMethod payMethod = getBonusTradePay();
        // Returns the points spent by the 积分换购 deduction, or 0 when there is none.
        return payMethod != null ? payMethod.deduct_bonus : 0;
    }

    public PayMethod getBonusTradePay() {
        for (PayMethod payMethod : paymethod_list) {
            if (payMethod.name.equals("积分换购") && payMethod.type.equals("优惠")) {
                return payMethod;
            }
        }
        return null;
    }

    private String genOrderNo() {
        boolean tooFewDigits;
        String randomStr;
        do {
            int i, ranNum, digitCount;
            randomStr = "";
            digitCount = 0;
            // Builds five characters, each picked from the digit string, so the suffix is five
            // random digits.
            for (i = 0; i < 5; i++) {
                ranNum = (int) (Math.floor(Math.random() * 10));
                char c = "1234567890".charAt(ranNum);
                if ('0' <= c && c <= '9') digitCount++;
                randomStr += "1234567890".charAt(ranNum);
            }

            if (digitCount >= 2)
                tooFewDigits = false;
            else
                tooFewDigits = true;
        } while (tooFewDigits);
        // The result is B1, then a 14-digit yyyyMMddHHmmss timestamp, then the five digits: 21
        // characters in all.
        return "B1" + DateUtil.date2String(new Date(), "yyyyMMddHHmmss") + randomStr;
    }
}
