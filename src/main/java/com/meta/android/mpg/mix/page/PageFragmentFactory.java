/*
 * Creates a WebPageFragment that carries the url and title in its arguments Bundle; the fragment
 * reads them back in onCreateView to set the title and load the page into a WebView with
 * JavaScript and DOM storage on and a JsInterface reachable from page scripts as MetaX. The
 * WebView is destroyed together with the fragment's view.
 */
package com.meta.android.mpg.mix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.jsbridge.JsInterface;

/**
 * Builds the page shown for a web-page entry of the game menu.
 */
public class PageFragmentFactory {

    /**
     * Both keys are shared by create and onCreateView, so they must stay identical on both sides
     * or onCreateView reads null for the url or title.
     */
    private static final String EXTRA_URL = "extra_string_url";
    private static final String EXTRA_TITLE = "extra_string_title";

    public static Fragment create(String url, String title) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_TITLE, title);
        // The values go into the arguments Bundle, not constructor fields, because the framework
        // keeps a fragment's arguments when it recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A title over a WebView that loads the url; links open inside the same WebView.
     */
    public static class WebPageFragment extends Fragment {
        private WebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(ResourceUtils.getLayoutId("mpg_fragment_web_page"), container, false);
            TextView titleView = view.findViewById(ResourceUtils.getId("tv_page_title"));
            webView = view.findViewById(ResourceUtils.getId("wv_page"));
            Bundle args = getArguments();
            titleView.setText(args.getString(EXTRA_TITLE));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // File and content access are off, so a page shown here cannot load file: or content:
            // URLs through this WebView.
            webView.getSettings().setAllowFileAccess(false);
            webView.getSettings().setAllowContentAccess(false);
            // A plain WebViewClient makes the WebView load followed links itself instead of
            // passing them to an outside browser.
            webView.setWebViewClient(new WebViewClient());
            // Added before loadUrl, because an added interface only becomes visible to pages
            // loaded after the call.
            webView.addJavascriptInterface(new JsInterface(webView), "MetaX");
            webView.loadUrl(args.getString(EXTRA_URL));
            return view;
        }

        @Override
        public void onDestroyView() {
            // The reference is cleared after destroy, so a later call finds null and skips the
            // destroyed instance.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            super.onDestroyView();
        }
    }
}
