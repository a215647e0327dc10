package com.dorletec.watermarkdownload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that hands each loaded page's HTML to its HtmlCallback. The HTML comes back through
 * a JavaScript interface, so the callback runs on the web view's bridge thread.
 */
public class KWebView extends WebView {

    public interface HtmlCallback {
        void onHtmlGet(String html);
    }

    private static final String JS_NAME = "kwebview";

    private HtmlCallback htmlCallback;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public KWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new HtmlBridge(), JS_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs inside the loaded page and passes its whole HTML to HtmlBridge.
                // onPageFinished may fire more than once, repeating the callback.
                view.loadUrl("javascript:window." + JS_NAME + ".onHtml(document.documentElement.outerHTML);");
            }
        });
    }

    public void setHtmlCallback(HtmlCallback htmlCallback) {
        this.htmlCallback = htmlCallback;
    }

    private class HtmlBridge {
        @JavascriptInterface
        public void onHtml(String html) {
            // Runs off the main thread, so the callback must post any view changes. A null
            // callback drops the HTML.
            if (htmlCallback != null) {
                htmlCallback.onHtmlGet(html);
            }
        }
    }
}
