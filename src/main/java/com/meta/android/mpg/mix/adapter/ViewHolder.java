package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one list item view and caches the child views looked up in it.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        // get uses this tag to find the holder again for a recycled view, so item views must come
        // from get.
        convertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates layoutId into a new one.
     */
    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(view);
        }
        // Assumes convertView came from this adapter; a view with another tag throws
        // ClassCastException.
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            // Views that are found are cached, so each one is searched once per item view.
            views.put(id, view);
        }
        return (V) view;
    }
}
