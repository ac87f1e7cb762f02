/*
 * Fetches one page of posts with the bearer token and parses the JSON array body into Post objects
 * with Gson. The list then passes through Utils.setPostUserImageUrls before it is returned. The
 * call blocks on the network. The body is parsed whatever the status, so a reply that isn't a JSON
 * array surfaces as a JSONException.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;

import com.google.gson.Gson;
import com.jalralor.showcase.feed.Utils.Utils;
import com.jalralor.showcase.feed.obj.Post;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One page of posts from position down (-1 = the newest), with the posters' picture keys filled in. */
public class SocialFeedPostRetrieveSubRoutine {

    public static List<Post> getPostsFrom(Context context, String token, int position)
            throws IOException, JSONException {
        String url = new SocialFeedsUrlBuilder(context).socialFeedsFeature().getPosts(position).build();
        Request request = new Request.Builder().url(url)
                .method("GET", null)
                .addHeader("Authorization", "Bearer " + token)
                .build();
        String body;
        try (Response response = new OkHttpClient().newBuilder().build().newCall(request).execute()) {
            // The body is read inside try-with-resources, so the response is closed before any
            // parsing starts.
            body = response.body().string();
        }
        JSONArray array = new JSONArray(body);
        Gson gson = new Gson();
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned back into text and parsed by Gson, so Post's Gson field
            // mapping decides which keys are read.
            posts.add(gson.fromJson(array.getJSONObject(i).toString(), Post.class));
        }
        // The caller receives whatever list Utils returns.
        return new Utils().setPostUserImageUrls(posts, context);
    }
}
