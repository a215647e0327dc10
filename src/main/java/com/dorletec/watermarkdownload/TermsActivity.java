/*
 * Shows the bundled user terms page in a WebView built in code and placed in a container. Tapping
 * the title closes the screen, and onDestroy detaches and destroys the view.
 */
package com.dorletec.watermarkdownload;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TermsActivity extends Activity {
    private static final String TAG = "TermsActivity";
    private final String LANGUAGE_CN = "zh-CN";
    private WebView web_view;
    private TextView text_user_title;
    private FrameLayout web_view_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initView();
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);
        text_user_title = findViewById(R.id.text_user_title);
        text_user_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Built with the application context, so the WebView does not hold this activity.
        web_view = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        web_view.setLayoutParams(layoutParams);
        // A plain WebViewClient keeps link navigation inside this view instead of opening a
        // browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        web_view.loadUrl("file:///android_asset/user.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from the layout before destroy() releases it.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
