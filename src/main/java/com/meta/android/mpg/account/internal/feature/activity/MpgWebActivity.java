/*
 * Shows one web page in a WebView under a title bar with a back button. start packs a URL and
 * title into the Intent; onCreate inflates the layout from getLayoutId and then calls initViews,
 * which reads those extras, configures the WebView, attaches the MetaX script bridge and a
 * chrome-client helper, and loads the page. Links in the five accepted schemes load in the same
 * WebView, and back presses walk its history before closing the screen. The lifecycle methods
 * forward pause, resume, destroy and activity results to the WebView or the helper.
 */
package com.meta.android.mpg.account.internal.feature.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.web.WebChromeClientHelper;
import com.meta.android.mpg.mix.jsbridge.JsInterface;

public class MpgWebActivity extends Activity {
    private static final String TAG = MpgWebActivity.class.getSimpleName();

    /**
     * Null until initViews runs from onCreate, which is why every lifecycle forward checks it
     * first.
     */
    private WebView webView;
    private WebChromeClientHelper webChromeClient;

    public static void start(Context context, String url, String title) {
        if (context == null) {
            return;
        }
        // An empty or null URL falls back to a default page. initViews repeats the same fallback
        // for Intents that were built without this method.
        if (TextUtils.isEmpty(url)) {
            url = "http://webcdn.example/app/userAgreement/certification.html";
        }
        Intent starter = new Intent(context, MpgWebActivity.class);
        starter.putExtra("extra_string_url", url);
        starter.putExtra("extra_string_title", title);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.startsWith("ftp://")
                || url.startsWith("file://")
                || url.startsWith("content://")
                || url.startsWith("http://")
                || url.startsWith("https://"));
    }

    private void initViews() {

        String url = getIntent().getStringExtra("extra_string_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://webcdn.example/app/userAgreement/certification.html";
        }

        String title = getIntent().getStringExtra("extra_string_title");

        ImageButton ibBack = findViewById(ResourceUtils.getId("ibBack"));
        TextView tvTitle = findViewById(ResourceUtils.getId("tvTitle"));
        webView = findViewById(ResourceUtils.getId("wvWebView"));

        // With no title extra, tvTitle keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        //支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages, and the MetaX bridge they see, can't reach the app's files or content providers.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d(TAG, "onPageFinished url = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.d(TAG, "onPageStarted url = " + url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // On API 21 and up, this request overload is routed to the String overload, so
                // each request is logged once. Returning the super result lets the WebView load
                // the request as usual.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return shouldInterceptRequest(view, request.getUrl().toString());
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                Logger.d(TAG, "shouldInterceptRequest url = " + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with an accepted scheme are loaded into this same WebView and reported as
                // handled. Anything else returns false, leaving the WebView to its default
                // handling.
                if (isValidUrl(url)) {
                    Logger.d(TAG, "wvWebView loadUrl");
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    return true;
                } else {
                    Logger.d(TAG, "url not Http");
                }
                return false;
            }
        });

        // The JsInterface is bound to this WebView and exposed as window.MetaX to script in every
        // page the WebView loads, including pages reached through links.
        webView.addJavascriptInterface(new JsInterface(webView), "MetaX");
        // Kept in a field because onActivityResult hands every result on to it.
        webChromeClient = new WebChromeClientHelper(this);
        webView.setWebChromeClient(webChromeClient);
        //加载需要显示的网页
        webView.loadUrl(url);

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_account_activity_web");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and the Activity finishes only when
        // there is no page to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up views by id in it.
        // Subclasses choose the layout by overriding getLayoutId.
        setContentView(getLayoutId());

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // super runs first, then the WebView is released once the screen ends.
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // The WebView is paused along with the Activity, which stops its page processing while
            // the screen is hidden; onResume reverses this.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
