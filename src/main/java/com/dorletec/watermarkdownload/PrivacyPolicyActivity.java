/*
 * Lets the parent class build the page, then replaces its title and loads the bundled policy file
 * into the first child of the web container.
 */
package com.dorletec.watermarkdownload;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The privacy policy page: TermsActivity's screen showing privacy.html.
 */
public class PrivacyPolicyActivity extends TermsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.text_user_title)).setText("< 隐私政策");
        FrameLayout container = findViewById(R.id.web_view_container);
        ((WebView) container.getChildAt(0)).loadUrl("file:///android_asset/privacy.html");
    }
}
