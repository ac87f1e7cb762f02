/*
 * Deletes a post on the feed server from a background thread, so it can be called from the UI
 * thread. It fetches a security token and builds the delete URL from the post id and the user's
 * badge id. It then sends a POST with an empty body and a Bearer header. The caller gets no result
 * or callback, and a failure only prints a stack trace.
 */
package com.jalralor.showcase.feed;

import androidx.fragment.app.FragmentActivity;

import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.socialfeed.SecurityTokenRoutine;
import com.jalralor.showcase.ui1.socialfeed.SocialFeedsUrlBuilder;

import org.json.JSONException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Feed actions on one post that need no screen of their own. */
public class FeedFragment {

    /** Deletes the user's own post on the server (off the main thread). */
    public void deletePost(final Post post, final FragmentActivity activity) {
        new Thread(() -> {
            try {
                String token = new SecurityTokenRoutine(activity).findToken();
                String url = new SocialFeedsUrlBuilder(activity).socialFeedsFeature()
                        .postAction("delete", post.getId(), KeyKeeper.getInstance(activity).getUserBadgeID())
                        .build();
                // OkHttp rejects a POST without a body, so an empty body with no media type is
                // sent.
                Request request = new Request.Builder().url(url)
                        .method("POST", RequestBody.create(new byte[0], null))
                        .addHeader("Authorization", "Bearer " + token)
                        .build();
                try (Response response = new OkHttpClient().newBuilder().build().newCall(request).execute()) {
                    // The reply is read and thrown away, and the status code is never checked.
                    response.body().string();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
