/*
 * Binds each menu item to the grid cell layout, setting its title and drawing its icon above the
 * text. The adapter starts with an empty list, which the fragment later fills through setData.
 */
package com.meta.android.mpg.mix.usercenter;

import android.content.Context;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.adapter.CommonAdapter;
import com.meta.android.mpg.mix.adapter.ViewHolder;

import java.util.ArrayList;

public class MenuAdapter extends CommonAdapter<UserCenterPresenter.MenuItem> {

    public MenuAdapter(Context context) {
        super(context, ResourceUtils.getLayoutId("mpg_account_user_center_item"), new ArrayList<UserCenterPresenter.MenuItem>());
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserCenterPresenter.MenuItem item, int position) {
        TextView textView = viewHolder.getView(ResourceUtils.getId("tv_title"));
        textView.setText(item.title);
        // The icon goes in the top slot, so it sits above the title; the zeros leave the left,
        // right and bottom slots empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
    }

}
