package com.meta.android.mpg.mix.jsbridge;

import android.webkit.WebView;

/**
 * The object SDK web pages reach as window.MetaX; it exposes no calls to them.
 */
public class JsInterface {
    private final WebView webView;

    public JsInterface(WebView webView) {
        this.webView = webView;
    }
}
