/*
 * Feeds a ViewPager with banner pages, one per string in the list. Each page is an inflated
 * item_banner layout whose iv_ad image Glide loads from the string appended to a fixed uploads URL
 * and passed through HttpManager.local. The page view itself is the key object, so
 * isViewFromObject compares identity and destroyItem removes that view directly.
 */
package com.ke51.market.adapter.viewpageradapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ke51.market.R;
import com.ke51.market.net.http.HttpManager;

import java.util.List;

public class AdBannerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<String> mListBanner;
    private LayoutInflater mInflater;

    public AdBannerAdapter(Context context, List<String> listBanner) {
        mContext = context;
        mListBanner = listBanner;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListBanner.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with a null parent means the root layout params from item_banner are not
        // applied; the addView call below attaches the page.
        View view = mInflater.inflate(R.layout.item_banner, null);
        String url = mListBanner.get(position);

        ImageView iv = view.findViewById(R.id.iv_ad);
        Glide.with(mContext)
                .load(HttpManager.local("http://images.shop.example/uploads/" + url))
                .asBitmap()
                .fitCenter()
                .placeholder(R.mipmap.img_empty)
                .into(iv);

        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a change to the list
        // contents shows up.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
