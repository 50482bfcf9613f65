/*
 * Fills a list of finished orders with one item_order row per entry, showing the serial number
 * prefixed by "No.", the price followed by "元" and a short finish time. Rows are recycled through
 * a ViewHolder tag, and every row sets all three text fields so no recycled text remains.
 */
package com.ke51.market.adapter.gridadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ke51.market.R;
import com.ke51.market.bean.OrderList;
import com.ke51.market.util.DecimalUtil;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private static final String TAG = OrderListAdapter.class.getName();
    private Context context;
    private LayoutInflater inflater;
    private List<OrderList.Data> data;

    public OrderListAdapter(Context context, List<OrderList.Data> data) {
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
        OrderList.Data bean = data.get(position);
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_order, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null entry shows an empty row, not a recycled view's previous order.
        if (bean == null) {
            holder.tvSerialNo.setText("");
            holder.tvPrice.setText("");
            holder.tvTime.setText("");
            return convertView;
        }
        String serNo = "No." + bean.serial_no;
        String orderTime = bean.finish_time;
        String orderPrice = bean.price;
        // Only a 19-character stamp is shortened. Characters 11 to 15, which hold the hour and
        // minute in a "yyyy-MM-dd HH:mm:ss" layout, are kept and a leading zero is dropped, so a
        // time part of "08:05:00" shows as "8:05". A time of any other length is shown unchanged.
        if (orderTime.length() == 19) {
            orderTime = orderTime.substring(11, 16);
            orderTime =  orderTime.startsWith("0") ? orderTime.substring(1) : orderTime;
        }
        holder.tvSerialNo.setText(serNo);
        // The price is passed through DecimalUtil.trim before the unit is appended.
        holder.tvPrice.setText(DecimalUtil.trim(orderPrice) + "元");
        holder.tvTime.setText(orderTime);
        return convertView;
    }


    public static class ViewHolder {
        TextView tvSerialNo;
        TextView tvPrice;
        TextView tvTime;


        public ViewHolder(View item) {
            tvSerialNo = item.findViewById(R.id.item_tv_serial_no);
            tvPrice = item.findViewById(R.id.item_tv_price);
            tvTime = item.findViewById(R.id.item_tv_time);
        }
    }

}
