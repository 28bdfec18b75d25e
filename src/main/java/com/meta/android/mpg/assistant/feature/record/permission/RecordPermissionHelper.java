/*
 * Requests the screen-capture grant for RecordManager. requestPermission adds a view-less
 * PermissionFragment that carries the caller's callback. The fragment's onCreate opens the system
 * capture dialog, and its onActivityResult starts recording on a grant and then reports the
 * answer. finish clears the callback after its first use, so the callback fires at most once per
 * fragment, and the fragment then removes itself.
 */
package com.meta.android.mpg.assistant.feature.record.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.record.RecordManager;

/**
 * Asks the system for the screen-capture (MediaProjection) permission. A fragment without a view
 * is added to the activity to receive the system dialog's answer; a grant starts RecordManager.
 */
public class RecordPermissionHelper {
    private static final String FRAGMENT_TAG = "mpg_record_permission";
    /**
     * Lets onActivityResult tell the capture dialog's answer apart from other results delivered to
     * this fragment.
     */
    private static final int REQUEST_CODE_CAPTURE = 1124;

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Below API 21 there is no screen capture, so the answer is onDenied.
     */
    public static void requestPermission(Activity activity, Callback callback) {
        // A missing or finishing activity gets onDenied at once, and no fragment is added.
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            callback.onDenied();
            return;
        }
        FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        /**
         * Set before the fragment is added; not kept if the system recreates it.
         */
        Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A saved state means the system recreated the fragment after the dialog was already
            // launched, so the dialog is not opened a second time.
            if (savedInstanceState != null) {
                return;
            }
            MediaProjectionManager manager = (MediaProjectionManager) getActivity()
                    .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                // When no activity can handle the capture intent, the request ends as denied.
                finish(false);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_CODE_CAPTURE) {
                // Both RESULT_OK and a non-null intent are required, because RecordManager needs
                // the intent to obtain the projection.
                boolean granted = resultCode == Activity.RESULT_OK && data != null;
                if (granted) {
                    // Recording starts before onGranted runs; RecordManager handles a start
                    // failure itself, so the answer passed to the callback stays granted.
                    RecordManager.start(getActivity(), resultCode, data);
                }
                finish(granted);
            }
        }

        private void finish(boolean granted) {
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
                // Cleared so a later call to finish cannot reach the callback again.
                callback = null;
            }
            // The fragment removes itself in every case, whether the grant was given or not.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
