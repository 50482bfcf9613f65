/*
 * Shows a swipeable set of pages, one per map entry, each page being a vertical list of products
 * built from layout_pro_list. When the pager asks instantiateItem for a page index, that index is
 * used directly as the key into the map, so the pages line up with keys 0 to size minus 1. Each
 * page gets its own SimpleRecycleViewAdapter, whose setup fills one product row.
 */
package com.ke51.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ke51.market.R;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.Product;

import java.util.HashMap;
import java.util.List;

/**
 * 集市商品信息
 */
public class ProductAdapter extends PagerAdapter {
    private final LayoutInflater mInflater;
    /**
     * Maps a page index to that page's product list. The map is held by reference, so changes to
     * it show up the next time the pages are rebuilt.
     */
    private final HashMap<Integer,List<Product>>  mMapPro;

    public ProductAdapter(Context context,   HashMap<Integer,List<Product>>  map) {
        this.mInflater = LayoutInflater.from(context);
        this.mMapPro = map;
    }


    @Override
    public int getCount() {
        return mMapPro.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the page key, so an identity
        // comparison is enough.
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.layout_pro_list,null);
        RecyclerView rv = view.findViewById(R.id.rv_pro);

        SimpleRecycleViewAdapter<Product> proAdapter = new SimpleRecycleViewAdapter<Product>(container.getContext(),mMapPro.get(position),R.layout.item_product) {
            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Product product) {
                //奇偶行设置不同背景色
                holder.getRootView().setBackgroundColor(position%2==0? Color.WHITE: Color.parseColor("#F2F5F8"));

                holder.setText(R.id.item_tv_name,product.name);

                // Price and unit are both blanked when the price is empty or the placeholder "--",
                // so no "元/" unit appears without a price.
                boolean hideUnit;
                if(TextUtils.isEmpty(product.price)||product.price.equals("--")){
                    hideUnit=true;
                }else{
                    hideUnit=false;
                }
                holder.setText(R.id.item_tv_price,hideUnit? "":product.price);

                holder.setText(R.id.item_tv_unit,hideUnit? "":"元/"+product.unit);

                TextView viewQuality = holder.findView(R.id.item_tv_quality);
                viewQuality.setText(product.qualified);
                // The quality label is drawn in one color when it reads "合格" and in the other
                // color for any other value.
                viewQuality.setTextColor(Color.parseColor(product.qualified.equals("合格")?"#1F7800":"#EC5530"));
            }
        };

        rv.setAdapter(proAdapter);
        rv.setLayoutManager(new LinearLayoutManager(container.getContext()));

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
        // a changed map rebuilds all page lists.
        return POSITION_NONE;
    }


}
