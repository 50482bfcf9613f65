/*
 * Feeds a ViewPager the same way as the string banner adapter, but each page comes from a Banner
 * object whose ad_img field supplies the image path. A null banner, an empty ad_img or an
 * exception while starting the load still yields an attached page with no image loaded, so page
 * count and positions stay aligned with the list. Unlike the other adapter, no fitCenter is
 * requested, so scaling is left to Glide's defaults.
 */
package com.ke51.market.adapter.viewpageradapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ke51.market.R;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.bean.result.BannerResult_V2;

import java.util.List;

public class AdBannerV2Adapter extends PagerAdapter {
    private Context mContext;
    private List<BannerResult_V2.Banner> mListBanner;
    private LayoutInflater mInflater;

    public AdBannerV2Adapter(Context context, List<BannerResult_V2.Banner> listBanner) {
        this.mContext = context;
        this.mListBanner = listBanner;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListBanner.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = mInflater.inflate(R.layout.item_banner, null);

        final BannerResult_V2.Banner banner = mListBanner.get(position);
        if (banner != null) {
            // Exceptions are printed and swallowed so that one bad entry does not stop its page
            // from being added below.
            try {
                if (!TextUtils.isEmpty(banner.ad_img)) {
                    ImageView iv = view.findViewById(R.id.iv_ad);

                    Glide.with(mContext)
                            .load(HttpManager.local("http://images.shop.example/uploads/" + banner.ad_img))
                            .asBitmap()
                            .placeholder(R.mipmap.img_empty)
                            .into(iv);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        container.addView(view);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public int getItemPosition(Object object) {
        // As in the other adapter, POSITION_NONE forces every page to be recreated on
        // notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
