package com.ke51.market.util;

import android.widget.GridView;

import com.ke51.market.CheckoutTestBase;
import com.ke51.market.R;
import com.ke51.market.shadow.ShadowRfcommListenAdapter;
import com.ke51.market.view.activity.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Bluetooth top screen: a device connected to the app's RFCOMM server reads one JSON line per
 * change of the current item, the cart, the QR and the pay state.
 */
public class TopScreenManagerTest extends CheckoutTestBase {

    private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

    /** The data of the last line with op read since the last clear, waiting up to 5 s for one. */
    private String last(String op) throws Exception {
        for (int t = 0; t < 5000; t += 100) {
            synchronized (lines) {
                for (int i = lines.size() - 1; i >= 0; i--) {
                    JsonReader strict = new JsonReader(new StringReader(lines.get(i)));   // plain JSON, as the top screen reads it
                    strict.setLenient(false);
                    JSONObject line = new JSONObject(new Gson().getAdapter(JsonObject.class).read(strict).toString());
                    if (op.equals(line.getString("op"))) {
                        assertEquals("1001", line.getString("merchant_id"));
                        return line.getString("data");
                    }
                }
            }
            run(100);
        }
        throw new AssertionError("no line " + op + " in " + lines);
    }

    @Test
    public void connectedDeviceReadsItemCartQrAndPaidLines() throws Exception {
        ShadowRfcommListenAdapter.lastServer = null;
        MainActivity main = login();
        run(3200);                                  // the server listens 3 s after MainActivity starts
        ShadowRfcommListenAdapter.connect("00:11:22:33:44:55", 3000, lines);
        run(300);

        lines.clear();
        addToCart(main, 6, 1);                      // 鸡蛋(盒装) 15.9
        JSONObject order = new JSONObject(last("BT_OP_REFRESH_ORDER"));
        JSONArray pros = order.getJSONArray("prolist");
        assertEquals(1, pros.length());
        assertEquals("鸡蛋(盒装)", pros.getJSONObject(0).getString("name"));

        lines.clear();
        GridView grid = main.findViewById(R.id.gv_pros).findViewById(android.R.id.list);
        grid.performItemClick(grid.getChildAt(8), 8, 8);   // 海天酱油500ml becomes the current item
        assertEquals("海天酱油500ml", new JSONObject(last("BT_OP_REFRESH_ACTIVE_PRO")).getString("name"));

        lines.clear();
        main.findViewById(R.id.ll_pay).performClick();
        String url = last("BT_OP_SHOW_QR");
        assertTrue(url, url.contains("/pay/"));
        http(url.substring(url.indexOf("/pay/")), null);   // the customer pays
        assertEquals("支付成功", last("BT_OP_PAY_SUCCEED"));
    }
}
