/*
 * Queries and bulk edits over Order rows, mostly keyed on the status and no columns. Status
 * comparisons use the completed marker string, so an order counts as finished only when its status
 * equals that string exactly.
 */
package com.ke51.market.db.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ke51.market.bean.Order;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrderDao extends BaseDao<Order> {

    /**
     * 根据id查询订单
     */
    public Order queryOrderForId(int id) {
        Order order = null;
        try {
            order = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 今日订单查询,只查询已完成的
     */
    public List<Order> queryOrderForComplete(String today) throws SQLException {
        // Both conditions must hold: status equals the completed marker, and create_time starts
        // with today, since the appended % turns LIKE into a prefix match.
        QueryBuilder<Order, Integer> qb = dao.queryBuilder();
        Where<Order,Integer> where = qb.where();
        where.eq("status", "已完成");
        where.and();
        where.like("create_time",today+"%");
        return qb.query();
    }

    /**
     * 离线订单同步服务器查询
     */
    public List<Order> queryOrderForAsync() {
        // Stays an empty list if the query fails, so callers never get null. Only completed rows
        // not yet synced are returned.
        List<Order> orders = new ArrayList<Order>();

        try {
            QueryBuilder<Order, Integer> qb = dao.queryBuilder();
            Where<Order, Integer> where = qb.where();
            where.eq("status", "已完成").and().eq("isSynced", false);
            orders = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return orders;
    }

    @Override
    Class getTableClass() {
        return Order.class;
    }

    /**
     * 清除未完成订单
     */
    public void delUnFinished() {
        try {
            DeleteBuilder<Order, Integer> db = dao.deleteBuilder();
            // SQL <> never matches NULL, so rows whose status is null are kept.
            db.where().ne("status", "已完成");
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据订单号查询
     */
    public Order queryOrderForNo(String no) {
        Order order = null;

        try {
            // Several rows may share a number; only the first is returned, or null if none matches
            // or the query fails.
            order = dao.queryBuilder()
                    .where()
                    .eq("no", no)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return order;
    }

    /**
     * 本地订单查询
     */
    public List<Order> queryOrdersForNo(String text) {
        List<Order> orders;
        try {
            // This is an exact match on no, not a partial search.
            orders = dao.queryBuilder().where().eq("no", text).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        return orders;
    }

    /**
     * 关闭呼叫
     */
    public void setCallUp(String no) {
        try {
            UpdateBuilder<Order, Integer> ub = dao.updateBuilder();
            // Clears the wait flag on every order with this number, not just one.
            ub.updateColumnValue("isWaitCall", false);
            ub.where().eq("no", no);
            ub.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByNo(String no) {
        try {
            DeleteBuilder<Order, Integer> db = dao.deleteBuilder();
            // Removes all rows that share this number.
            db.where().eq("no", no);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
