/*
 * Shows the accounts saved in AccountHistoryDao as a centred, non-cancelable list and logs in with
 * the one picked. show() builds the dialog and stores the LoginCallback. bindViews loads the
 * records once and wires the list and the other-account link. A picked row goes to login, which
 * fetches the saved session from AccountStore and calls AccountService.loginWithSession. Success
 * dismisses the dialog and failure toasts the message, and both go on to the callback; the
 * other-account link hands that same callback to PhoneLoginDialog.
 */
package com.meta.android.mpg.mix.history;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.account.AccountService;
import com.meta.android.mpg.mix.account.AccountStore;
import com.meta.android.mpg.mix.base.ResultCallback;
import com.meta.android.mpg.mix.callback.LoginCallback;
import com.meta.android.mpg.mix.click.ClickChecker;
import com.meta.android.mpg.mix.db.AccountHistoryDao;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountRecord;
import com.meta.android.mpg.mix.phone.PhoneLoginDialog;
import com.meta.android.mpg.mix.ui.BaseDialog;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.ImageLoader;
import com.meta.android.mpg.mix.util.Toaster;

import java.util.List;

/**
 * Lists the accounts that logged in on this device. Picking one logs in with its saved session;
 * "another account" opens the phone login.
 */
public class HistoryLoginDialog extends BaseDialog {

    /**
     * Set by show() after the constructor, so bindViews' listeners read it when clicked.
     */
    private LoginCallback callback;

    /**
     * Private, so dialogs are built only through show(), which also sets the callback.
     */
    private HistoryLoginDialog(Activity activity) {
        super(activity);
    }

    public static void show(Activity activity, LoginCallback callback) {
        HistoryLoginDialog dialog = new HistoryLoginDialog(activity);
        dialog.callback = callback;
        // Not cancelable; within this class the dialog is dismissed only after a successful login
        // or when the user moves on to phone login.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        // The layout is found by its resource name at run time.
        return ResourceUtils.getLayoutId("mpg_history_login_dialog");
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        return DensityUtils.getDialogWidth(context);
    }

    @Override
    public void bindViews() {
        ListView listView = rootView.findViewById(ResourceUtils.getId("mpg_lv_history_accounts"));
        TextView otherAccount = rootView.findViewById(ResourceUtils.getId("mpg_tv_other_account"));
        // The records are read once here, and the adapter and the item listener share this list,
        // so a clicked position maps to the row shown there.
        final List<AccountRecord> records = AccountHistoryDao.getInstance(context).findAll();
        listView.setAdapter(new RecordAdapter(records));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are throttled through ClickChecker directly, because
                // SafeClickListener only covers View clicks.
                if (ClickChecker.isClickAllowed()) {
                    login(records.get(position));
                }
            }
        });
        otherAccount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Closing this dialog first leaves only the phone login on screen. The same
                // callback is passed on, so that login's result reaches this dialog's caller.
                dismiss();
                PhoneLoginDialog.show(getActivity(), true, false, callback);
            }
        });
    }

    private void login(AccountRecord record) {
        // The session is found by the record's account name, but the login is sent with its uuid.
        // With no saved session, an empty string is sent.
        String sessionId = AccountStore.getInstance().getSession(record.account);
        AccountService.getInstance().loginWithSession(record.uuid, sessionId == null ? "" : sessionId,
                new ResultCallback<AccountInfo>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        // On success the dialog closes before the caller hears of it.
                        dismiss();
                        if (callback != null) {
                            callback.loginSuccess(accountInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the dialog stays open with its list, so another account can
                        // be picked. The server message is toasted and also passed on.
                        Toaster.show(context, msg);
                        if (callback != null) {
                            callback.loginFail(code, msg);
                        }
                    }
                });
    }

    private class RecordAdapter extends BaseAdapter {
        private final List<AccountRecord> records;

        RecordAdapter(List<AccountRecord> records) {
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public AccountRecord getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only re-filled, so every field below must be set each
            // time.
            View view = convertView != null ? convertView : LayoutInflater.from(context)
                    .inflate(ResourceUtils.getLayoutId("mpg_item_history_account"), parent, false);
            AccountRecord record = getItem(position);
            ImageView avatar = view.findViewById(ResourceUtils.getId("mpg_iv_history_avatar"));
            TextView nickname = view.findViewById(ResourceUtils.getId("mpg_tv_history_nickname"));
            TextView profile = view.findViewById(ResourceUtils.getId("mpg_tv_history_profile"));
            ImageLoader.display(avatar, record.avatar);
            // Null texts become empty, so a recycled row never keeps the previous account's name
            // or profile.
            nickname.setText(record.nickname == null ? "" : record.nickname);
            profile.setText(record.profile == null ? "" : record.profile);
            return view;
        }
    }
}
