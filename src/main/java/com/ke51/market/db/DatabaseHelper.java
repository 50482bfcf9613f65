/*
 * Opens one SQLite database per shop through OrmLite, named from the shop id at first use, creates
 * the category, product, printer and offline order tables, and seeds printer rows on certain
 * devices. A single lazily built instance caches DAOs by class name; setEmpty drops both, so the
 * next get opens the database of whichever shop is then current.
 */
package com.ke51.market.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ke51.market.App;
import com.ke51.market.bean.Cate;
import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.bean.Printer;
import com.ke51.market.bean.Product;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.util.ShopInfoUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Database Helper to get database classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getName();
    private static final String DB_NAME = "_Market_ORM.db";
    private static final int DB_VERSION = 1;
    /**
     * Null until the first get, and again after setEmpty.
     */
    private static DatabaseHelper helper;
    /**
     * DAO cache keyed by full class name.
     */
    private Map<String, Dao> daos = new HashMap<>();

    private DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
    }

    /**
     * 清除Helper
     */
    public static void setEmpty() {
        // get keeps returning an existing helper and picks the file name only when it creates one,
        // so this reset is what lets a new shop id take effect.
        if (helper != null) {
            helper.daos.clear();
        }
        helper = null;
        DaoManager.get().setEmpty();
    }

    /**
     * Setup for database classes.
     */
    public static DatabaseHelper get(Context context) {
        // The inner check stops two threads that both saw null from each building a helper.
        if (helper == null) {
            synchronized (DatabaseHelper.class) {
                if (helper == null) {
                    // For example, shop id 1001 gives the file 1001_Market_ORM.db.
                    String shopId = ShopInfoUtils.get().getShopId();
                    String dbName = shopId + DB_NAME;
                    helper = new DatabaseHelper(context, dbName);
                }
            }
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Existing tables are left as they are.
            TableUtils.createTableIfNotExists(connectionSource, Cate.class);
            TableUtils.createTableIfNotExists(connectionSource, Product.class);
            TableUtils.createTableIfNotExists(connectionSource, Printer.class);
            TableUtils.createTableIfNotExists(connectionSource, OfflineOrder.class);

            if (App.hasInnerPrinter()) {
                // This check keeps the built-in printer from being added twice.
                if (!DaoManager.get().getPrinterDao().containsInnerPrinter()) {
                    DaoManager.get().getPrinterDao().add(Printer.getInnerPrinter());
                }

            } else if (App.isGelishiDevice()) {
                // Deleting first leaves exactly one USB printer row on these devices.
                DaoManager.get().getPrinterDao().deleteAll();//清空打印机记录
                Printer printer = Printer.getDefaultPrint(Printer.PRINT_USB);
                printer.deviceName = "13624";
                DaoManager.get().getPrinterDao().add(printer);

            } else if (App.isUanDevices() || App.isTPS655Device()) {
                DaoManager.get().getPrinterDao().deleteAll();//清空打印机记录
                Printer printer = Printer.getDefaultPrint(Printer.PRINT_USB);
                printer.deviceName = "30016";
                DaoManager.get().getPrinterDao().add(printer);
            }

        } catch (SQLException e) {
            // Errors are only printed, so the database still opens with whatever tables and rows
            // were made.
            e.printStackTrace();
        }

    }

    /**
     * No upgrade steps exist, so raising DB_VERSION alone changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized Dao getDao(Class c) {
        String className = c.getName();
        Dao dao = null;
        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            try {
                dao = super.getDao(c);
                daos.put(className, dao);
            } catch (SQLException e) {
                // On failure null is returned and nothing is cached, so a later call tries again.
                e.printStackTrace();
            }
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao d = daos.get(key);
        }
    }
}
