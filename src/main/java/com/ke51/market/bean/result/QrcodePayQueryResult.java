/*
 * QR payment query response that reads the payment state from the server's Chinese status text and
 * turns each listed payment into a PayMethod entry.
 */
package com.ke51.market.bean.result;

import android.text.TextUtils;

import com.ke51.market.bean.PayMethod;
import com.ke51.market.util.DecimalUtil;

import java.util.ArrayList;

public class QrcodePayQueryResult extends BaseResult{
    public Result result;

    public boolean isPaid() {
        // Matches the literal "paid" status text and returns false when the result is absent.
        return result != null && result.pay_status.equals("已支付");
    }

    /**
     * Same check, but for the in-progress status text.
     */
    public boolean isPaying() {
        return result != null && result.pay_status.equals("支付中");
    }

    public ArrayList<PayMethod> getPaymethodList(){
        ArrayList<PayMethod> list = new ArrayList<>();
        // A missing method list yields an empty list, never null.
        if(result.pay_method_list != null){
            for (Pay pay : result.pay_method_list) {
                PayMethod paymethod = new PayMethod();
                paymethod.name = pay.pay_method;
                // The amount is divided by 100 and then trimmed, so 1250 becomes 12.5.
                paymethod.price = DecimalUtil.trim(pay.amount / 100.0f);
                paymethod.pay_no = pay.pay_no;
                // Keeps PayMethod's default type unless the server sent a non-empty one.
                if (!TextUtils.isEmpty(pay.type)) {
                    paymethod.type = pay.type;
                }
                list.add(paymethod);
            }
        }
        return list;
    }

    public class Result {
        public String appid;
        public String merchant_id;
        public String auth_code;
        public String pay_status;
        public String pay_method;
        public ArrayList<Pay> pay_method_list;
        public long amount;
        public String create_time;
    }

    public class Pay {
        public long amount;
        public String pay_method;
        public String pay_no;
        public String type;
    }
}
