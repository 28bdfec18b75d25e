/*
 * A password field whose right-hand icon toggles between masked and plain text when tapped. init
 * sets masked input and the hide icon. onTouchEvent treats a touch within the icon's width at the
 * right edge as a toggle, which flips passwordVisible, reapplies the input type and swaps the
 * icon. The visibility flag is kept across state saves by PwdSavedState, written in
 * onSaveInstanceState and read back in onRestoreInstanceState, which reapplies both the type and
 * the icon.
 */
package com.meta.android.mpg.account.internal.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.Logger;

/**
 * 展示/隐藏 明文 密码使用的
 */

public class PasswordEditText extends EditText {

    /**
     * 默认显示隐藏密码的icon
     */
    private int hideIconRes = ResourceUtils.getDrawableId("mpg_icon_pwd_hide");
    /**
     * Both icon ids are resolved once per instance as fields initialise, before the constructor
     * body calls init.
     */
    private int showIconRes = ResourceUtils.getDrawableId("mpg_icon_pwd_show");

    /**
     * The icon currently drawn on the right. onTouchEvent uses its bounds for hit testing and
     * skips the icon check entirely while this is null.
     */
    private Drawable compoundIcon;
    /**
     * Starts false, matching the masked input type that init sets.
     */
    private boolean passwordVisible;


    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void applyInputType(boolean passwordVisible) {
        int type = passwordVisible
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        setInputType(type);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        setSelection(getText().length());
    }


    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        applyInputType(passwordVisible);
        updateIcon(true);
    }

    private void updateIcon(boolean show) {
        if (show) {
            // Plain text gets the show icon and masked text gets the hide icon.
            int iconRes = passwordVisible ? showIconRes : hideIconRes;
            Drawable right = ContextCompat.getDrawable(getContext(), iconRes);
            setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
            compoundIcon = right;
        } else {
            compoundIcon = null;
        }
    }

    public void init() {
        setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 2.0F));
        // Masked input and the hide icon match passwordVisible's initial false.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        updateIcon(true);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state built by onSaveInstanceState below. The super state is
        // restored before the flag, so the type and icon are applied on top of the restored text.
        PwdSavedState savedState = (PwdSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        passwordVisible = savedState.isPasswordVisible();
        applyInputType(passwordVisible);
        updateIcon(true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new PwdSavedState(superState, passwordVisible);
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (compoundIcon == null) {
            return super.onTouchEvent(event);
        }

        // The bounds come from setCompoundDrawablesWithIntrinsicBounds, so their width is the
        // icon's intrinsic width.
        Rect rect = compoundIcon.getBounds();

        int x = (int) event.getX();
        // Touches at or to the right of this x toggle. For example, with a 600 px wide view and a
        // 48 px icon, any x from 552 upward hits.
        int rightIcon = getWidth() - rect.width();
        Logger.d("x:" + x + ">>leftIcon:" + rightIcon);
        if (x >= rightIcon ) {
            // 切换
            togglePasswordVisibility();

            // 清空事件，重置状态
            event.setAction(MotionEvent.ACTION_CANCEL);
            // The event is rewritten as a cancel and not consumed. Returning false for the down
            // event means the rest of that gesture is not sent to this view, so one tap toggles
            // once.
            return false;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 保存是否展示密码
     */
    protected static class PwdSavedState extends BaseSavedState {
        public static final Parcelable.Creator<PwdSavedState> CREATOR
                = new Parcelable.Creator<PwdSavedState>() {
            @Override
            public PwdSavedState createFromParcel(Parcel source) {
                return new PwdSavedState(source);
            }

            @Override
            public PwdSavedState[] newArray(int size) {
                return new PwdSavedState[size];
            }
        };
        private final boolean passwordVisible;

        private PwdSavedState(Parcelable superState, boolean passwordVisible) {
            super(superState);
            this.passwordVisible = passwordVisible;
        }

        private PwdSavedState(Parcel in) {
            super(in);
            // Reads the one byte that writeToParcel adds after the super state, in the same order;
            // any non-zero value means visible.
            this.passwordVisible = in.readByte() != 0;
        }

        public boolean isPasswordVisible() {
            return passwordVisible;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (passwordVisible ? 1 : 0));
        }
    }

}
