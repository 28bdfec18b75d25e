package com.meta.android.mpg.mix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.menu.MenuType;
import com.meta.android.mpg.mix.model.MenuItem;

import java.util.ArrayList;

/**
 * The entries of the game menu; the selected entry is drawn in its selected state.
 */
public class GameMenuAdapter extends CommonAdapter<MenuItem> {

    public GameMenuAdapter(Context context) {
        // Starts with an empty list; the entries arrive later through setData.
        super(context, ResourceUtils.getLayoutId("mpg_item_game_menu"), new ArrayList<MenuItem>());
    }

    @Override
    protected void convert(ViewHolder viewHolder, MenuItem item, int position) {
        TextView titleView = viewHolder.getView(ResourceUtils.getId("tv_menu_title"));
        // The user center entry is built locally and carries no title of its own.
        String title = item.title;
        // Comparing in this order means a null item.type is simply no match.
        if (TextUtils.isEmpty(title) && MenuType.USER_CENTER.getType().equals(item.type)) {
            title = ResourceUtils.getString("mpg_user_center");
        }
        titleView.setText(title);
        // Selected state lets selectors in the item layout mark the chosen entry.
        titleView.setSelected(item.selected);
    }
}
