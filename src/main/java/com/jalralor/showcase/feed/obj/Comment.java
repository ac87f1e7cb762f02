/*
 * Gson model of one comment. Every field except userImageKeyId has only a getter, so those values
 * come only from deserialized JSON.
 */
package com.jalralor.showcase.feed.obj;

/** One comment on a post; userImageKeyId is filled locally (feed Utils) for the avatar. */
public class Comment {

    private UserPosting.User user;
    private String comment;
    /**
     * The comment list treats a value of 0 as having no timestamp.
     */
    private long created;
    private String userImageKeyId;

    public UserPosting.User getUser() {
        return user;
    }

    public String getComment() {
        return comment;
    }

    public long getCreated() {
        return created;
    }

    public String getUserImageKeyId() {
        return userImageKeyId;
    }

    public void setUserImageKeyId(String userImageKeyId) {
        this.userImageKeyId = userImageKeyId;
    }
}
