/*
 * Reuses the player screen with the window set to full screen and the address read from a
 * different extra key.
 */
package com.dorletec.watermarkdownload;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * Plays the file or address given under "M3U8_URL" full screen.
 */
public class FullScreenActivity extends VideoPlayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is in place before the parent inflates the
        // player layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getUrlKey() {
        return "M3U8_URL";
    }
}
