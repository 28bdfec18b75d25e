/*
 * Shows the user center screen: an account header, a grid of menu actions, and a real-name panel
 * that is only inflated on demand, all driven by UserCenterPresenter. Once the view exists, it
 * wires the listeners and then asks the presenter for account info before the menu, so
 * presenter.accountInfo is set before any menu tap reads it. The presenter pushes its results back
 * through the UserCenterView callbacks. While registered, the fragment reloads both on bus event
 * 1004. Screen recording chains a runtime permission check, the record helper's own request and a
 * bus post of 1002.
 */
package com.meta.android.mpg.mix.usercenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.activity.CustomServiceActivity;
import com.meta.android.mpg.assistant.feature.record.RecordManager;
import com.meta.android.mpg.assistant.feature.record.permission.RecordPermissionHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BaseFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.dialog.LoginRouter;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.event.Event;
import com.meta.android.mpg.mix.event.EventBus;
import com.meta.android.mpg.mix.event.EventListener;
import com.meta.android.mpg.mix.feedback.FeedbackDialog;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.password.ModifyPasswordDialog;
import com.meta.android.mpg.mix.bindphone.BindPhoneDialog;
import com.meta.android.mpg.mix.core.RealNameChecker;
import com.meta.android.mpg.mix.util.ImageLoader;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.RealNameGuard;
import com.meta.android.mpg.mix.util.Toaster;

import java.util.List;

/**
 * 用户中心
 */
public class UserCenterFragment extends BaseFragment<UserCenterPresenter> implements UserCenterView, EventListener {
    public static final String TAG = UserCenterFragment.class.getSimpleName();

