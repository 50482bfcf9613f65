/*
 * Renders a member top-up receipt directly to printer command bytes with the printer library's
 * writer. The two public methods only pick a 58 mm or 80 mm writer and delegate to one shared
 * layout method. That method prints the shop title, the recharge fields, an optional member block,
 * the payment line, the configured feed lines and a partial cut. Every method is static and
 * synchronized on the class, so concurrent callers build receipts one at a time; any IOException
 * is logged and yields null.
 */
package com.ke51.market.hardware.printer;

import android.text.TextUtils;

import com.be.printer.utils.PrinterWriter;
import com.be.printer.utils.PrinterWriter58mm;
import com.be.printer.utils.PrinterWriter80mm;
import com.ke51.market.bean.Member;
import com.ke51.market.bean.Printer;
import com.ke51.market.bean.result.MemberRechargeOrder;
import com.ke51.market.bean.result.MemberRechargeResult;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.io.IOException;

public class RechargePrintData {

    public synchronized static byte[] getShoppingCardRechargeData80(MemberRechargeResult result, Printer printer) {
        try {
            PrinterWriter80mm printWriter = new PrinterWriter80mm();
            return getShoppingCardRechargeData(result, printWriter, printer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized static byte[] getShoppingCardRechargeData58(MemberRechargeResult result, Printer printer) {
        try {
            PrinterWriter58mm printWriter = new PrinterWriter58mm();
            return getShoppingCardRechargeData(result, printWriter, printer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private synchronized static byte[] getShoppingCardRechargeData(MemberRechargeResult result, PrinterWriter printWriter, Printer printer) {
        try {
            MemberRechargeOrder o = result.result.order;
            Member m = result.result.vip;
            // printer.size is passed to every printInOneLine call to lay out each label and value
            // on one line.
            int size = printer.size;

            //1B 61 00 左对齐
            //1B 61 01 中间对齐
            //1B 61 02 右对齐
            printWriter.setAlignCenter();
            printWriter.setEmphasizedOn();
            // Title block is centered, bold and size 1; afterwards the body returns to size 0,
            // bold off and left alignment.
            printWriter.setFontSize(1);
            // 标题
            String title = ShopInfoUtils.get().getShopName();
            printWriter.printTitle(title, 1);
            printWriter.printLineFeed();
            printWriter.setFontSize(0);
            printWriter.setEmphasizedOff();

            printWriter.setAlignLeft();
            printWriter.setFontSize(0);

            printWriter.printLineFeed();
            printWriter.printInOneLine("充值单号：", o.no + "   ", size);
            printWriter.printLineFeed();
            // Amounts arrive in hundredths: a trimmed value of 1050 is divided by 100.0f to 10.5
            // before formatting, and the gift amount below is handled the same way.
            printWriter.printInOneLine("充值金额：", DecimalUtil.format(DecimalUtil.trim(o.amount) / 100.0f) + "   ", size);
            printWriter.printLineFeed();
            printWriter.printInOneLine("赠送金额：", DecimalUtil.format(DecimalUtil.trim(o.gift_amount) / 100.0f) + "   ", size);
            printWriter.printLineFeed();
            // The time row is omitted when pay_time is null or empty.
            if (!TextUtils.isEmpty(o.pay_time)) {
                printWriter.printInOneLine("充值时间：", o.pay_time + "   ", size);
                printWriter.printLineFeed();
            }
            printWriter.printLine();
            printWriter.printLineFeed();

            // Member rows are skipped when the result has no vip; the wallet is formatted as is,
            // without the division by 100.
            if (m != null) {
                printWriter.printInOneLine("姓名：", m.name + "   ", size);
                printWriter.printLineFeed();
                printWriter.printInOneLine("会员卡号：", m.no + "   ", size);
                printWriter.printLineFeed();
                printWriter.printInOneLine("会员卡余额：", DecimalUtil.format(m.wallet) + "   ", size);
                printWriter.printLineFeed();
                printWriter.printLine();
                printWriter.printLineFeed();
            }

            // The closing row labels the recharge amount with the payment method's name.
            printWriter.printInOneLine(o.pay_method, DecimalUtil.format(DecimalUtil.trim(o.amount) / 100.0f) + "   ", size);
            printWriter.printLineFeed();

            for (int i = 0; i < printer.feedLineCount; i++) {
                printWriter.printLineFeed();
            }
            // One extra feed follows the feedLineCount loop before the partial cut, so even a
            // count of zero leaves a blank line above the cut.
            printWriter.printLineFeed();
            printWriter.feedPaperCutPartial();
            return printWriter.getData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
