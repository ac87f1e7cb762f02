/*
 * Gson fills the fields from the server's JSON. problems and userImageUrl also have setters, and
 * the detail screen uses the latter to carry the avatar URL over to a post that replaces this one.
 */
package com.jalralor.showcase.feed.obj;

import java.util.List;

/** One social feed post, as the feed server sends it (Gson; JSON keys = field names). */
public class Post {

    /**
     * Server id used in the feed action URLs for commenting and deleting.
     */
    private String id;
    private int position;
    private long created;
    private Entity entity;
    private UserPosting userPosting;
    private List<String> problems;
    private String userImageUrl;

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public long getCreated() {
        return created;
    }

    public Entity getEntity() {
        return entity;
    }

    public UserPosting getUserPosting() {
        return userPosting;
    }

    public List<String> getProblems() {
        return problems;
    }

    public void setProblems(List<String> problems) {
        this.problems = problems;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
