package com.meta.android.mpg.mix.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the system file picker for a page's file input; the hosting activity hands its
 * onActivityResult here so the chosen file reaches the page.
 */
public class WebChromeClientHelper extends WebChromeClient {
    /**
     * A host that forwards onActivityResult here must not use 2001 for its own requests, or the
     * page receives those results.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 2001;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A picker still open from before is answered with nothing first.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // The callback is dropped when no picker app exists. Returning false tells WebView
            // that no chooser was shown.
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled or empty result, so the page hears that nothing
        // was chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        // Each callback is answered once. Clearing it turns a repeated result into a no-op.
        filePathCallback = null;
    }
}
