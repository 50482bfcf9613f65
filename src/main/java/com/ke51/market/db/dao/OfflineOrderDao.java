/*
 * Plain BaseDao over OfflineOrder rows with no extra queries.
 */
package com.ke51.market.db.dao;

import com.ke51.market.bean.OfflineOrder;

public class OfflineOrderDao extends BaseDao<OfflineOrder> {
    @Override
    Class getTableClass() {
        return OfflineOrder.class;
    }
}
