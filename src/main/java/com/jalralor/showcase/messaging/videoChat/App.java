package com.jalralor.showcase.messaging.videoChat;

import android.content.Context;

/**
 * Stand-in for the call engine the app hosts (a media server and devices are not here): it keeps
 * the call settings that VideoChatActivity opens with.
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
