package com.jalravio.app.mpn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Opened by the video-call notification. The call itself runs on a service and device that are not
 * part of this app; this screen tells the patient that the clinic's call is waiting.
 */
public class video_llamada extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_video_llamada);
        Toolbar toolbar = findViewById(R.id.toolbar_video_llamada);
        setSupportActionBar(toolbar);
    }
}
