/*
 * Process-wide observer list that passes order item events (select, edit, join and clear) to every
 * registered watcher. Watchers are called in registration order, on the caller's thread.
 */
package com.ke51.market.util;

import com.ke51.market.bean.OrderPro;

import java.util.ArrayList;

public class MarketOrderEventHub {

    private static final MarketOrderEventHub ourInstance = new MarketOrderEventHub();

    public interface MarketOrderOpWatcher {
        void onSelect(OrderPro pro);

        void onEdit(OrderPro pro);

        void onJoin(OrderPro pro);

        void onClear();
    }

    private ArrayList<MarketOrderOpWatcher> mListWatcher;

    public static MarketOrderEventHub get() {
        return ourInstance;
    }

    private MarketOrderEventHub() {
        mListWatcher = new ArrayList<>();
    }

    /**
     * Null entries are skipped. Registering the same watcher twice makes it receive each event
     * twice.
     */
    public void register(MarketOrderOpWatcher... watchers) {
        for (MarketOrderOpWatcher watch : watchers) {
            if (watch != null)
                mListWatcher.add(watch);
        }
    }

    /**
     * Removes only the first matching registration.
     */
    public void unRegister(MarketOrderOpWatcher watch) {
        mListWatcher.remove(watch);
    }

    public void unRegisterAll() {
        mListWatcher.clear();
    }

    /**
     * Watchers must not register or unregister from inside a callback, because changing the list
     * during this for-each makes ArrayList's iterator throw ConcurrentModificationException.
     */
    public void notifyForEdit(OrderPro pro) {
        for (MarketOrderOpWatcher watch : mListWatcher) {
            watch.onEdit(pro);
        }
    }

    public void notifyForJoin(OrderPro pro) {
        for (MarketOrderOpWatcher watch : mListWatcher) {
            watch.onJoin(pro);
        }
    }

    public void notifyForClear() {
        for (MarketOrderOpWatcher watch : mListWatcher) {
            watch.onClear();
        }
    }

    public void notifyForSelect(OrderPro pro) {

        for (MarketOrderOpWatcher watch : mListWatcher) {
            if (watch != null)
                watch.onSelect(pro);
        }
    }

}
