/*
 * Holds the time and place of a single run of a session as mutable strings filled by setters. The
 * fields mirror SessionObject's start, end, room, venue, room key and level, so the same column
 * values fit both classes.
 */
package com.jalralor.showcase.obj;

/**
 * One schedule row (time and place) of a session that runs more than once.
 */
public class Schedule {
    /**
     * Times are kept as raw text. Any formatting is left to the code that displays them.
     */
    private String sessionStartTime;
    private String sessionEndTime;
    private String sessionRoom;
    private String sessionVenue;
    private String sessionRoomKey;
    private String sessionLevel;

    public Schedule() {
    }

    public String getSessionStartTime() {
        return sessionStartTime;
    }

    public void setSessionStartTime(String sessionStartTime) {
        this.sessionStartTime = sessionStartTime;
    }

    public String getSessionEndTime() {
        return sessionEndTime;
    }

    public void setSessionEndTime(String sessionEndTime) {
        this.sessionEndTime = sessionEndTime;
    }

    public String getSessionRoom() {
        return sessionRoom;
    }

    public void setSessionRoom(String sessionRoom) {
        this.sessionRoom = sessionRoom;
    }

    public String getSessionVenue() {
        return sessionVenue;
    }

    public void setSessionVenue(String sessionVenue) {
        this.sessionVenue = sessionVenue;
    }

    public String getSessionRoomKey() {
        return sessionRoomKey;
    }

    public void setSessionRoomKey(String sessionRoomKey) {
        this.sessionRoomKey = sessionRoomKey;
    }

    public String getSessionLevel() {
        return sessionLevel;
    }

    public void setSessionLevel(String sessionLevel) {
        this.sessionLevel = sessionLevel;
    }
}
