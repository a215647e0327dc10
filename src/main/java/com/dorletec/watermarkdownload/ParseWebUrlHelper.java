/*
 * One shared helper drives a web view. init creates it for an address and wires its client,
 * startParse loads the page, and stopParse halts loading. While the page loads, every requested
 * resource whose address contains ".m3u8" goes to onFindUrl. Load failures go to onError with the
 * failing address, and the finished page's address goes to onFinish.
 */
package com.dorletec.watermarkdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page in a web view and reports each .m3u8 address the page requests.
 */
public class ParseWebUrlHelper {

    public interface OnParseWebUrlListener {
        void onFindUrl(String url);

        void onError(String reqUrl);

        void onFinish(String videoSource);
    }

    private static volatile ParseWebUrlHelper mInstance;

    /**
     * Read each time a callback fires, so a listener set after init is still used; with none set,
     * events are dropped.
     */
    private OnParseWebUrlListener onParseListener;

    private WebView mWebView;

    private String mUrl;

    public static ParseWebUrlHelper getInstance() {
        if (mInstance == null) {
            synchronized (ParseWebUrlHelper.class) {
                if (mInstance == null) {
                    mInstance = new ParseWebUrlHelper();
                }
            }
        }
        return mInstance;
    }

    public void setOnParseListener(OnParseWebUrlListener onParseListener) {
        this.onParseListener = onParseListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Activity activity, String url) {
        mUrl = url;
        // Each init creates a new web view, and later startParse and stopParse calls reach only
        // the newest one.
        mWebView = new WebView(activity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String resUrl) {
                // This is a substring test, so ".m3u8" anywhere in the address matches, even in
                // the query, and one page can report several addresses.
                if (resUrl.contains(".m3u8") && onParseListener != null) {
                    onParseListener.onFindUrl(resUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (onParseListener != null) {
                    onParseListener.onFinish(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (onParseListener != null) {
                    onParseListener.onError(failingUrl);
                }
            }
        });
    }

    /**
     * Needs init first, since mWebView is only assigned there and is null before that.
     */
    public void startParse() {
        mWebView.loadUrl(mUrl);
    }

    /**
     * Does nothing if init has never run.
     */
    public void stopParse() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }
}
