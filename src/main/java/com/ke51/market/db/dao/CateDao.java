/*
 * Category access that also keeps an id-to-name cache in cateNames. queryAll refreshes the cache
 * from full rows. queryNameById fills it lazily through a raw two-column query whenever it is
 * empty.
 */
package com.ke51.market.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.ke51.market.bean.Cate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CateDao extends BaseDao<Cate> {

    private static final String TAG = CateDao.class.getName();

    /**
     * Keys are category ids as strings; for example, id 7 is stored under "7".
     */
    private HashMap<String, String> cateNames = new HashMap<>();

    @Override
    public ArrayList<Cate> queryAll() throws SQLException {
        final ArrayList<Cate> cates = super.queryAll();
        cateNames.clear();
        for(Cate cate : cates){
            cateNames.put("" + cate.id, cate.name);
        }
        return cates;
    }

    private synchronized void queryIdAndName() {
        cateNames.clear();
        try {
            // 只查询id和name 2个字段
            GenericRawResults<String[]> rawResults =
                    dao.queryRaw("select id,name from cate", new RawRowMapper<String[]>() {

                        @Override
                        public String[] mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            // 假定第一列为id,第二列为name
                            if (resultColumns.length >= 2) {
                                cateNames.put(resultColumns[0], resultColumns[1]);
                            }
                            return new String[]{resultColumns[0], resultColumns[1]};
                        }
                    });

            // Rows are mapped as they are read, so this loop is what actually fills cateNames.
            for (String[] resultArray : rawResults.getResults()) {
                System.out.print(Arrays.toString(resultArray));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    Class getTableClass() {
        return Cate.class;
    }

    public String queryNameById(String categoryId) {
        // An empty table leaves the cache empty, so every call then reruns the raw query.
        if (cateNames == null || cateNames.size() == 0) {
            queryIdAndName();
        }
        if (cateNames.containsKey(categoryId)) {
            return cateNames.get(categoryId);
        }
        // Unknown ids give an empty string rather than null.
        return "";
    }
}
