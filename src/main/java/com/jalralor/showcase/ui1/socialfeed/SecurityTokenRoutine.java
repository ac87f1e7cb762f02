/*
 * Returns the feed API token. It reuses the stored token while it is under 50 minutes old;
 * otherwise it POSTs to the token endpoint and stores the new token. The fetch uses OkHttp's
 * blocking execute, so findToken must be called off the main thread.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.persistent.KeyKeeper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The API token for the feed calls: the stored one while it is fresh, else a new one from the server. */
public class SecurityTokenRoutine {

    /**
     * 50 * 60 * 1000 = 3,000,000 ms.
     */
    private static final long TOKEN_LIFETIME_MS = 50 * 60 * 1000L;

    private final Context context;

    public SecurityTokenRoutine(Context context) {
        this.context = context;
    }

    public String findToken() throws IOException, JSONException {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
        String token = keyKeeper.getAwsApiToken();
        // A stored token that is 49 minutes old is returned as it is; one that is 50 minutes old,
        // or an empty one, triggers a new request.
        if (!TextUtils.isEmpty(token)
                && System.currentTimeMillis() - keyKeeper.getAwsApiTokenTimeStamp() < TOKEN_LIFETIME_MS) {
            return token;
        }
        String url = new SocialFeedsUrlBuilder(context).socialFeedsFeature().token().build();
        // The body is empty because token() puts the client, show and user keys in the query
        // string.
        Request request = new Request.Builder().url(url)
                .method("POST", RequestBody.create(new byte[0], null))
                .build();
        try (Response response = new OkHttpClient().newBuilder().build().newCall(request).execute()) {
            // Reads the "token" field; a body without it throws JSONException to the caller, and
            // nothing is stored.
            token = new JSONObject(response.body().string()).getString("token");
        }
        // Stored only after the response parsed, so a failed fetch leaves the previous token in
        // KeyKeeper.
        keyKeeper.setAwsApiToken(token);
        return token;
    }
}
