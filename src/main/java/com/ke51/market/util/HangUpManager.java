/*
 * Process-wide store of order item lists set aside on hold, each keyed by the millisecond
 * timestamp at which it was held. Callers later fetch a list by that key string, which also
 * removes it from the store.
 */
package com.ke51.market.util;

import com.ke51.market.bean.OrderPro;

import java.util.ArrayList;
import java.util.HashMap;

public class HangUpManager {
    private static final HangUpManager ourInstance = new HangUpManager();

    private HashMap<String, ArrayList<OrderPro>> mHangUpOrder;

    public static HangUpManager get() {
        return ourInstance;
    }

    private HangUpManager() {
        mHangUpOrder = new HashMap<>();
    }

    public void hangUp(ArrayList<OrderPro> list) {
        String s = System.currentTimeMillis() + "";
        // Stores a copy, so later changes to the caller's list do not alter the held order.
        mHangUpOrder.put(s, new ArrayList<>(list));
    }

    /**
     * Returns the held list and removes it, or returns a new empty list when the key is unknown.
     */
    public ArrayList<OrderPro> fetch(String s) {
        ArrayList<OrderPro>resArr = new ArrayList<>();
        if (mHangUpOrder.containsKey(s)) {
            resArr = mHangUpOrder.get(s);
            mHangUpOrder.remove(s);
        }
        return resArr;
    }

    public void remove(String s) {
        mHangUpOrder.remove(s);
    }

    public HashMap<String, ArrayList<OrderPro>> getMap() {
        return mHangUpOrder;
    }

    public void clear() {
        mHangUpOrder.clear();
    }

}
