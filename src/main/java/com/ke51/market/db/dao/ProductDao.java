/*
 * Product-table access adding lookups by string id and by bar code, each returning the first
 * matching row or null.
 */
package com.ke51.market.db.dao;

import com.ke51.market.bean.Product;

import java.sql.SQLException;

public class ProductDao extends BaseDao<Product> {

    private static final String TAG = ProductDao.class.getName();
    @Override
    Class getTableClass() {
        return Product.class;
    }

    /**
     * Overloads BaseDao.queryById(int). The id is compared as a string in the id column, and
     * errors are printed and give null.
     */
    public Product queryById(String id) {
        Product product = null;

        try {
            product = dao.queryBuilder()
                    .where()
                    .eq("id", id)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return product;
    }

    public Product queryByBarcode(String barcode) {
        Product product = null;

        try {
            // Several products may share a bar code; only the first row found is returned.
            product = dao.queryBuilder()
                    .where()
                    .eq("bar_code", barcode)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return product;
    }
}
