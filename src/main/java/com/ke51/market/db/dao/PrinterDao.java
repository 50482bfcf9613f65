/*
 * Printer-table access built on BaseDao, with lookups by type and notetype, bulk resets and
 * deletions. Most readers copy results into a fresh ArrayList and fall back to an empty list on
 * SQLException. queryForegroundPrinter returns null instead, and getPrintersByNoteType and
 * getPrinters rethrow. deleteAll is overridden to remove the rows loaded through this class's own
 * queryAll, which also changes what the inherited sync and replace do. Deleting network printers
 * is announced with a PrintCompletedEvent on the default EventBus.
 */
package com.ke51.market.db.dao;

import com.blankj.utilcode.util.LogUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ke51.market.bean.Printer;
import com.ke51.market.event.PrintCompletedEvent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for printers. The type and notetype columns are matched against Printer's constants.
 */
public class PrinterDao extends BaseDao<Printer> {

    private static final String TAG = PrinterDao.class.getName();

    @Override
    Class getTableClass() {
        return Printer.class;
    }

    /**
     * 新增打印机
     */
    public int add(Printer printer, int number) throws SQLException {
        // number is ignored. The result is the row count from create, not the new id that
        // BaseDao.add returns.
        return this.dao.create(printer);
    }

    @Override
    public void deleteAll() {
        try {
            // queryAll swallows its own errors and yields an empty list, so a failed read deletes
            // nothing. Exceptions from the delete itself are printed, not thrown.
            dao.delete(queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据ID获取打印机
     */
    public Printer getPrinterById(int id) {
        Printer toReturn = null;

        try {
            toReturn = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * 根据打印机id查询订单序号,固定返回1
     */
    public synchronized int queryOrderNumById(String printerId) {
        return 1;
    }

    /**
     * 根据打印机id更新订单序号,空实现
     */
    public synchronized void setOrderNumByPrinterId(String printerId) {

    }

    /**
     * 根据ID删除打印机
     */
    public void deleteById(int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新打印机
     */
    public int update(Printer p, int num) throws SQLException {
        // num is ignored; the result is the updated row count.
        return dao.update(p);
    }

    /**
     * 查找所有的打印机
     */
    public ArrayList<Printer> queryAll() {
        List<Printer> toReturn = null;
        try {
            toReturn = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "======查询Print失败======>" + e.getMessage());
            return new ArrayList<>();
        }
        // Wrapping in a new ArrayList gives the declared return type, whatever List the Dao hands
        // back.
        return new ArrayList<>(toReturn);
    }

    /**
     * 查询前台打印机
     */
    public ArrayList<Printer> queryForegroundPrinter() {
        try {
            return getPrintersByNoteType(Printer.NOTETYPE_FOREGROUND);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.i(TAG, "======查询Print失败======>" + e.getMessage());
            // Callers must handle null here, unlike queryBackgroundPrinter, which gives an empty
            // list on failure.
            return null;
        }
    }

    /**
     * 查询后台打印机
     */
    public ArrayList<Printer> queryBackgroundPrinter() {
        return queryPrinterByNoteType(Printer.NOTETYPE_BACKGROUND);
    }

    /**
     * 按照标签打印查询打印机
     */
    public ArrayList<Printer> getPrintersByNoteType(String noteType) throws SQLException {
        List<Printer> toReturn = null;

        // Uses the same filter as queryPrinterByNoteType, but errors propagate to the caller.
        QueryBuilder<Printer, Integer> queryBuilder = dao.queryBuilder();
        Where<Printer, Integer> where = queryBuilder.where();
        where.eq("notetype", noteType);
        toReturn = where.query();
        return new ArrayList<>(toReturn);
    }

    /**
     * 按照类型查询打印机
     */
    public ArrayList<Printer> getPrintersByType(String type) {
        List<Printer> toReturn = null;
        try {
            QueryBuilder<Printer, Integer> queryBuilder = dao.queryBuilder();
            Where<Printer, Integer> where = queryBuilder.where();
            where.eq("type", type);
            toReturn = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return new ArrayList<>(toReturn);
    }

    /**
     * 查询所有的打印机
     */
    public ArrayList<Printer> getPrinters() throws SQLException {
        List<Printer> toReturn = null;
        QueryBuilder<Printer, Integer> queryBuilder = dao.queryBuilder();
        toReturn = queryBuilder.query();
        return new ArrayList<>(toReturn);
    }

    /**
     * 按照标签查找打印机
     */
    public ArrayList<Printer> queryPrinterByNoteType(String noteType) {
        List<Printer> toReturn = null;
        try {
            QueryBuilder<Printer, Integer> queryBuilder = dao.queryBuilder();
            Where<Printer, Integer> where = queryBuilder.where();
            where.eq("notetype", noteType);
            toReturn = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return new ArrayList<>(toReturn);
    }

    /**
     * 初始化列
     */
    public void initPrinter() {
        try {
            // all is quoted because ALL is an SQL keyword. Both statements touch every row, and if
            // the first fails the second is skipped.
            this.dao.executeRaw("update printer set \"all\" ='1'");
            this.dao.executeRaw("update printer set pro_ids = ''");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找内置打印机
     */
    public Printer getInnerPrinter() {
        Printer toReturn = null;
        try {
            QueryBuilder<Printer, Integer> queryBuilder = dao.queryBuilder();
            Where<Printer, Integer> where = queryBuilder.where();
            where.eq("type", Printer.PRINT_INNER);
            // Returns the first inner printer found, or null when none exists or the query fails.
            toReturn = where.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * 删除网络打印机
     */
    public void deleteNetPrinter() throws SQLException {
        DeleteBuilder<Printer, Integer> deleteBuilder = dao.deleteBuilder();
        Where<Printer, Integer> where = deleteBuilder.where();
        where.eq("type", Printer.PRINT_NETWORK);
        deleteBuilder.delete();

        // The event is posted only after the delete succeeds; a thrown SQLException skips it.
        EventBus.getDefault().post(new PrintCompletedEvent());
    }

    public void delInnerPrinter() {
        // Removes every inner-type printer; failures are printed and ignored.
        DeleteBuilder<Printer, Integer> deleteBuilder = dao.deleteBuilder();

        try {
        Where<Printer, Integer> where = deleteBuilder.where();
        where.eq("type", Printer.PRINT_INNER);

            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否包含内置打印机
     */
    public boolean containsInnerPrinter() {
        try {
            // Any exception reads as false, so a failed query looks the same as having no inner
            // printer.
            return dao.queryBuilder().where().eq("type", Printer.PRINT_INNER).queryForFirst() != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
