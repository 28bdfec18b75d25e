package com.meta.android.mpg.account.internal.feature.realname;

import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.Prefs;

/**
 * Keeps each user's verified age in preferences; 0 means the user has not been verified.
 */
public class RealNameRecorder {
    /**
     * One key per user; for example, uid "u1" gives "mpg_realname_age_u1".
     */
    private static final String KEY_AGE_PREFIX = "mpg_realname_age_";

    public static void record(String uid, int age) {
        Prefs.putInt(AppContextHolder.getContext(), KEY_AGE_PREFIX + uid, age);
    }

    public static int getAge(String uid) {
        // A user never recorded reads as 0, the same as unverified.
        return Prefs.getInt(AppContextHolder.getContext(), KEY_AGE_PREFIX + uid, 0);
    }
}
