/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not rebuilt here: an Activity with a
 * plain content view in place of the engine's GL surface. runOnGLThread runs its task on the main
 * looper, which plays the part of the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }

    /**
     * The engine queues this to its GL render thread; here it shares the UI thread with every
     * other main-looper post.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
