/*
 * Exercises two account input views on a plain Robolectric activity. The first test drives the SMS
 * code view through several steps: a local phone check, a refused number, a successful request
 * with its 60-second countdown, the readiness listener and phone locking. The second taps the
 * right-hand side of the password field to toggle visibility, and carries the shown state across a
 * save and restore.
 */
package com.meta.android.mpg.account.internal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.meta.android.mpg.SdkTestBase;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.model.LoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsVerifyCodeViewTest extends SdkTestBase {

    @Test
    public void codeViewChecksThePhoneAsksTheServerAndCountsDown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkManager.getInstance().init(activity, "key");
        SmsVerifyCodeView view = new SmsVerifyCodeView(activity);
        view.setVerifyCodeType(LoginType.LOGIN);
        List<Boolean> ready = new ArrayList<>();
        view.setOnLoginPanelListener(ready::add);
        EditText phone = view.findViewById(ResourceUtils.getId("et_phone_number"));
        EditText code = view.findViewById(ResourceUtils.getId("et_verify_code"));
        TextView send = view.findViewById(ResourceUtils.getId("btn_get_verify_code"));

        // Seven digits give the first toast and no request: lastBody is still null after waiting
        // for idle.
        phone.setText("1380000");
        send.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        awaitIdle();
        assertNull(server.lastBody("combine/auth/v1/sms/phone/login"));
        // An eleven-digit number starting with 2 ends in the other toast and leaves the button
        // enabled, so no countdown started.
        phone.setText("23800000021");
        send.performClick();
        await(() -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        phone.setText("13800000021");
        send.performClick();
        await(() -> send.getText().toString().equals("60秒后重新获取"));
        assertEquals("13800000021", server.lastBody("combine/auth/v1/sms/phone/login").getString("phoneNumber"));
        assertFalse(send.isEnabled());
        // Advancing 61 s covers the 60-second countdown with a second to spare, after which the
        // label resets and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());

        // With the listener firing on each text change, the three phone entries give false and the
        // code on a valid phone gives true. Clearing the phone gives false again, for five values
        // in all.
        code.setText(server.smsCode("13800000021"));
        phone.setText("");
        assertEquals(List.of(false, false, false, true, false), ready);

        // The field shows 3 digits, 4 stars and 4 digits, and is disabled; getPhoneNumber returns
        // the full number, so it does not come from the displayed text.
        view.lockPhone("13812345678", true);
        assertEquals("138****5678", phone.getText().toString());
        assertFalse(phone.isEnabled());
        assertEquals("13812345678", view.getPhoneNumber());
    }

    @Test
    public void passwordIconShowsAndHidesThePasswordAndTheStateIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText edit = new PasswordEditText(activity);
        // A 400 by 100 layout gives the taps a known geometry: x = 390 is near the right edge
        // where the icon sits, and x = 10 is far from it.
        edit.layout(0, 0, 400, 100);
        tap(edit, 390);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        // Saved while the password is visible; the later taps change only this instance, so the
        // restore below must bring back the visible variation and the show icon.
        Parcelable state = edit.onSaveInstanceState();
        tap(edit, 390);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);
        tap(edit, 10);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType() & InputType.TYPE_MASK_VARIATION);

        PasswordEditText restored = new PasswordEditText(activity);
        restored.onRestoreInstanceState(state);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, restored.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(ResourceUtils.getDrawableId("mpg_icon_pwd_show"),
                shadowOf(restored.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    /**
     * Only ACTION_DOWN is sent, straight to onTouchEvent, at y = 50, the vertical middle of the
     * layout; the toggle must react to the down event alone.
     */
    private static void tap(EditText edit, float x) {
        long now = SystemClock.uptimeMillis();
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
    }
}
