/*
 * getView gets a ViewHolder for a recycled or newly inflated item view and passes it to convert
 * with the item and its position. The adapter keeps a reference to the list rather than a copy, so
 * changes made to it appear only after notifyDataSetChanged or setData.
 */
package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over one item layout; subclasses fill each item in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final int layoutId;
    private List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    protected abstract void convert(ViewHolder viewHolder, T item, int position);

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the list and redraws.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // getView calls this only for positions below getCount, so a null list is never indexed
        // from there.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with their items across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }
}
