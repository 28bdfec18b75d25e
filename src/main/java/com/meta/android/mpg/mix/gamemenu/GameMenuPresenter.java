/*
 * Builds the game menu entries for GameMenuView. It puts a user center entry first, then the items
 * from the SDK config, and keeps only entries whose type appears in MenuType.getTypeList. The
 * first remaining entry is marked selected and passed to the view as index 0.
 */
package com.meta.android.mpg.mix.gamemenu;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.menu.MenuType;
import com.meta.android.mpg.mix.model.MenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameMenuPresenter extends BasePresenter<GameMenuView> implements GameMenuContract {
    public GameMenuPresenter(GameMenuView view) {
        super(view);
    }

    public void loadData() {
        buildMenuItems();
    }

    /**
     * Example: config items [X with a listed type, Y with an unlisted type] give [user center, X],
     * with user center selected. A null config list leaves just the user center entry, if its type
     * is listed.
     */
    private void buildMenuItems() {
        List<MenuItem> serviceFloatMenu =
                SdkManager.getInstance().getConfig().menuItems;

        List<MenuItem> servicesToShow = new ArrayList<MenuItem>();

        servicesToShow.add(createUserCenterItem());
        if (serviceFloatMenu != null) {
            servicesToShow.addAll(serviceFloatMenu);
        }

        filterByType(servicesToShow);

        for (int i = 0; i < servicesToShow.size(); i++) {
            servicesToShow.get(i).selected = i == 0;
        }

        if (view != null) {
            view.showItems(servicesToShow, 0);
        }
    }

    /**
     * Removes entries in place through the iterator, which avoids a
     * ConcurrentModificationException during the loop.
     */
    private void filterByType(List<MenuItem> servicesToShow) {
        List<String> services =
                MenuType.getTypeList();
        Iterator<MenuItem> iterator = servicesToShow.iterator();
        while (iterator.hasNext()) {
            MenuItem serviceFloatMenuItem = iterator.next();
            if (!services.contains(serviceFloatMenuItem.type)) {
                iterator.remove();
            }
        }
    }

    /**
     * The user center entry carries only its type; its other fields keep their defaults.
     */
    private MenuItem createUserCenterItem() {
        MenuItem menuItem = new MenuItem();
        menuItem.type = MenuType.USER_CENTER.getType();
        return menuItem;
    }
}
