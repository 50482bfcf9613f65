/*
 * Process-wide registry that creates each entity DAO on first request and hands out the same
 * instance afterwards, until setEmpty drops them all.
 */
package com.ke51.market.db.dao;

import com.ke51.market.bean.Cate;
import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.bean.Printer;
import com.ke51.market.bean.Product;

import java.util.HashMap;

public class DaoManager {

    private static DaoManager instance;

    /**
     * Holds every DAO built by the getters, keyed by its entity class; setEmpty clears it along
     * with the fields.
     */
    private HashMap<Class, BaseDao> daoMap = new HashMap<>();

    private DaoManager() {}

    public static DaoManager get() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    private CateDao mCateDao;
    private ProductDao mProductDao;
    private PrinterDao mPrinterDao;
    private OfflineOrderDao mOfflineOrderDao;

    public CateDao getCateDao() {
        // Each getter follows the same pattern: build the DAO once, register it in daoMap, then
        // return the cached field.
        if (mCateDao == null) {
            mCateDao = new CateDao();
            daoMap.put(Cate.class, mCateDao);
        }
        return mCateDao;
    }

    public ProductDao getProductDao() {
        if (mProductDao == null) {
            mProductDao = new ProductDao();
            daoMap.put(Product.class, mProductDao);
        }
        return mProductDao;
    }

    public PrinterDao getPrinterDao() {
        if (mPrinterDao == null) {
            mPrinterDao = new PrinterDao();
            daoMap.put(Printer.class, mPrinterDao);
        }
        return mPrinterDao;
    }

    public OfflineOrderDao getOffLineOrderDao() {
        if (mOfflineOrderDao == null) {
            mOfflineOrderDao = new OfflineOrderDao();
            daoMap.put(OfflineOrder.class, mOfflineOrderDao);
        }
        return mOfflineOrderDao;
    }

    /**
     * 清空已创建的Dao，下次获取时重新创建
     */
    public void setEmpty(){
        // A DAO built after this runs BaseDao's initializer again, so it fetches the helper and
        // Dao anew.
        mCateDao = null;
        mProductDao = null;
        mPrinterDao = null;
        mOfflineOrderDao = null;
        daoMap.clear();
    }
}
