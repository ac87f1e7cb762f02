// Stand-in for the video-call engine's call screen (no media server or devices here): hanging up returns RESULT_OK.
package com.jalralor.showcase.messaging.videoChat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

/**
 * Shows the channel, user and mode from App; hanging up counts as a finished call.
 */
public class VideoChatActivity extends AppCompatActivity {

    private static boolean activityActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        App app = App.getInstance(this);
        ((TextView) findViewById(R.id.textView_call_info)).setText(getString(R.string.video_chat_info,
                app.isAudioOnly() ? getString(R.string.video_chat_audio) : getString(R.string.video_chat_video),
                app.getChannelId(), app.getUserName(), String.valueOf(app.getMode())));
        findViewById(R.id.button_hang_up).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityActive = false;
    }

    public static boolean isActivityActive() {
        return activityActive;
    }
}
