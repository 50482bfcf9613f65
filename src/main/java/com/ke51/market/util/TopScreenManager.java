/*
 * Singleton that sends customer-display updates over a Bluetooth server connection. Each update is
 * a DataModel holding an op and a data string, turned into JSON and handed to send. send queues
 * each write on one background thread, so writes run one at a time in the order they were
 * submitted. createServer and setListener pass straight through to the BtConnectServer built in
 * the constructor.
 */
package com.ke51.market.util;

import android.bluetooth.BluetoothAdapter;

import com.ke51.market.Constant;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.PayMethod;
import com.ke51.market.net.bluetooth.BtConnectServer;
import com.ke51.market.net.bluetooth.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopScreenManager {
    private static final TopScreenManager ourInstance = new TopScreenManager();
    private ExecutorService mSingleThreadExecutor;
    private BluetoothAdapter mBtAdapter;
    private BtConnectServer mBtServer;
    private Order mOrder;
    private ArrayList<OrderPro> mListPro;

    public static TopScreenManager get() {
        return ourInstance;
    }

    private TopScreenManager() {
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtServer = new BtConnectServer(mBtAdapter);
        // refreshOrder() with no argument sends the Order fetched here at construction, not one
        // looked up again at send time.
        mOrder = OrderManager.get().getOrder();
        mListPro = mOrder.prolist;
    }

    public void createServer() {
        mBtServer.createServer();
    }

    public void setListener(BtConnectServer.onConnectEventListener listener) {
        mBtServer.setListener(listener);
    }

    public void send(final String data) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // CRLF ends each message, marking where one JSON message stops and the next begins
                // on the stream.
                mBtServer.write(data + "\r\n");
            }
        });
    }

    public void showQr(String url) {
        DataModel model = new DataModel();
        model.data = url;
        model.op = "BT_OP_SHOW_QR";
        send(JsonUtil.toJson(model));
    }

    public void refreshOrder(Order order) {
        DataModel model = new DataModel();
        model.op = Constant.BT_OP_REFRESH_ORDER;
        // The order is turned into JSON here, and then the whole envelope is turned into JSON
        // again, so data arrives as an escaped JSON string inside the outer object.
        model.data = JsonUtil.toJson(simplify(order));
        send(JsonUtil.toJson(model));
    }

    public void refreshOrder() {
        refreshOrder(mOrder);
    }

    /**
     * Builds a new Order from the result of copy() then simplify() on each product and payment
     * method. It then sets the number, remark, both times, member, sale staff and type to null on
     * the new Order only.
     */
    private synchronized Order simplify(Order order) {
        Order copy = new Order();
        for (OrderPro pro : order.prolist) {
            OrderPro proCopy = pro.copy();
            proCopy.simplify();
            copy.prolist.add(proCopy);
        }
        for (PayMethod m : order.paymethod_list) {
            PayMethod methodCopy = m.copy();
            methodCopy.simplify();
            copy.paymethod_list.add(methodCopy);

        }
        copy.setNo(null);
        copy.remark = null;
        copy.create_time = null;
        copy.finish_time = null;
        copy.mMember = null;
        copy.setSale_staff(null);
        copy.type = null;

        return copy;
    }

    public void refreshActivePro(String name, String num, String price, String totalPrice, String fractionPrice) {
        DataModel model = new DataModel();
        model.op = Constant.BT_OP_REFRESH_ACTIVE_PRO;
        // All five values go in as strings under snake_case keys. A null argument is stored as a
        // null value, not skipped.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("num", num);
        map.put("price", price);
        map.put("total_price", totalPrice);
        map.put("fraction_price", fractionPrice);

        model.data = JsonUtil.toJson(map);
        send(JsonUtil.toJson(model));
    }

    /**
     * op is one of Constant's BT_OP_PAY_* names; msg is the status text shown with it.
     */
    public void showPayStatus(String op, String msg) {
        DataModel model = new DataModel();
        model.op = op;
        model.data = msg;
        send(JsonUtil.toJson(model));
    }


}
