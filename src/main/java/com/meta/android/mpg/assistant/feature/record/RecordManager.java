package com.meta.android.mpg.assistant.feature.record;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.mix.util.DensityUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.Toaster;

import java.io.File;
import java.io.IOException;

/**
 * Screen recording. The screen-capture grant gives a MediaProjection, whose screen goes through a
 * VirtualDisplay into a MediaRecorder, with the microphone, as an MP4 in the app's Movies folder.
 * The recording ends when the projection stops (the system's stop control).
 */
public class RecordManager {
    /**
     * Set only after record returns without throwing, and cleared by release.
     */
    private static volatile boolean recording;
    private static MediaProjection projection;
    private static MediaRecorder recorder;
    private static VirtualDisplay display;

    public static boolean isRecording() {
        return recording;
    }

    /**
     * Starts recording with the result of the screen-capture request. Where no projection can be
     * had or the recorder fails, what was taken is released and a toast says so.
     */
    public static void start(Context context, int resultCode, Intent data) {
        try {
            record(context, resultCode, data);
            // Set only after record has completed, so a failed start never reports recording.
            recording = true;
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "录屏启动失败");
            // Frees whatever record had built before it threw. recording is still false here, so
            // release skips recorder.stop, which would throw on a recorder that never started.
            release();
            Toaster.show("录屏启动失败");
        }
    }

    private static void record(Context context, int resultCode, Intent data) throws IOException {
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        if (projection == null) {
            throw new IOException("no media projection");
        }
        // Registered before createVirtualDisplay, which recent Android versions require. A stop at
        // any later point then releases the recorder and the display.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                release();
            }
        }, new Handler(Looper.getMainLooper()));
        int width = DensityUtils.getScreenWidth(context);
        int height = DensityUtils.getScreenHeight(context);
        // The file goes to app-specific external storage, so no storage permission is needed; the
        // millisecond timestamp keeps file names apart.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "record_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then output file and
        // encoders, then size, then prepare. The microphone needs the RECORD_AUDIO permission;
        // without it this throws, and start reports failure.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoSize(width, height);
        recorder.prepare();
        // The recorder's surface exists only after prepare, so the display is created between
        // prepare and start.
        display = projection.createVirtualDisplay("mpg_record", width, height, context.getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    /**
     * Stops a running recorder, so the file is complete, then releases the recorder, the display
     * and the projection.
     */
    private static void release() {
        if (recorder != null) {
            if (recording) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // Thrown when no data was recorded yet; the recorder is released all the same.
                    Logger.error(e, "录屏停止失败");
                }
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            // stop() leads to onStop, which calls release again. Because the fields are already
            // null, that second call does nothing.
            MediaProjection stopped = projection;
            projection = null;
            stopped.stop();
        }
        // Cleared even when nothing was held, so isRecording matches the state after any release.
        recording = false;
    }
}
