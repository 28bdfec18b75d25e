package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start: launches MyActivity under Robolectric, as the host would, and plays the script side. It
 * reads bridge calls from the file named by -Dcalls, one a line ("call_base 1 {...}", "call_ad 2"),
 * hands each to GameBridge, runs what it queued, and prints the scripts the engine received and the
 * window's keep-screen-on flag. Run it with: mvn -q test -Dtest=GameStart -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        int printed = 0;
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
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
            for (; printed < scripts.size(); printed++) {
                System.out.println("script: " + scripts.get(printed).msg);
            }
            int flags = activity.getWindow().getAttributes().flags;
            System.out.println("keep_screen_on: " + ((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        }
    }
}
