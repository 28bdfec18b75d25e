/*
 * View side of the game menu: the presenter passes the entries and the index of the one to show
 * first.
 */
package com.meta.android.mpg.mix.gamemenu;

import com.meta.android.mpg.foundation.mvp.IView;
import com.meta.android.mpg.mix.model.MenuItem;

import java.util.List;

public interface GameMenuView extends IView {

    void showItems(List<MenuItem> data, int defaultSelectIndex);
}
