/*
 * Sends flag and unflag actions for a post and holds postAction, the POST helper that the like
 * routine also uses. Both calls block on the network, so they must run off the main thread. The
 * confirmation dialog is posted back to the UI thread only when the server accepted the action.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.app.Activity;

import com.google.gson.Gson;
import com.jalralor.showcase.feed.Utils.Utils;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;

import org.json.JSONException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Flags a post for review (or takes the flag back) as the signed-in user's badge, then tells the user. */
public class SocialFeedPostFlagSubRoutine {

    public static Post flagPostById(Activity activity, String token, String postId, boolean unflag)
            throws IOException, JSONException {
        // The action is made in the name of the stored badge ID.
        SocialFeedsUrlBuilder builder = new SocialFeedsUrlBuilder(activity).socialFeedsFeature()
                .postAction("flag", postId, KeyKeeper.getInstance(activity).getUserBadgeID());
        if (unflag) {
            // Unflag uses the flag URL plus "&unflag=true".
            builder.undo("unflag");
        }
        Post post = postAction(builder.build(), token);
        if (post != null) {
            // flagDialog gets true for a flag and false for an unflag.
            activity.runOnUiThread(() -> new Utils().flagDialog(!unflag, activity));
        }
        return post;
    }

    /** POSTs a post action; the updated post, or null when the server refused it. */
    static Post postAction(String url, String token) throws IOException {
        // Empty body, since the action, post and badge are all carried in the URL.
        Request request = new Request.Builder().url(url)
                .method("POST", RequestBody.create(new byte[0], null))
                .addHeader("Authorization", "Bearer " + token)
                .build();
        try (Response response = new OkHttpClient().newBuilder().build().newCall(request).execute()) {
            String body = response.body().string();
            // The body is read before the status check; a non-2xx status returns null instead of
            // throwing, while network failures still throw IOException.
            return response.isSuccessful() ? new Gson().fromJson(body, Post.class) : null;
        }
    }
}
