package com.meta.android.mpg.mix.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    /**
     * Bound to the main looper when the class loads, so posts reach the main thread whichever
     * thread calls.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        ThreadPool.getInstance().getExecutor().execute(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the runnable runs before this call returns. From other threads it
            // runs later, on the main thread.
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
