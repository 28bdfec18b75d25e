package com.meta.android.mpg.assistant.feature.record;

/**
 * Screen recording state. The SDK holds no recorder yet, so nothing ever starts one and
 * isRecording stays false.
 */
public class RecordManager {
    private static volatile boolean recording;

    public static boolean isRecording() {
        return recording;
    }
}
