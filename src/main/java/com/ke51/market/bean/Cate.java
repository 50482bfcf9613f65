/*
 * ORMLite table row for a category. myid is the generated key, and only id and name are stored;
 * count, checked and prolist are held in memory only.
 */
package com.ke51.market.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class Cate implements Serializable {
    @DatabaseField(generatedId = true)
    public int myid;
    @DatabaseField
    public String id;
    @DatabaseField
    public String name;

    public int count;
    public boolean checked;

    public List<Product> prolist = new ArrayList<>();
}
