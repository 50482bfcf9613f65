/*
 * Generic base for the app's table accessors. Each subclass names its entity class through
 * getTableClass, and an instance initializer fetches the shared DatabaseHelper and an ORMLite
 * Dao<T, Integer> for that class. Every public method delegates to that Dao. Some check for a null
 * dao and return -1 or do nothing, some rethrow SQLException, and some print it and return null.
 * sync and replace are built from deleteAll and add, so a subclass that overrides deleteAll
 * changes them too.
 */
package com.ke51.market.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.ke51.market.App;
import com.ke51.market.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseDao<T> {

    protected DatabaseHelper helper;
    protected Dao<T, Integer> dao;

    {
        // This runs before any subclass constructor body, so getTableClass is called while
        // subclass fields are still unset and must return a constant. If no helper is available,
        // dao stays null.
        helper = DatabaseHelper.get(App.getAppContext());
        if (helper != null) {
            dao = helper.getDao(this.getTableClass());
        }
    }

    public int add(T data) throws SQLException {
        dao.create(data);
        // create fills the generated id into data, and extractId reads it back from there. The
        // other add overloads return a row count instead.
        return dao.extractId(data);
    }

    public int add(List<T> data) throws SQLException {
        if (dao != null) {
            return dao.create(data);
        }
        return -1;
    }

    public int add(Collection<T> data) throws SQLException {
        if (dao != null) {
            return dao.create(data);
        }
        return -1;
    }

    public T queryById(int id) {
        T data = null;
        try {
            data = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void deleteAll() throws SQLException {
        if (dao != null) {
            DeleteBuilder<T, Integer> db = dao.deleteBuilder();
            db.delete();
        }
    }

    public void deleteById(int id) {
        if (dao != null) {
            try {
                dao.deleteById(id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(T data) {
        if (dao != null) {
            try {
                dao.delete(data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(List<T> data) {
        if (dao != null) {
            try {
                dao.delete(data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(Collection<T> data) {
        if (dao != null) {
            try {
                dao.delete(data);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public int update(T data) throws SQLException {
        int result = -1;
        if (dao != null) {
            result = dao.update(data);
        }
        return result;
    }

    public ArrayList<T> queryAll() throws SQLException {
        // The cast needs queryForAll to hand back an ArrayList; any other List type fails here
        // with ClassCastException.
        ArrayList<T> list = (ArrayList<T>) dao.queryForAll();
        return list;
    }

    public void sync(List<T> data) throws SQLException {
        // Deleting first means rows absent from data disappear, so the table ends up holding
        // exactly the rows in data.
        deleteAll();
        add(data);
    }

    public void update(List<T> list) throws SQLException {
        for (T data : list) {
            dao.update(data);
        }
    }

    public void update(T... data) throws SQLException {
        for (T item : data) {
            dao.update(item);
        }
    }

    /**
     * Unlike update(List), this overload skips null entries. A List argument binds to
     * update(List), because that overload is more specific.
     */
    public void update(Collection<T> list) throws SQLException {
        for (T data : list) {
            if (data != null) {
                dao.update(data);
            }
        }
    }

    public void createOrUpdate(T... datas){
        try {
            // An exception aborts the loop, so items after the failing one are not written.
            for (T data : datas) {
                dao.createOrUpdate(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdate(List<T> list) throws SQLException {
        for (T data : list) {
            dao.createOrUpdate(data);
        }
    }

    public void createOrUpdate(Collection<T> list) throws SQLException {
        for (T data : list) {
            dao.createOrUpdate(data);
        }
    }

    public void replace(List<T> list) throws SQLException{
        deleteAll();
        add(list);
    }

    public Dao<T, Integer> getDao() {
        return dao;
    }

    abstract Class getTableClass();
}
