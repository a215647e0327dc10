/*
 * Shows a fixed layout and nothing more; no input handling or state is attached here.
 */
package com.dorletec.watermarkdownload;

import android.app.Activity;
import android.os.Bundle;

/**
 * The "支持作者" page.
 */
public class PayMeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_me);
    }
}
