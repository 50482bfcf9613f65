/*
 * Generic RecyclerView adapter that inflates one layout for every row and leaves filling each row
 * to the subclass's setup, which receives the holder, the position and the data item.
 * SimpleRecyclerHolder caches child views by id, so repeated binds skip findViewById, and it
 * offers chainable setters. A click listener is wired to a row only when its holder is created, so
 * setOnItemClickListener must be called before the list first lays out rows; holders made earlier
 * never report clicks.
 */
package com.ke51.market.adapter.recycleapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class SimpleRecycleViewAdapter<T> extends RecyclerView.Adapter<SimpleRecycleViewAdapter.SimpleRecyclerHolder> {

    /**
     * Shared with the constructor's caller and refilled in place by notifyDataSetChanged(List), so
     * it must be a mutable list.
     */
    public List<T> data;
    protected Context context;
    protected LayoutInflater inflater;
    private int layoutResId;
    private OnItemClickListener<T> onItemClickListener;


    public SimpleRecycleViewAdapter(Context context, List<T> data, int layoutResId) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(SimpleRecyclerHolder holder, int position) {
        setup(holder, position, data.get(position));
    }

    protected abstract void setup(SimpleRecyclerHolder holder, int position, T t);

    @Override
    public SimpleRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(layoutResId, parent);
        final SimpleRecyclerHolder holder = new SimpleRecyclerHolder(context, view);
        if (onItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. A holder without one (being removed or
                    // not laid out yet) ignores the click; beyond the current data, the item is
                    // passed as null.
                    int position = holder.getLayoutPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    T t = data.size() > position ? data.get(position) : null;
                    onItemClickListener.onItemClick(t, position);
                }
            });
        }
        return holder;
    }

    private View inflate(int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }


    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t, int position);
    }


    /**
     * Copies the new items into the existing data list rather than replacing it, so the caller's
     * original list is emptied and refilled before every row is rebound.
     */
    public void notifyDataSetChanged(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public static class SimpleRecyclerHolder extends RecyclerView.ViewHolder {
        /**
         * Child views already looked up, keyed by view id.
         */
        private SparseArray<View> views;
        private View mRootView;
        private Context context;


        public SimpleRecyclerHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.mRootView = itemView;
            this.views = new SparseArray<>();
        }

        /**
         * A null value clears the text rather than leaving the old text, which matters when a
         * recycled row is rebound.
         */
        public SimpleRecyclerHolder setText(int id, CharSequence value) {
            ((TextView) findView(id)).setText(value == null ? "" : value);
            return this;
        }

        /**
         * Unlike the CharSequence overload, a null Spanned leaves the view's current text in
         * place.
         */
        public SimpleRecyclerHolder setText(int id, Spanned value) {
            TextView view = findView(id);
            if (value == null) return this;
            view.setText(value);
            return this;
        }

        /**
         * Numbers are shown with Java's string conversion, so 3 shows "3" and 2.5f shows "2.5".
         */
        public SimpleRecyclerHolder setText(int id, int value) {
            return setText(id, value + "");
        }

        public SimpleRecyclerHolder setText(int id, float value) {
            return setText(id, value + "");
        }

        public SimpleRecyclerHolder setImageUrl(int id, String url) {
            ImageView imageView = findView(id);
            return this;
        }

        public SimpleRecyclerHolder setVisible(int id, boolean show) {
            findView(id).setVisibility(show ? View.VISIBLE : View.GONE);
            return this;
        }

        public SimpleRecyclerHolder linkify(int id) {
            Linkify.addLinks((TextView) findView(id), Linkify.ALL);
            return this;
        }

        /**
         * Looks the view up once and caches it. Because of the unchecked cast, asking for the
         * wrong view type fails with a ClassCastException where the result is used, not here.
         */
        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = mRootView.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }

        public View getRootView() {
            return mRootView;
        }
    }


}
