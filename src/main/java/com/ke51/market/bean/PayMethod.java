/*
 * Represents one settlement line of an order, stored as an ORMLite row tied to an Order. A line is
 * either a real payment (type "支付") or a reduction such as rounding, coupon, discount, gift,
 * member price or points (type "优惠"). The static factories fix the name and type pairs that the
 * is* checks later match, so a line built by newDiscountPayMethod is exactly what isDiscount
 * recognises. deletable and overlap sort lines by name, copy and simplify produce reduced
 * variants, and genPayNo builds payment numbers.
 */
package com.ke51.market.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.market.util.DecimalUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

@DatabaseTable
public class PayMethod implements Serializable{
	
	@DatabaseField(generatedId = true)
	public int id;
    @DatabaseField
    public String name;// 支付方式名称,
    @DatabaseField
    public float price;// 总收款
    /**
     * SyncOrderModel uploads only lines whose type is exactly "支付". Every factory here that sets
     * "优惠" therefore produces a line that is left out of the synced pay list.
     */
    @DatabaseField
    public String type = "支付";// 支付类型 1.支付 2.优惠
    @DatabaseField
    public String pay_no = "";// 微信支付单号,支付宝支付单号，返回，用于订单同步传入
    @DatabaseField
    public String create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());// 创建时间
    @DatabaseField
    public float fee;
    @DatabaseField
	public String card_no = "";
    @DatabaseField
    public float deduct_bonus;
    @DatabaseField
    public int deduct_unit_num;//抵扣单位
    @DatabaseField
    public String auth_code;
    @DatabaseField
    public float fee_back_price;
    @DatabaseField
    public String sn;
    @DatabaseField
    public String openid;
    @DatabaseField
	public String state;
    public String pay_json = "";

    @DatabaseField(foreign = true)
    public Order order;
    @DatabaseField
    public String order_no;

	
	public PayMethod(){
		
	}
	
	public PayMethod(String name, float price) {
		this.name = name;
        this.type = "支付";
        this.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        this.price = price;
	}

	/**
	 * Rounding-off is typed "优惠", not "支付", so it is not synced as a payment line.
	 */
	public static PayMethod newCleanFractionPayMethod(float price) {
		PayMethod payMethod = new PayMethod();
		payMethod.name = "抹零";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
		return payMethod;
	}

    public static PayMethod newCouponsPayMethod(float price) {
        PayMethod payMethod = new PayMethod();
        payMethod.name = "优惠券";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

    public static PayMethod newDiscountPayMethod(float price) {
        PayMethod payMethod = new PayMethod();
        payMethod.name = "打折";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

    public static PayMethod newPresentPayMethod(float price, String fullMinusOrderNo) {
        PayMethod payMethod = new PayMethod();
        payMethod.name = "赠送";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        payMethod.order_no = fullMinusOrderNo;
        return payMethod;
    }

    public static PayMethod newVipPricePayMethod(float price) {
        PayMethod payMethod = new PayMethod();
        payMethod.name = "会员价优惠";
        payMethod.type = "优惠";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        return payMethod;
    }

	/**
	 * Member debt is typed "支付" like the constructor's lines, so it is uploaded as a payment.
	 * overlap also groups it with the electronic methods.
	 */
	public static PayMethod newDebtPayMethod(float price, String orderNo) {
		PayMethod payMethod = new PayMethod();
		payMethod.name = "会员挂账";
        payMethod.type = "支付";
        payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        payMethod.price = price;
        payMethod.order_no = orderNo;
		return payMethod;
	}

	public static PayMethod newBonusPayMethod(float price, String order_no, String card_no, float deduct_bonus,
			int deduct_unit_num) {
		PayMethod payMethod = new PayMethod();
		payMethod.name = "积分抵扣";
		payMethod.type = "优惠";
		payMethod.create_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		payMethod.price = price;
		payMethod.order_no = order_no;
		payMethod.card_no = card_no;
		payMethod.deduct_bonus = deduct_bonus;
		payMethod.deduct_unit_num = deduct_unit_num;
		return payMethod;
	}


	/**
	 * The result has id 0 and carries the amount, labels, time, auth_code, pay_no and sn. fee and
	 * fee_back_price pass through DecimalUtil.trim. order, order_no, card_no, the bonus fields,
	 * openid and state are not carried over, so the copy has no order link.
	 */
	public PayMethod copy() {
		PayMethod method = new PayMethod();
		method.price = this.price;
		method.name = this.name;
		method.type = this.type;
		method.create_time = this.create_time;
		method.fee = DecimalUtil.trim(this.fee);
		method.auth_code = this.auth_code;
		method.pay_no = this.pay_no;
        method.fee_back_price = DecimalUtil.trim(this.fee_back_price);
        method.sn = this.sn;
		return method;
	}
	
	/**
	 * Returns true only for a non-empty name that is none of the five names overlap checks and is
	 * not a discount, gift or member-price line. Points deduction and face pay lines are therefore
	 * deletable. For example, "现金" gives true and "微信支付" gives false.
	 */
	public boolean deletable() {
		return !TextUtils.isEmpty(name) && !name.equals("微信支付") && !name.equals("支付宝支付") && !name.equals("余额支付")
				&& !name.equals("会员挂账") && !name.equals("商米支付") && !isDiscount() && !isPresent() && !isVipPrice();
	}

	public boolean overlap() {
		return !TextUtils.isEmpty(name) && (name.equals("微信支付") || name.equals("支付宝支付") || name.equals("余额支付")
                || name.equals("会员挂账") || name.equals("商米支付"));
	}

	public boolean isDiscount() {
		return !TextUtils.isEmpty(name) && name.equals("打折") && type.equals("优惠");
	}

	public boolean isPresent() {
		return !TextUtils.isEmpty(name) && name.equals("赠送") && type.equals("优惠");
	}

	public boolean isVipPrice() {
		return !TextUtils.isEmpty(name) && name.equals("会员价优惠") && type.equals("优惠");
	}

	public boolean isDeduct() {
		return !TextUtils.isEmpty(name) && name.equals("积分抵扣") && type.equals("优惠");
	}

	public boolean isFacePay() {
		return !TextUtils.isEmpty(name) && name.equals("刷脸支付") && type.equals("支付");
	}
	
	/**
	 * Builds "P" + orderNo + a 14-digit local yyyyMMddHHmmss time + a random number from 1000 to
	 * 9998 (nextInt(8999) gives 0 to 8998). For orderNo "A1" that is "PA1" followed by 18 digits.
	 * A null orderNo counts as empty.
	 */
	public static String genPayNo(String orderNo) {
		if (orderNo == null) {
			orderNo = "";
		}
		String pay_no = "" + (new Random().nextInt(8999) + 1000);// 4位随机数
		pay_no = "P" + orderNo + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + pay_no;
		return pay_no;
	}

	/**
	 * Changes this object in place by nulling the identifiers, times and raw payment data. Name,
	 * price, type, the numeric fields, openid and order are left untouched.
	 */
	public void simplify() {
		pay_no = null;
		create_time = null;
		card_no = null;
		order_no = null;
		sn = null;
		state = null;
		auth_code = null;
		pay_json = null;
	}

	public static class ExtraData {
	}
}
