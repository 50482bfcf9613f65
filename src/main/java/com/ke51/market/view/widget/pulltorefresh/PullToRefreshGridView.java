package com.ke51.market.view.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that can be pulled down from its top to refresh. The layout's GridView attributes
 * (numColumns, spacings, padding, selector ...) go to the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new GridView(context, attrs);
        // The layout's id stays on this wrapper.
        gv.setId(android.R.id.list);
        return gv;
    }

    /**
     * Ready when the grid is empty, or its first item is shown with its top not scrolled away.
     */
    @Override
    protected boolean isReadyForPullStart() {
        GridView gv = mRefreshableView;
        ListAdapter adapter = gv.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        if (gv.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = gv.getChildAt(0);
        return first == null || first.getTop() >= gv.getListPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }
}
