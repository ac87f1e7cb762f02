/*
 * Builds feed endpoint URLs by appending to one StringBuilder that starts at the fixed endpoint
 * base. The calls go in order: socialFeedsFeature first, then one route method, optionally undo,
 * then build. Each instance serves one URL, and calling two route methods appends both. Client,
 * show and user keys are read from KeyKeeper at the moment each route method runs.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;

import com.jalralor.showcase.persistent.KeyKeeper;

/** Builds the social feed endpoint URLs for the current client and show. */
public class SocialFeedsUrlBuilder {

    private static final String ENDPOINT = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/";

    private final KeyKeeper keyKeeper;
    /**
     * Never reset, so each appended piece stays until build.
     */
    private final StringBuilder url = new StringBuilder(ENDPOINT);

    public SocialFeedsUrlBuilder(Context context) {
        keyKeeper = KeyKeeper.getInstance(context);
    }

    public SocialFeedsUrlBuilder socialFeedsFeature() {
        url.append("SocialFeed/");
        return this;
    }

    public SocialFeedsUrlBuilder token() {
        url.append("token?clientId=").append(keyKeeper.getClientKey())
                .append("&showId=").append(keyKeeper.getShowKey())
                .append("&userKey=").append(keyKeeper.getUserKey());
        return this;
    }

    public SocialFeedsUrlBuilder getPosts(int position) {
        // After socialFeedsFeature, getPosts(-1) gives base +
        // "SocialFeed/posts?clientId=C&showId=S&position=-1".
        url.append("posts?clientId=").append(keyKeeper.getClientKey())
                .append("&showId=").append(keyKeeper.getShowKey())
                .append("&position=").append(position);
        return this;
    }

    public SocialFeedsUrlBuilder createPost() {
        url.append("createPost?clientId=").append(keyKeeper.getClientKey())
                .append("&showId=").append(keyKeeper.getShowKey());
        return this;
    }

    public SocialFeedsUrlBuilder getSpecificPost(String postId) {
        url.append("post?postId=").append(postId);
        return this;
    }

    /** like, flag, comment or delete of one post by the given badge. */
    public SocialFeedsUrlBuilder postAction(String action, String postId, String badgeId) {
        // postAction("like", "p1", "b7") appends "like?postId=p1&badgeId=b7".
        url.append(action).append("?postId=").append(postId).append("&badgeId=").append(badgeId);
        return this;
    }

    public SocialFeedsUrlBuilder undo(String flag) {
        // Starts with '&', so it must follow a route that already opened a query string;
        // undo("unlike") adds "&unlike=true".
        url.append('&').append(flag).append("=true");
        return this;
    }

    public String build() {
        return url.toString();
    }
}
