package com.ke51.market.util;

import com.ke51.market.bean.OrderPro;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The cart's one order: lists of items joined to it (a restored parked order, or merged). */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {

    @After
    public void clearCart() {
        OrderManager.get().clear();
    }

    /** The cart holds the product twice (a list added to the top); merging another of it adds it once. */
    @Test
    public void mergingIntoACartThatHoldsTheProductTwice() {
        OrderManager cart = OrderManager.get();
        cart.addPro(new ArrayList<>(Arrays.asList(egg(1), egg(2))));
        cart.addPro(new ArrayList<>(Arrays.asList(egg(3))), false);
        assertEquals(1, cart.getPros().size());
        assertEquals(6f, cart.getPros().get(0).num, 0f);
    }

    private static OrderPro egg(float num) {
        OrderPro pro = new OrderPro();
        pro.proid = "207";
        pro.name = "鸡蛋(盒装)";
        pro.price = 15.9f;
        pro.num = num;
        return pro;
    }
}
