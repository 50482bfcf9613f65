/*
 * Finishes a checkout order: it gives the order a serial number and timestamps, saves it as an
 * offline record in the local database, and then tries to sync it to the server in the background.
 * The local record is deleted only when the server accepts it, so unsent orders stay stored for a
 * later sync. If printing is enabled, a copy of the order is printed after the member's bonus and
 * wallet balance are refreshed from the server.
 */
package com.ke51.market.task;

import com.ke51.market.bean.Member;
import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.SyncOrderModel;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.bean.result.QueryMemberResult;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.db.dao.OfflineOrderDao;
import com.ke51.market.hardware.printer.PrintManager;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.setting.PrintConfig;
import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.ShopInfoUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class OrderFinishTask extends Task {
    private boolean mPrintOrder = true;
    private Order mOrder;

    public OrderFinishTask(Order order) {
        mOrder = order;
        // Without an explicit choice, printing follows the print-after-order setting.
        PrintConfig cfg = new PrintConfig().load();
        mPrintOrder = cfg.printAfterOrder;
    }

    public OrderFinishTask(Order order, boolean needPrint) {
        mOrder = order;
        mPrintOrder = needPrint;
    }

    @Override
    public void exec() throws SQLException {
        mOrder.setSerialNo(ShopInfoUtils.get().genSerialNo());

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String finish_time = dateFormat.format(now);
        // Creation and finish time are set to the same instant, in year-month-day
        // hour:minute:second form.
        mOrder.create_time = finish_time;
        mOrder.finish_time = finish_time;
        mOrder.finish_time_millis = now.getTime();

        SyncOrderModel m = new SyncOrderModel(mOrder);
        OfflineOrder offline = new OfflineOrder();
        offline.order = JsonUtil.toJson(m);
        offline.no = m.no;
        offline.market_id = ShopInfoUtils.get().getMarketId();
        final OfflineOrderDao dao = DaoManager.get().getOffLineOrderDao();
        // The returned row id is kept for the callback so the matching record can be removed
        // later.
        final int id = dao.add(offline);

        //先存入订单列表,后台执行同步
        HashMap<String, String> map = new HashMap<>();
        map.put("order", offline.order);
        map.put("no", offline.no);
        map.put("market_id", offline.market_id);
        // Enqueued, so exec does not wait for the sync, and a failed or rejected sync leaves the
        // record in place.
        HttpManager.getServerApi().syncOrder(map).enqueue(new CallbackPro<BaseResult>() {
            @Override
            public void success(BaseResult httpRes) {
                if (httpRes.isSucceed()) {
                    dao.deleteById(id);
                }
            }
        });
        if (mPrintOrder) print();
    }

    private void print() {
        // Works on a copy so the refreshed balances appear only on the printout, not in mOrder.
        Order order = mOrder.copy();
        if (order.mMember != null) {
            QueryMemberResult result = null;
            try {
                result = HttpManager.getServerApi()
                        .queryMemberByVipNo(map("vip_no", order.mMember.no)).execute().body();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the member query fails, the receipt prints the balances the order already held.
            if (result != null && result.isSucceed() && result.result != null){
                Member member = result.result;
                order.mMember.bonus = member.bonus;
                order.mMember.wallet = member.wallet;
            }
        }
        PrintManager.get().orderConfirm(order, false);
    }
}