    /**
     * onRequestPermissionsResult matches this code to pick out this fragment's record permission
     * request from any others.
     */
    private static final int RECORD_PERMISSION_REQUEST_CODE = 1123;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    private ImageView avatarView;
    private TextView accountText, userNameText;
    private TextView switchAccountText;
    private GridView gridView;
    private ViewStub realNameStub;
    private View realNameDetailView;
    private LoadingView loadingView;
    private ImageView backButton;
    private TextView cardNoText, nameText;
    private MenuAdapter menuAdapter;
    private LinearLayout parentLayout;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected UserCenterPresenter createPresenter() {
        return new UserCenterPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackPageView();
        // Paired with the unregister in onDestroy; onEvent handles the event.
        EventBus.getInstance().register(1004, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("mpg_account_fragment_user_center"), container, false);
        avatarView = view.findViewById(ResourceUtils.getId("iv_avatar"));
        accountText = view.findViewById(ResourceUtils.getId("tv_account"));
        userNameText = view.findViewById(ResourceUtils.getId("tv_name"));
        gridView = view.findViewById(ResourceUtils.getId("grid_view"));
        switchAccountText = view.findViewById(ResourceUtils.getId("tv_switch_account"));
        parentLayout = view.findViewById(ResourceUtils.getId("ll_parent_user_center"));
        // The stub is left uninflated until the first real-name open, so the panel's text views
        // and back button stay null until then.
        realNameStub = view.findViewById(ResourceUtils.getId("vs_real_name_detail"));
        // A new view has its own stub, so the panel of an earlier view is dropped.
        realNameDetailView = null;
        loadingView = view.findViewById(ResourceUtils.getId("loading_view"));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(1004, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any other request code only go to the base class call above.
        if (requestCode == RECORD_PERMISSION_REQUEST_CODE) {
            // Checks the permissions again rather than reading grantResults, so all three must be
            // held. On success the flow re-enters checkPermissionAndRecord, which now takes its
            // granted branch.
            if (hasRecordPermissions()) {
                Logger.d("有录音和存储权限，直接录屏操作");
                checkPermissionAndRecord();
            } else {
                Analytics.trackError("未开启录音、存储权限，无法进行屏幕录制");
                Toaster.show("未开启录音、存储权限，无法进行屏幕录制");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadData();
    }


    private void setupViews() {
        // The label is chosen once here from the sandbox flag, while the click handler reads the
        // flag again on each tap.
        switchAccountText.setText(ResourceUtils.getString(RealNameChecker.getInstance().isSandbox()
                ? "mpg_btn_other_game" : "mpg_switch_account"));
        switchAccountText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Inside the sandbox the button runs the real-name limit check instead of opening
                // login.
                if (RealNameChecker.getInstance().isSandbox()) {
                    RealNameGuard.checkRealNameLimit();
                    Analytics.trackClick("沙盒内退出游戏");
                } else {
                    Analytics.trackClick("切换账号");
                    if (getActivity() == null) {
                        return;
                    }
                    // A successful login is saved to AccountStore; a failed one is ignored here.
                    LoginRouter.getInstance().route(getActivity(),
                            false, new LoginCallback() {
                                @Override
                                public void loginFail(int errorCode, String errorDesc) {
                                }

                                @Override
                                public void loginSuccess(AccountInfo userInfo) {
                                    AccountStore.getInstance().saveAccountInfo(userInfo);
                                }
                            });

                }
            }
        });
        // The adapter starts empty; showMenuItems fills it once the presenter has built the list.
        menuAdapter = new MenuAdapter(getActivity());
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ClickChecker throttles repeated taps so one tap does not open two dialogs.
                if (ClickChecker.isClickAllowed()) {
                    UserCenterPresenter.MenuItem item = menuAdapter.getItem(position);
                    // A null item is skipped, so such a tap does nothing.
                    if (item != null) {
                        onMenuItemClick(item);
                    }
                }
            }
        });
    }

    /**
     * Account info must load first, because onMenuItemClick and onModifyPassword read
     * presenter.accountInfo, and menu items only exist after loadMenuItems.
     */
    private void loadData() {
        presenter.loadAccountInfo();
        presenter.loadMenuItems();
    }

    private void onMenuItemClick(UserCenterPresenter.MenuItem menuItem) {
        // The codes match those set in UserCenterPresenter.loadMenuItems: 1 password, 2 phone, 3
        // real name, 4 customer service, 5 feedback, 6 recording. Any other code does nothing.
        switch (menuItem.action) {
            case 1:
                Analytics.trackClick("修改密码");
                onModifyPassword();
                break;
            case 2: // 绑定手机
                // The tracked label follows the phone bound state, the same state that
                // BindPhoneDialog receives.
                Analytics.trackClick(presenter.accountInfo.phoneBound ? "修改绑定手机号" : "绑定手机号");
                showBindPhoneDialog();
                break;
            case 3: // 查看实名信息
                Analytics.trackClick("查看实名");
                showRealNameDetail();
                break;
            case 4: // 在线客服
                Analytics.trackClick("在线客服");
                openCustomService();
                break;
            case 5: // 问题反馈
                Analytics.trackClick("问题反馈");
                // Feedback opens as a child dialog with 其他 as its argument.
                FeedbackDialog.newInstance("其他").show(getChildFragmentManager(), "feedback");
                break;
            case 6: //录屏
                Analytics.trackClick("录屏");
                startScreenRecord();
                break;
            default:
        }
    }

    private void openCustomService() {
        CustomServiceActivity.start(getActivity());
    }

    private void onModifyPassword() {
        // Changing the password needs a bound phone; without one, a tip dialog is shown instead.
        if (presenter.accountInfo.phoneBound) {
            // Skips the dialog when the fragment has no host activity.
            if (getActivity() == null) {
                return;
            }
            ModifyPasswordDialog.show(getChildFragmentManager(), true);
        } else {
            Analytics.trackBindPhoneTip();
            showBindPhoneTip();
        }
    }

    private void showBindPhoneTip() {
        if (getActivity() == null) {
            return;
        }
        // Shown through the child fragment manager, so the dialog belongs to this fragment.
        CommonDialogFragment.builder()
                .setTitle("温馨提示")
                .setMessage("亲爱的用户：修改密码前需要先绑定手机号哦~如有不便，" +
                        "请您谅解~")
                .setCancelable(false)
                .setUnusedFlag(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveText("", false)
                .show(getChildFragmentManager());
    }

    /**
     * Switches the panel and the main layout opposite ways, so the panel takes the main layout's
     * place. The null checks cover calls made before the stub is inflated.
     */
    private void setRealNameDetailVisible(boolean visible) {
        if (realNameDetailView != null) {
            realNameDetailView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (parentLayout != null) {
            parentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The stub is inflated and the info is requested only on the first open in each view. Later
     * opens reuse the panel and the data already shown.
     */
    private void showRealNameDetail() {

        if (realNameDetailView == null) {
            // ViewStub.inflate replaces the stub in its parent and cannot run a second time, which
            // is why the inflated view is kept in realNameDetailView.
            realNameDetailView = realNameStub.inflate();
            cardNoText = realNameDetailView.findViewById(ResourceUtils.getId("tv_card_no"));
            nameText = realNameDetailView.findViewById(ResourceUtils.getId("tv_name"));
            backButton = realNameDetailView.findViewById(ResourceUtils.getId("iv_back"));
            backButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    setRealNameDetailVisible(false);
                }
            });
            // Requested with a loading view and an error toast. The result arrives in
            // showRealNameInfo, which now finds the text views set above.
            presenter.loadRealNameInfo(true);
        }
        setRealNameDetailVisible(true);
    }

    /**
     * 显示绑定(修改绑定)手机对话框
     */
    private void showBindPhoneDialog() {
        if (getActivity() == null) {
            return;
        }
        BindPhoneDialog.show(getChildFragmentManager(), presenter.accountInfo.phoneBound, "user_center");
    }

    private void startScreenRecord() {
        // A recording that is already running blocks a second start.
        if (RecordManager.isRecording()) {
            Toaster.show("正在录制中,请先结束录制");
            return;
        }
        Analytics.trackEvent("event_intermodal_sdk_record_click");
        checkPermissionAndRecord();
    }

    private boolean hasRecordPermissions() {
        // Below Android M permissions are granted at install, so the check is true there.
        // Otherwise checkSelfPermission returns 0 for granted and -1 for denied, so the sum of
        // three results equals PERMISSION_GRANTED only when each one is granted; for example, 0 +
        // -1 + 0 gives -1 and fails.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) +
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
    }

    private void checkPermissionAndRecord() {
        // With all three permissions held, RecordPermissionHelper makes its own request. Only its
        // grant posts bus event 1002; a denial tracks an error and shows a toast.
        if (hasRecordPermissions()) {
            RecordPermissionHelper.requestPermission(getActivity(), new RecordPermissionHelper.Callback() {
                @Override
                public void onGranted() {
                    EventBus.getInstance().post(1002);
                }

                @Override
                public void onDenied() {
                    Analytics.trackError("未开启录屏权限");
                    Toaster.show("未开启权限，无法进行录屏");
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RECORD_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onEvent(Event event) {
        // Any other event code is ignored. Both loads rerun in the same order as loadData, so the
        // menu follows the current account.
        if (event.getWhat() == 1004) {
            presenter.loadAccountInfo();
            presenter.loadMenuItems();
        }
    }

    @Override
    public void showAccountInfo(AccountInfo accountInfo) {
        // A null account leaves the header as it was. A null nickname or account becomes empty
        // text, and the account is formatted with the mpg_account_format string.
        if (accountInfo != null) {
            userNameText.setText(accountInfo.nickname == null ? "" : accountInfo.nickname);
            accountText.setText(accountInfo.account == null ? "" :
                    String.format(ResourceUtils.getString("mpg_account_format"), accountInfo.account));
            ImageLoader.display(avatarView, accountInfo.avatar);
        }
    }

    @Override
    public void showRealNameInfo(String name, String cardNo) {
        // Both text views exist only after the real-name stub is inflated, so any result that
        // arrives earlier is dropped.
        if (nameText != null && cardNoText != null) {
            nameText.setText(name);
            cardNoText.setText(cardNo);
        }
    }

    @Override
    public void showMenuItems(List<UserCenterPresenter.MenuItem> items) {
        // Replaces the adapter's data with the list the presenter has just built.
        menuAdapter.setData(items);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }
}
