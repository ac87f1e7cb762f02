/*
 * Builds the like or unlike URL for a post under the stored badge ID and sends it with the bearer
 * token through SocialFeedPostFlagSubRoutine.postAction. The result is null when the server
 * refuses. The call blocks, so it must run off the main thread.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.json.JSONException;

import java.io.IOException;


/** Likes or unlikes a post as the signed-in user's badge; returns the post as the server now has it. */
public class SocialFeedPostLikeSubRoutine {

    public static Post likePostById(Activity activity, String token, Post post, boolean unlike)
            throws IOException, JSONException {
        SocialFeedsUrlBuilder builder = new SocialFeedsUrlBuilder(activity).socialFeedsFeature()
                .postAction("like", post.getId(), KeyKeeper.getInstance(activity).getUserBadgeID());
        if (unlike) {
            // Unlike uses the like URL plus "&unlike=true".
            builder.undo("unlike");
        }
        return SocialFeedPostFlagSubRoutine.postAction(builder.build(), token);
    }
}
