/*
 * Process-wide holder of the one order being built, which adds, merges and removes its item lines.
 * Two items count as the same line when equals() holds; their quantities are then combined with
 * addNum instead of adding a new line. Discount totals are recomputed on the Order after list
 * changes. The single-argument addPro overloads pass add2top = true, which skips merging.
 */
package com.ke51.market.util;

import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderManager {
    private static final OrderManager ourInstance = new OrderManager();

    private Order mOrder;

    public static OrderManager get() {
        return ourInstance;
    }

    private OrderManager() {
        mOrder = new Order();
    }

    public ArrayList<OrderPro> getPros() {
        return mOrder.prolist;
    }

    /**
     * With add2top, the item is inserted at index 0 with no duplicate check. Otherwise its
     * quantity is added to the first equal line, and only an unmatched item is inserted at the
     * top, followed by a duplicate sweep.
     */
    public void addPro(OrderPro pro, boolean add2top) {
        if (add2top) {
            mOrder.prolist.add(0, pro);
        } else {
            boolean isAdded = false;
            for (OrderPro p : mOrder.prolist) {
                if (p.equals(pro)) {
                    p.addNum(pro.num);
                    isAdded = true;
                    break;
                }
            }
            if (!isAdded) {
                mOrder.prolist.add(0, pro);
                reSortPros();
            }
        }
    }

    /**
     * With add2top, the items are appended to the end as they are and discounts are recounted.
     * Otherwise, each item equal to an existing line adds its quantity to that line and is removed
     * from the caller's list through its iterator. pros must therefore be modifiable, and this
     * call changes it. The remaining items are then appended.
     */
    public void addPro(List<OrderPro> pros, boolean add2top) {
        if (add2top) {
            mOrder.prolist.addAll(pros);
            mOrder.recountDiscountPrice();
        } else {
            Iterator<OrderPro> iterator = pros.iterator();
            while (iterator.hasNext()) {
                OrderPro addOrderPro = iterator.next();
                for (OrderPro orderPro : mOrder.prolist) {
                    if (orderPro.equals(addOrderPro)) {
                        orderPro.addNum(addOrderPro.num);
                        iterator.remove();
                        break;
                    }
                }
            }
            if (!pros.isEmpty()) {
                if (mOrder.isLogined()) {
                    for (OrderPro pro : pros) {
                    }
                }
                mOrder.prolist.addAll(pros);
            }
            mOrder.recountDiscountPrice();
            reSortPros();
        }
    }

    /**
     * Compares every pair i < j. For each equal pair, the later line's quantity is added to the
     * earlier one and the later line is collected. All collected lines go to removeAll only at the
     * end, so indexes stay stable during the scan.
     */
    private synchronized void reSortPros() {
        ArrayList<OrderPro> orderPros = new ArrayList<>();
        for (int i = 0; i < mOrder.prolist.size() - 1; i++) {
            for (int j = i + 1; j < mOrder.prolist.size(); j++) {
                OrderPro orderPro1 = mOrder.prolist.get(i);
                OrderPro orderPro2 = mOrder.prolist.get(j);
                if (orderPro1.equals(orderPro2)) {
                    orderPro1.addNum(orderPro2.num);
                    orderPros.add(orderPro2);
                }
            }
        }
        if(orderPros.size()>0)
            mOrder.prolist.removeAll(orderPros);
    }

    public void addPro(OrderPro pro) {
        addPro(pro, true);
    }

    public void addPro(List<OrderPro> pros) {
        addPro(pros, true);
    }

    /**
     * Removes the first line that is equal to op and also has the same quantity. A line with a
     * different num is left in place.
     */
    public void delPro(OrderPro op) {
        for (OrderPro pro : mOrder.prolist) {
            if (pro.equals(op) && op.num == pro.num) {
                // The break right after the removal keeps the for-each from advancing over the
                // changed list.
                mOrder.prolist.remove(pro);
                if (mOrder.prolist.size() == 0) {
                    // Removing the last line clears the whole order. Otherwise, discounts are
                    // recounted only when the removed line was discounted.
                    clear();
                } else if (pro.discounted()) {
                    mOrder.recountDiscountPrice();
                }
                break;
            }
        }
    }

    public void clear() {
        mOrder.clear();
    }

    public boolean isEmpty() {
        return getPros().isEmpty();
    }

    public float getDiscountsPrice() {
        return mOrder.getDiscountsPrice();
    }

    public float getUnpaidPrice() {
        return mOrder.getUnpaidPrice();
    }

    public Order getOrder() {
        return mOrder;
    }

    public boolean contains(OrderPro orderPro) {
        return mOrder.prolist.contains(orderPro);
    }

}
