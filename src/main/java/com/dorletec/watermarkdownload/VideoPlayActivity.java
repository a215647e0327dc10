/*
 * Reads a path or address from the intent under a key that subclasses can change, gives it to a
 * video view with playback controls and starts playing at once.
 */
package com.dorletec.watermarkdownload;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the file or address given under "video_url".
 */
public class VideoPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(getUrlKey()));
        videoView.start();
    }

    /**
     * FullScreenActivity overrides this; a missing extra makes getStringExtra return null, which
     * is then passed on as the video path.
     */
    protected String getUrlKey() {
        return "video_url";
    }
}
