/*
 * Gives every item the same four offsets, looked up by side name in a map of pixel sizes, whatever
 * the item's position.
 */
package com.ke51.market.adapter.recycleapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * 描述：RecyclerView 每一项四周的间距（px）
 * The map's keys are top_decoration, bottom_decoration, left_decoration and right_decoration; a
 * side that is not given gets no space.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TOP_DECORATION = "top_decoration";
    private static final String BOTTOM_DECORATION = "bottom_decoration";
    private static final String LEFT_DECORATION = "left_decoration";
    private static final String RIGHT_DECORATION = "right_decoration";

    private final HashMap<String, Integer> mSpaceValueMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaceValueMap) {
        // A null map becomes an empty one, so every side gets 0; a given map is kept by reference,
        // so later changes to it show at the next layout.
        this.mSpaceValueMap = spaceValueMap == null ? new HashMap<String, Integer>() : spaceValueMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The item's position is not checked, so the first and last items get the same spacing as
        // the others.
        outRect.top = space(TOP_DECORATION);
        outRect.bottom = space(BOTTOM_DECORATION);
        outRect.left = space(LEFT_DECORATION);
        outRect.right = space(RIGHT_DECORATION);
    }

    private int space(String key) {
        // A key mapped to null also gives 0.
        Integer value = mSpaceValueMap.get(key);
        return value == null ? 0 : value;
    }
}
