/*
 * Gson model nested in Post. Any of its lists may be null when the JSON lacks them;
 * FeedDetailActivity checks commentsBy for null.
 */
package com.jalralor.showcase.feed.obj;

import java.util.List;

/** Who posted, the comments and the badge ids of those who liked a post. */
public class UserPosting {

    /**
     * Public as well as exposed through getUser.
     */
    public User user;
    private List<Comment> commentsBy;
    private List<String> likesBy;

    public User getUser() {
        return user;
    }

    public List<Comment> getCommentsBy() {
        return commentsBy;
    }

    public List<String> getLikesBy() {
        return likesBy;
    }

    public void setLikesBy(List<String> likesBy) {
        this.likesBy = likesBy;
    }

    /**
     * Identity of a poster or commenter. Comment reuses this type, and the comment list shows null
     * names as empty.
     */
    public static class User {
        private String firstName;
        private String lastName;
        private String badgeId;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getBadgeId() {
            return badgeId;
        }
    }
}
