/*
 * Shows the recharge sheet for a logged-in player and checks its texts, its default pay type, and
 * how each way out reports through the callback. Paying ends as unpaid, closing asks for
 * confirmation first, and a player who must pass real-name verification is stopped by a prompt.
 * Each result is recorded as "code message", so the expected codes 10, 11 and 12 are compared as
 * strings.
 */
package com.meta.android.mpg.mix.pay;

import static com.meta.android.mpg.Screens.click;
import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.FragmentManager;
import android.view.View;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.account.internal.feature.activity.CustomServiceActivity;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.callback.CallBack;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.model.AccountInfo;

import org.cocos2dx.javascript.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RechargeViewTest {
    /**
     * Callback results in arrival order, one "code message" string each.
     */
    private final List<String> results = new ArrayList<>();
    private final CallBack callBack = new CallBack() {
        public void onResult(int code, String msg) { results.add(code + " " + msg); }
    };

    private View show(MyActivity game) {
        // The 600 is shown as 6.00, so amounts are passed in hundredths: 600 / 100 = 6.00.
        RechargeView.show(game, "钻石", "order1", 7, 600, callBack);
        Screens.idle();
        // The sheet is a dialog; its content view is the root that texts and buttons are searched
        // from.
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
    }

    private static boolean chosen(View payType) {
        // A pay type counts as chosen when its background was inflated from the selected
        // rounded-rectangle drawable.
        return shadowOf(payType.getBackground()).getCreatedFromResId() == ResourceUtils.getDrawableId("mpg_shape_round_rect_selected");
    }

    @Test
    public void showsTheOrderPaysUnpaidAndCloseAsksFirst() throws Exception {
        MyActivity game = Screens.start();
        Screens.login(new AccountInfo() {{ uuid = "u1"; nickname = "玩家"; }});
        View sheet = show(game);
        assertEquals(Arrays.asList("钻石", "6.00元", "微信支付", "支付宝支付", "￥6.00", "立即支付", "充值问题反馈", "联系客服"), texts(sheet));
        // The rl_ali_pay option starts chosen and rl_wechat_pay does not.
        assertTrue(chosen(find(sheet, "rl_ali_pay")));
        assertFalse(chosen(find(sheet, "rl_wechat_pay")));
        click(find(sheet, "btn_pay"));
        // Paying fails as unpaid with code 12, and the sheet closes.
        assertEquals(Arrays.asList("12 pay fail,unpaid"), results);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        results.clear();
        sheet = show(game);
        // The feedback and service entries leave the sheet open, so the close icon is then tried
        // on the same sheet.
        click(find(sheet, "btn_pay_feedback"));
        assertNotNull(game.getFragmentManager().findFragmentByTag("feedback"));
        click(find(sheet, "btn_pay_service"));
        assertEquals(CustomServiceActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        click(find(sheet, "iv_dialog_close"));
        // Closing does not end the payment directly: it raises a CancelConfirmDialog, and only
        // that dialog's cancel button reports code 10 and hides the sheet.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CancelConfirmDialog);
        click(confirm.findViewById(ResourceUtils.getId("btn_cancel")));
        assertEquals(Arrays.asList("10 pay cancel"), results);
        assertFalse(sheet.isShown());
    }

    @Test
    public void aUserWhoMustPassRealNameFirstIsAskedAndQuitReports11() throws Exception {
        MyActivity game = Screens.start();
        Screens.login(new AccountInfo() {{ uuid = "u2"; nickname = "玩家"; }});
        // Set before the sheet is shown, so the pay click meets the real-name requirement.
        SdkManager.getInstance().getConfig().realNameRequired = true;
        click(find(show(game), "btn_pay"));
        FragmentManager fm = game.getFragmentManager();
        CommonDialogFragment ask = (CommonDialogFragment) fm.findFragmentByTag("CommonDialogFragment");
        // The prompt's texts: the title, the warning string from resources, then the negative
        // label (leave recharge) and the positive label (go verify).
        assertEquals(Arrays.asList("提示", ResourceUtils.getString("mpg_pay_real_name_warn"), "退出充值", "去认证"), texts(ask.getView()));
        click(find(ask, "btn_dlg_negative"));
        // Leaving from the prompt ends the payment with code 11.
        assertEquals(Arrays.asList("11 pay fail,user needs real name first"), results);
    }
}
