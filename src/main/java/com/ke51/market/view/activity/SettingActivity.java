/*
 * Hosts the setting pages: a ListView of page titles on the left, and the chosen page's fragment
 * in fl_setting_content on the right. Selecting a row calls select, which swaps the fragment,
 * shows or hides the save button and redraws the list so the chosen row is highlighted. mCurIndex
 * is shared by all three: the save button saves the page at that index, and the adapter colours
 * that row.
 */
package com.ke51.market.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ke51.market.R;
import com.ke51.market.view.fragment.setting.AutoEraseSettingFragment;
import com.ke51.market.view.fragment.setting.BaseSettingFragment;
import com.ke51.market.view.fragment.setting.DeviceInfoSettingFragment;
import com.ke51.market.view.fragment.setting.ScalesSettingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置: the titles of the setting pages at the left, the chosen page at the right. The save
 * button shows only for a page whose showSaveBtn() is true and runs that page's save().
 */
public class SettingActivity extends BaseActivity {
    private ListView lvMenu;
    private TextView tvSave;

    /**
     * The order of this list is the order of the menu rows and of the indexes used by select.
     */
    private final List<BaseSettingFragment> mPages = new ArrayList<>();
    /**
     * -1 means no page yet, so the first select(0) is not skipped by the "already shown" check.
     */
    private int mCurIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        lvMenu = findViewById(R.id.lv_setting_menu);
        tvSave = findViewById(R.id.tv_setting_save);

        // Fresh fragment instances are made on every onCreate.
        mPages.add(new ScalesSettingFragment());
        mPages.add(new AutoEraseSettingFragment());
        mPages.add(new DeviceInfoSettingFragment());

        lvMenu.setAdapter(new MenuAdapter());
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        findViewById(R.id.ll_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before any page has been selected.
                if (mCurIndex >= 0) {
                    mPages.get(mCurIndex).save();
                }
            }
        });
        // Shows the first page, Scales, when the screen opens.
        select(0);
    }

    /**
     * Puts the page at index into the right-hand container, replacing the one shown.
     */
    private void select(int index) {
        // A tap on the page already shown does nothing, so its fragment is not replaced and its
        // edits are kept.
        if (index == mCurIndex) return;
        mCurIndex = index;
        BaseSettingFragment page = mPages.get(index);
        // replace removes the fragment that was shown, so only one page is attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_setting_content, page)
                .commit();
        // Set on every switch, so the button never stays visible on a page without a save.
        tvSave.setVisibility(page.showSaveBtn() ? View.VISIBLE : View.GONE);
        // notifyDataSetChanged redraws the rows so that getView recolours the old and new
        // selection from mCurIndex.
        lvMenu.setItemChecked(index, true);
        ((BaseAdapter) lvMenu.getAdapter()).notifyDataSetChanged();
    }

    /**
     * One row per page, titled from getTitle(). The row at mCurIndex gets the highlight colours.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public BaseSettingFragment getItem(int position) {
            return mPages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows are recoloured below, so no stale highlight survives the reuse.
            TextView tv = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_menu, parent, false));
            tv.setText(getItem(position).getTitle());
            // The chosen page's title is highlighted.
            boolean selected = position == mCurIndex;
            // Both the background and the text colour are set for every row, in either state,
            // because a reused view would otherwise keep its old colours.
            tv.setBackgroundColor(selected ? Color.parseColor("#FDF0E9") : Color.WHITE);
            tv.setTextColor(selected ? Color.parseColor("#EA6B2C") : Color.parseColor("#333333"));
            return tv;
        }
    }
}
