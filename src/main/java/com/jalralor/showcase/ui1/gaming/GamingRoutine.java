/*
 * Static helpers that talk to a remote gaming service over HTTP: they read the leaderboard and one
 * user's achievement, check whether a stamp exists and post a new stamp. Each call builds its own
 * OkHttpClient and runs the request synchronously, so callers must stay off the UI thread, as
 * GamingFragment does with its worker thread. Client, show and user keys come from KeyKeeper or
 * from the caller and are concatenated into the query string. Responses are parsed with Gson into
 * model classes, or with org.json where only one field is needed.
 */
package com.jalralor.showcase.ui1.gaming;

import android.app.Activity;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GamingRoutine {

    /**
     * Appends source=mobile only when isMobile is true. The body is parsed whatever the HTTP
     * status, so an error body yields whatever Gson can map from it, and an IOException from the
     * call reaches the caller.
     */
    public static LeadingBoardObj retrievalLeaderBoard(String client_key, String show_key, String user_id, boolean isMobile) throws IOException {
        LeadingBoardObj leadingBoard = null;
        String urlString = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/analytics/getLeaderboard?clientId="+client_key+"&showId="+show_key+"&userKey="+user_id;

        if(isMobile){
            urlString += "&source=mobile";
        }

        OkHttpClient client = new OkHttpClient().newBuilder().build();

        RequestBody okBody = null;
        Request request = new Request.Builder()
                .url(urlString)
                .method("GET", okBody)
                .build();
        Response response;
        response = client.newCall(request).execute();
        Gson gson = new Gson();
        leadingBoard = gson.fromJson(response.body().string(), LeadingBoardObj.class);
        return leadingBoard;
    }

    /**
     * Returns null for any non-2xx status. The body is read before the status check, so it is
     * consumed in both cases.
     */
    public static IndividualAchievement findIndividualAchievementByParentKey(Activity activity, String parentKey) throws IOException {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        String url = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Gaming/GetGamingUserDetails?clientId="+keyKeeper.getClientKey()+"&showId="+keyKeeper.getShowKey()+"&userKey="+parentKey;
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        RequestBody body = null;
        Response response;
        Request request = new Request.Builder()
                .url(url)
                .method("GET", body)
                .build();
        response = client.newCall(request).execute();
        String responseString = response.body().string();
        if(response.isSuccessful()){
            Gson gson = new Gson();
            return gson.fromJson(responseString, IndividualAchievement.class);
        }
        else {
            return null;
        }
    }

    /**
     * Returns false only when a successful response has the message "No result found". A network
     * error, an error status, a missing message or unreadable JSON all return true.
     */
    public static boolean checkExhibitorDetailGamingPoints(Activity activity, String accessToken, String parentKey, String type, String subType){
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        String url = "https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Gaming/checkStamp?client_id="+keyKeeper.getClientKey()+"&show_id="+keyKeeper.getShowKey()+"&parent_key="+parentKey+"&user_id="+keyKeeper.getUserKey()+"&link_key=&type="+type+"&sub_type="+subType;
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        RequestBody requestBody = null;

        Request request = new Request.Builder()
                .url(url)
                .method("GET", requestBody)
                .addHeader("Authorization", "Bearer "+accessToken)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(response != null && response.isSuccessful()){
            try {
                JSONObject resp = new JSONObject(response.body().string());
                if(resp.getString("message").equals("No result found")){
                    return false;
                }
            } catch (JSONException  | IOException exception){
                exception.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sends the stamp as JSON shaped {"query": {...}} with an empty link_key and source "mobile".
     * It returns the response body on success and an empty string on a network error or a non-2xx
     * status, so callers cannot tell those two failures apart.
     */
    public static String postPoints(Activity activity, String parent_key, String type, String sub_type, String points, String gaming_id) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        String resp = "";
        JSONObject body = new JSONObject();
        JSONObject query = new JSONObject();
        try {
            query.put("client_id", keyKeeper.getClientKey());
            query.put("show_id", keyKeeper.getShowKey());
            query.put("user_id", keyKeeper.getUserKey());
            query.put("link_key", "");
            query.put("parent_key", parent_key);
            query.put("source", "mobile");
            query.put("type", type);
            query.put("sub_type", sub_type);
            query.put("points", points);
            query.put("gaming_id", gaming_id);
            // Current milliseconds times 1000 as a string, e.g. 1500 ms becomes "1500000".
            query.put("start_date_time", String.valueOf(System.currentTimeMillis() * 1000) );
            body.put("query", query);
        } catch (JSONException e){
            e.printStackTrace();
        }
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // The JSON is sent even if a put above failed, in which case it holds whatever fields were
        // added before the exception.
        RequestBody body1 = RequestBody.create(MediaType.parse("application/json"), body.toString());
        Request request = new Request.Builder()
                .url("https://data.mongodb-api.com/app/YOUR_APP_ID/endpoint/Gaming/addStamp")
                .method("POST", body1)
                .build();
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return resp;
        }

        if(response.isSuccessful()){
            try {
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resp;
    }

    /** The bookmarked session's stamp (type 1 as the bookmark; no points of its own, the game server scores it). */
    public static String postBookmarkedSessionGaming(Activity activity, String parent_key){
        return postPoints(activity, parent_key, "1", "1", "0", "");
    }
}
