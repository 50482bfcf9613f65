/*
 * Builds the customer receipt for one order as the list of rows returned by
 * PrintData.getPrintData, which PrintManager then turns into 58 mm or 80 mm printer bytes.
 * genForeData writes its sections in a fixed order: shop title with serial number, order remark
 * and time, one row per item, the total, the order amount with its discount and payment lines, an
 * optional member block, a QR code and trailing blank lines. Each font size change is set just
 * before the rows it should affect.
 */
package com.ke51.market.hardware.printer;

import android.text.TextUtils;

import com.be.printer.core.PrintData;
import com.be.printer.utils.FormatUtil;
import com.ke51.market.bean.Member;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.bean.Printer;
import com.ke51.market.event.ToastEvent;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.MallCooUtil;
import com.ke51.market.util.ShopInfoUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PrintDataMaker {

    static DecimalFormat format = new DecimalFormat("##0.00");

    public static List<String[]> genForeData(Order order, Printer p, boolean manual) {
        // Returns null when the printer is not set to print orders and the call is automatic, so
        // manual reprints ignore isPrintOrder.
        if (!p.isPrintOrder && !manual)
            return null;

        List<OrderPro> list = new ArrayList<>();
        for (OrderPro op : order.prolist) {
            list.add(op.copy());
        }

        PrintData pd = new PrintData();
        pd.printTitle(ShopInfoUtils.get().getShopName() + " #" + order.getSerialNoInt());// 标题
        pd.setFontSize(PrintData.FONT_SIZE_MIN);
        if (!TextUtils.isEmpty(order.remark))
            pd.print("备注：" + order.remark);
        pd.print("下单时间：" + order.finish_time);
        pd.setFontSize(PrintData.FONT_SIZE_MID);
        pd.printLine();
        pd.setFontSize(PrintData.FONT_SIZE_MIN);
        pd.print4Str("品名", "单价", "数量", "小计");

        float total = 0;
        FormatUtil util;
        // Column layout width in characters: 48 on an 80 mm printer, 32 otherwise.
        if (p.is80()) {
            util = new FormatUtil(48);
        } else {
            util = new FormatUtil(32);
        }

        util.addLineElement("品名", 2.0f).addLineElement("数/重", 2.0f, 2).addLineElement("单价",
                2.0f, 2).addLineElement("小计", 2.0f, 2);
        pd.print(util.endLine(), false);
        // Item rows use the printer's own configured size, unlike the fixed sizes used by the
        // other sections.
        pd.setFontSize(p.sizeStr);

        for (OrderPro op : list) {
            // Marks the data as having content; since only this loop calls it, pd.empty stays true
            // only for an order with no items.
            pd.setNotEmpty();
            // The grand total sums getTotalPrice, while the subtotal column printed for the row
            // shows getRealPrice.
            total += op.getTotalPrice();
            float totalPrice = op.getRealPrice();

            pd.print4Str(op.getName(), subZeros(op.getSingleRealPrice()), "x" + subZeros(op.num),
                    subZeros(totalPrice));

            // 折扣
            String str = "";
            if (op.discounted()) str += op.discount + "折、";
            // A gift replaces rather than appends to any discount text, so a gifted item with
            // discount 8 prints "(赠送）", not both. The substring drops the trailing separator, so
            // "8折、" prints as "(8折）".
            if (op.isGift()) str = "赠送、";
            if (!TextUtils.isEmpty(str))
                pd.print(0, "(" + str.substring(0, str.length() - 1) + "）");

            if (!TextUtils.isEmpty(op.remark))
                pd.print(0, "  (备注:" + op.remark + "）");
        }

        pd.printLine();
        pd.setFontSize(PrintData.FONT_SIZE_MID);
        pd.print2Str("合计：", DecimalUtil.trim2Str(total));
        pd.printLine();

        pd.setFontSize(0);
        pd.print("订单金额:" + subZeros(order.getPaidPrice()) + "元");
        // Two passes make all discount lines ("优惠") print before all payment lines ("支付"),
        // whatever their order in the list; entries of any other type are skipped.
        for (PayMethod pm : order.paymethod_list) {
            if (pm.type.equals("优惠")) {
                pd.print(pm.name + ":" + DecimalUtil.trim2Str(pm.price) + "元");
            }
        }
        for (PayMethod pm : order.paymethod_list) {
            if (pm.type.equals("支付")) {
                pd.print(pm.name + ":" + DecimalUtil.trim2Str(pm.price) + "元");
            }
        }

        Member mMember = order.mMember;
        if (mMember != null) {
            pd.printLine();
            String showTel = mMember.tel;
            // Masks the middle of the number: an 11-digit number keeps digits 1–3 and 8–11 around
            // four asterisks, shorter numbers print in full, and any digits past the eleventh are
            // dropped.
            if (mMember.tel.length() >= 11)
                showTel = mMember.tel.substring(0, 3) + "****" + mMember.tel.substring(7, 11);
            pd.print("会员：" + mMember.name + " 会员号码：" + showTel);
            pd.print("会员余额：" + DecimalUtil.format(mMember.wallet));
        }

        // Exactly one QR code prints: the trace link with its caption, or the mall points code
        // when mallcooPrint is set.
        boolean isMallcooPrint = ShopInfoUtils.get().mallcooPrint();
        // 二维码
        if (!isMallcooPrint) {
            String url = "https://trace.example/detail?n=" + order.getNo() + "&m="+ ShopInfoUtils.get().getShopInfo().merchant.id;
            pd.printBitmapByString(url);
            pd.printTitle("扫码追溯，安全无忧", PrintData.FONT_SIZE_MIN);
        }

        // 会员积分二维码
        if (isMallcooPrint) {
            pd.printBitmapByString(MallCooUtil.get().genQrCodeUrl(order), "扫一扫领取会员积分");
        }

        String id = ShopInfoUtils.get().getMarketId();
        if (!TextUtils.isEmpty(id) && id.equals("16")) {
            pd.printTitle("示例市集", PrintData.FONT_SIZE_MIN);
        }

        // The toast only warns; the data is still returned and sent to the printer.
        if (manual && pd.empty) {
            EventBus.getDefault().post(new ToastEvent("暂无菜品需要打印"));
        }
        // Appends feedLineCount blank rows after the content.
        for (int i = 0; i < p.feedLineCount; i++)
            pd.print("");
        return pd.getPrintData();
    }


    private static String subZeros(float num) {
        return DecimalUtil.trim2Str(num);
    }
}
