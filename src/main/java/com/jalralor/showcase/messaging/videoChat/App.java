// Stand-in for the video-call engine the app hosts (no media server or devices here): keeps the call settings.
package com.jalralor.showcase.messaging.videoChat;

import android.content.Context;

/**
 * Call settings that VideoChatActivity opens with.
 */
public class App {

    public enum Modes {
        Mcu
    }

    private static App instance;

    private String channelId;
    private String userName;
    private Modes mode;
    private boolean audioOnly;

    public static synchronized App getInstance(Context context) {
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMode(Modes mode) {
        this.mode = mode;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    String getChannelId() {
        return channelId;
    }

    String getUserName() {
        return userName;
    }

    Modes getMode() {
        return mode;
    }

    boolean isAudioOnly() {
        return audioOnly;
    }
}
