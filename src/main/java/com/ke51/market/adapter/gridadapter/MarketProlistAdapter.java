/*
 * Binds market products to item_pro_market cells, each showing a picture, the name and an optional
 * selected-count badge. getView reuses a recycled cell through its ViewHolder tag and resets each
 * visual state it touches, since the cell may have shown another product. Two pieces of state set
 * from outside change the look: the selected product id highlights one name, and an optional
 * id-to-quantity counter map decides the badge. The setters only store values, so a caller must
 * call notifyDataSetChanged afterwards to redraw.
 */
package com.ke51.market.adapter.gridadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ke51.market.R;
import com.ke51.market.bean.Product;
import com.ke51.market.util.ArithUtil;
import com.ke51.market.util.DecimalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketProlistAdapter extends BaseAdapter {
    private static final String TAG = MarketProlistAdapter.class.getName();
    private boolean mShowImg = true;
    private Context context;
    private LayoutInflater inflater;
    private List<Product> data = new ArrayList<>();
    private HashMap<String, Float> mCounter;
    /**
     * An empty value means no product is highlighted.
     */
    private String mSelProId = "";

    public MarketProlistAdapter(Context context, List<Product> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product bean = data.get(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_pro_market, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null entry returns the cell untouched, so it keeps whatever it last showed.
        if (bean == null) {
            return convertView;
        }

        String proName = bean.name;
        String price = DecimalUtil.trim2Str(DecimalUtil.trim(bean.price));
        String unit = bean.unit;
        String num = DecimalUtil.trim2Str(bean.num);
        // An empty picture path, or one ending in any of these three file names, gets the local
        // gray default picture instead of a network load.
        if (TextUtils.isEmpty(bean.pic_url) || bean.pic_url.endsWith("570f4605458e2.jpg") || bean.pic_url.endsWith("5a5d2032b.png") || bean.pic_url.endsWith("5c6e508c51113.jpg")) {
            // A load that this recycled cell started for an earlier product is dropped first.
            Glide.clear(holder.ivPro);
            holder.ivPro.setImageResource(R.mipmap.img_def_pro_market_gray);
        } else {
            // Remote pictures are loaded by their path under the uploads base, fitted inside the
            // image view, with the gray default shown until the bitmap arrives.
            Glide.with(context)
                    .load("http://assets.example/uploads/" + bean.pic_url)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.mipmap.img_def_pro_market_gray)
                    .into(holder.ivPro);
        }


        holder.tvName.setText(proName);
        // Only the product whose id equals mSelProId gets the highlighted background and white
        // text. Every other product is reset to a transparent background and dark text, so a
        // recycled cell loses an earlier highlight.
        if (!TextUtils.isEmpty(mSelProId) && mSelProId.equals(bean.id)) {
            holder.rlName.setBackgroundColor(0xFFEAA844);
            holder.tvName.setTextColor(0xFFFFFFFF);
        } else {
            holder.rlName.setBackgroundColor(0x00000000);
            holder.tvName.setTextColor(0xFF444444);
        }
        // The badge first follows the product's own num. A value of 0 or less hides it, exactly 1
        // shows just "已选", and another value such as 2.5 shows "已选(" plus the value formatted
        // through ArithUtil.subZeroAndDot and ")".
        float selectedNum = DecimalUtil.parse(num);
        if (selectedNum > 0) {
            holder.llCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(selectedNum == 1 ? "已选" : "已选(" + ArithUtil.subZeroAndDot("" + selectedNum) + ")");
        } else {
            holder.llCount.setVisibility(View.GONE);
        }
        // When a counter map is set, it overrides the num-based badge: ids present in the map show
        // their mapped quantity in parentheses, even when it is 1, and absent ids hide the badge.
        if (null != mCounter) {
            if (mCounter.containsKey(bean.id)) {
                holder.llCount.setVisibility(View.VISIBLE);
                holder.tvCount.setText("已选(" + ArithUtil.subZeroAndDot(DecimalUtil.trim2Str(mCounter.get(bean.id).floatValue())) + ")");
            } else {
                holder.llCount.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The map is stored by reference, so entries the caller changes appear on the next redraw.
     */
    public void setCounter(HashMap<String, Float> counter) {
        mCounter = counter;
    }

    public void setSelProId(String selProId) {
        mSelProId = selProId;
    }

    public static class ViewHolder {
        ImageView ivPro;
        TextView tvName;
        LinearLayout llCount;
        TextView tvCount;
        RelativeLayout rlName;


        public ViewHolder(View item) {
            rlName = item.findViewById(R.id.item_rl_pro_name);
            tvName = item.findViewById(R.id.item_tv_pro_name);
            llCount = item.findViewById(R.id.item_ll_count);
            tvCount = item.findViewById(R.id.item_tv_pro_count);
            ivPro = item.findViewById(R.id.item_iv_pro_pic);
        }
    }

}
