/*
 * Shows the in-game menu as a dialog: a list of menu entries, plus a child container for the page
 * of the selected entry. On first load the presenter builds the entries and calls showItems, which
 * fills the adapter and shows the default entry's page. A tap then marks only that row as selected
 * and replaces the child fragment. The dialog's size follows the screen orientation read once in
 * onCreate. Between onCreate and onDestroy it listens on the EventBus for codes 1002 and 1005 and
 * closes on either one. Each dismissal tells FloatBallManager to drop its menu.
 */
package com.meta.android.mpg.mix.gamemenu;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.adapter.GameMenuAdapter;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.event.EventBus;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.floatball.FloatBallManager;
import com.meta.android.mpg.mix.menu.MenuType;
import com.meta.android.mpg.mix.model.MenuItem;
import com.meta.android.mpg.mix.page.PageFragmentFactory;
import com.meta.android.mpg.mix.usercenter.UserCenterFragment;
import com.meta.android.mpg.mix.util.DensityUtils;

import java.util.List;

public class GameMenuDialog extends BaseMvpDialogFragment<GameMenuPresenter> implements GameMenuView, EventListener {

    public static final String TAG = GameMenuDialog.class.getSimpleName();
    private int screenWidth;
    private int screenHeight;
    private ListView listView;
    private GameMenuAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size is read once, so width and height follow the orientation at creation, not
        // later rotations.
        screenWidth = DensityUtils.getScreenWidth(getActivity());
        screenHeight = DensityUtils.getScreenHeight(getActivity());
        // These registrations are undone in onDestroy, so the bus stops calling a destroyed
        // dialog.
        EventBus.getInstance().register(1005, this);
        EventBus.getInstance()
                .register(1002, this);

        Analytics.trackGameMenuShow();
    }

    /**
     * A USER_CENTER entry opens the user center page; any other type opens a page built from the
     * entry's url and title.
     */
    private Fragment createFragment(MenuItem menuItem) {
        Fragment fragment;
        if (menuItem.type == MenuType.USER_CENTER.getType()) {
            fragment = UserCenterFragment.newInstance();
        } else {
            fragment = PageFragmentFactory.create(menuItem.url, menuItem.title);
        }
        return fragment;
    }

    public static void show(FragmentManager manager) {
        GameMenuDialog instance = new GameMenuDialog();
        instance.show(manager, TAG);
    }

    /**
     * Tapping the row that is already selected does nothing, so its page is not rebuilt. Example:
     * with rows [A selected, B], tapping B at index 1 sets A false and B true, redraws the list
     * and shows B's page.
     */
    private void selectItem(MenuItem menuItem, int index) {
        if (menuItem != null) {
            if (menuItem.selected) {
                return;
            }
            List<MenuItem> data = adapter.getData();
            for (int i = 0; i < data.size(); i++) {
                MenuItem item = data.get(i);
                item.selected = i == index;
            }
            adapter.notifyDataSetChanged();
            showFragment(menuItem);
        }
    }

    @Override
    protected void bindViews() {
        listView = getView().findViewById(ResourceUtils.getId("list_view"));
        // A transparent selector hides the list's default press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout flContainer = getView()
                .findViewById(ResourceUtils.getId("fl_container"));
        adapter = new GameMenuAdapter(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem menuItem = adapter.getItem(position);
                selectItem(menuItem, position);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onFirstLoad() {
        presenter.loadData();
    }

    @Override
    protected GameMenuPresenter createPresenter() {
        return new GameMenuPresenter(this);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER_VERTICAL | Gravity.LEFT;
    }

    @Override
    protected int getDialogStyle() {
        return ResourceUtils.getStyleId(getActivity(), "MpgSDKDialogFragmentStyleNotDim");
    }

    @Override
    protected int getDialogHeight() {
        // Landscape means width exceeds height; a square screen counts as portrait. Example at 3
        // px per dp: a 2340x1080 landscape screen gives height 1080 − 60·2 = 960 px and width
        // 339·3 = 1017 px. A 1080x2340 portrait screen gives height 318·3 = 954 px and width 1080
        // − 60 = 1020 px.
        if (screenWidth > screenHeight) {
            //横屏下高度为屏幕高度减去20dp上下边距
            return screenHeight - DensityUtils.dp2px(getActivity(), 20f) * 2;

        } else {
            return DensityUtils.dp2px(getActivity(), 318);
        }
    }

    @Override
    protected int getDialogWidth() {
        if (screenWidth > screenHeight) {
            //横屏下宽度为固定宽度
            return DensityUtils.dp2px(getActivity(), 339f);
        } else {
            //竖屏下宽度为屏幕宽度减去10dp左右边距
            return screenWidth - DensityUtils.dp2px(getActivity(), 20f);
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * The adapter is filled even when the dialog is detached, but the page is shown only while it
     * is added to an activity; defaultSelectIndex must lie within data, or get throws.
     */
    @Override
    public void showItems(List<MenuItem> data, int defaultSelectIndex) {
        adapter.setData(data);
        if (getActivity() != null && isAdded()) {
            MenuItem menuItem = data.get(defaultSelectIndex);
            showFragment(menuItem);
        }
    }

    /**
     * Skips when the activity is gone or finishing. commitAllowingStateLoss lets the replace run
     * even after the state is saved, at the cost of losing it if the activity is restored.
     */
    private void showFragment(MenuItem menuItem) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getChildFragmentManager().beginTransaction().replace(
                ResourceUtils.getId("fl_container"), createFragment(menuItem))
                .commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_game_menu_dialog");
    }

    /**
     * Either code closes the dialog; other codes are ignored.
     */
    @Override
    public void onEvent(Event event) {
        int what = event.getWhat();
        if (what == 1002
                || what == 1005) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(1005, this);
        EventBus.getInstance()
                .unregister(1002, this);
        super.onDestroy();
    }

    /**
     * After the dialog closes, the float ball manager is told the menu is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FloatBallManager.getInstance().dismissMenu();
    }
}
