/*
 * Holds one notification as an immutable value: every field is set once in the constructor and
 * only read afterwards. Callers branch on getType against the two constants to decide how a row is
 * handled.
 */
package com.jalralor.showcase.obj;

/**
 * One row of the notification list: a show alert (type 1) or a chat message (type 2). An alert's
 * link key is what marks it past; a chat message has none and is marked read instead.
 */
public class NotificationV2 {
    public static final int TYPE_ALERT = 1;
    public static final int TYPE_CHAT = 2;

    private final String keyId;
    private final String linkKey;
    private final String description;
    private final String createdDate;
    /**
     * Expected to be TYPE_ALERT or TYPE_CHAT, but the constructor stores any int as given.
     */
    private final int type;
    private final String swipeDirection;
    private final String directionKey;
    private final String sessionKey;

    /**
     * Arguments are stored without checks, so null strings pass straight through to the getters.
     */
    public NotificationV2(String keyId, String linkKey, String description, String createdDate, int type,
                          String swipeDirection, String directionKey, String sessionKey) {
        this.keyId = keyId;
        this.linkKey = linkKey;
        this.description = description;
        this.createdDate = createdDate;
        this.type = type;
        this.swipeDirection = swipeDirection;
        this.directionKey = directionKey;
        this.sessionKey = sessionKey;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public String getDescription() {
        return description;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getCreatedDate() {
        return createdDate;
    }

    public int getType() {
        return type;
    }

    public String getSwipeDirection() {
        return swipeDirection;
    }

    public String getDirectionKey() {
        return directionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
