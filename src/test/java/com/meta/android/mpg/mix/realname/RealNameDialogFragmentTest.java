/*
 * Walks the real-name dialog, for a user logged in by phone, through input checks, a refused
 * submission, an accepted submission, the close icon and the agreement link. Local checks answer
 * with a toast and send nothing. A submission that reaches verification answers with a common
 * dialog. The caller's callback fires only once the success dialog is confirmed or the dialog is
 * closed.
 */
package com.meta.android.mpg.mix.realname;

import static com.meta.android.mpg.Screens.find;
import static com.meta.android.mpg.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.meta.android.mpg.Screens;
import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.account.internal.feature.activity.MpgWebActivity;
import com.meta.android.mpg.account.internal.feature.realname.RealNameRecorder;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.model.AccountInfo;

import org.cocos2dx.javascript.MyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameDialogFragmentTest extends SdkTestBase {
    private final List<String> results = new ArrayList<>();

    /**
     * Results are recorded as "isSuccess returnMsg", e.g. "true success".
     */
    private Fragment show(FragmentManager fm) {
        RealNameDialogFragment.show(fm, 1, (RealNameResult r) -> results.add(r.isSuccess() + " " + r.getReturnMsg()), null);
        Screens.idle();
        return fm.findFragmentByTag("RealNameDialogFragment");
    }

    private void submit(Fragment dialog, String name, String number) {
        ((TextView) find(dialog, "etIdentifyRealName")).setText(name);
        ((TextView) find(dialog, "etIdentifyNumber")).setText(number);
        // awaitIdle lets the submission and any reply finish before the outcome is checked.
        click(find(dialog, "tvStartIdentifyCertification"));
        awaitIdle();
    }

    @Test
    public void inputErrorsRefusalSuccessCloseAndAgreement() throws Exception {
        MyActivity game = Screens.start();
        AccountInfo user = loginByPhone("13800000061");
        FragmentManager fm = game.getFragmentManager();
        Fragment dialog = show(fm);
        // Each row holds a name, a number and the expected toast. Names are rejected at 1 and 16
        // characters (2 to 15 allowed). Numbers are rejected at 14 and 19 digits (15 to 18
        // allowed). Both fields empty gives the combined prompt.
        String[][] bad = {{"", "", "请输入姓名和身份证号"}, {"张", "110101199001011237", "姓名应为2到15个字"},
                {"张三四五六七八九十一二三四五六七", "110101199001011237", "姓名应为2到15个字"},
                {"张三", "11010119900101", "身份证号应为15到18位"}, {"张三", "1101011990010112371", "身份证号应为15到18位"}};
        for (String[] b : bad) {
            // Reset so each check reads the toast from this submission and not an earlier one.
            ShadowToast.reset();
            submit(dialog, b[0], b[1]);
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs may reach the auth endpoint.
        assertNull(server.lastBody("combine/realname/v1/auth"));

        // A well-formed number that is refused: a failure dialog appears, and after it is
        // dismissed no age is recorded (0).
        submit(dialog, "张三", "110101199001011238");
        Fragment failed = fm.findFragmentByTag("CommonDialogFragment");
        assertEquals(Arrays.asList("实名认证失败", "身份证号码有误", "我知道了"), texts(failed.getView()));
        click(find(failed, "btn_dlg_positive"));
        assertEquals(0, RealNameRecorder.getAge(user.uuid));

        submit(dialog, "张三", "110101199001011237");
        Fragment passed = fm.findFragmentByTag("CommonDialogFragment");
        assertEquals(Arrays.asList("认证成功", "恭喜您已通过实名认证!", "确定"), texts(passed.getView()));
        // The age comes from the birth date 19900101 inside the number, counted up to today.
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(), RealNameRecorder.getAge(user.uuid));
        // Success is not reported until the success dialog's button is clicked.
        assertTrue(results.isEmpty());
        click(find(passed, "btn_dlg_positive"));
        Screens.idle();
        assertEquals(Arrays.asList("true success"), results);
        assertNull(fm.findFragmentByTag("RealNameDialogFragment"));

        // Reopened to try the agreement link and the close icon.
        dialog = show(fm);
        TextView agreement = find(dialog, "tvContinueAgree");
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // The agreement's first clickable span, clicked above, must open MpgWebActivity.
        assertEquals(MpgWebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        click(find(dialog, "iv_dialog_close"));
        Screens.idle();
        // Closing reports failure with "real name close" and removes the dialog.
        assertEquals(Arrays.asList("true success", "false real name close"), results);
        assertNull(fm.findFragmentByTag("RealNameDialogFragment"));
    }
}
