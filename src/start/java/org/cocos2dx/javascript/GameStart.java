package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.meta.android.mpg.mix.util.ThreadPool;
import com.meta.android.mpg.server.SdkServer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The start: launches MyActivity under Robolectric, as the host would, and plays the script side. It
 * reads bridge calls from the file named by -Dcalls, one a line ("call_base 1 {...}", "call_ad 2"),
 * hands each to GameBridge, runs what it queued, and prints the scripts the engine received and the
 * window's keep-screen-on flag. The stand-in of the SDK's server (SdkServer) runs for the length of
 * the run; after each call the start waits for the SDK's background work and prints each request the
 * server answered. Run it with: mvn -q test -Dtest=GameStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        SdkServer.start();
        try {
            run();
        } finally {
            SdkServer.stop();
        }
    }

    private void run() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getInstance().getExecutor();
        int printed = 0;
        int served = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split(" ", 3);
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            String params = call.length > 2 ? call[2] : "";
            System.out.println("> " + line.trim());
            if (call[0].equals("call_base")) {
                GameBridge.call_base(Integer.parseInt(call[1]), params);
            } else if (call[0].equals("call_ad")) {
                GameBridge.call_ad(Integer.parseInt(call[1]), params);
            } else {
                System.out.println("unknown call: " + call[0]);
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag(SdkServer.TAG);
            for (; served < requests.size(); served++) {
                System.out.println("server: " + requests.get(served).msg);
            }
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
            for (; printed < scripts.size(); printed++) {
                System.out.println("script: " + scripts.get(printed).msg);
            }
            int flags = activity.getWindow().getAttributes().flags;
            System.out.println("keep_screen_on: " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        }
    }
}
