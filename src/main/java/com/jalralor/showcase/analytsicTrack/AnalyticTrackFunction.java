/*
 * Records user activity in two ways: locally, by running a query built from an object key and type
 * code on the user database, and remotely, by posting to web services on a background thread. The
 * URL-based execute sends a caller-supplied body to the web services domain with the stored show,
 * user, application and device keys appended. Its failures are saved to a work queue for a later
 * resend. A server reply that the bookmark already exists replaces the local bookmark with the
 * server's copy. The click execute posts a fixed-shape JSON event and ignores the reply.
 */
package com.jalralor.showcase.analytsicTrack;

import android.app.Activity;
import android.content.Context;

import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.webservices.WebServices;

import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticTrackFunction {

    private final Context context;
    private final String query;

    public static final int EXHIBITOR_PROFILE = 1;

    public static final int SESSION_PROFILE = 2;

    public static final int SPEAKER_PROFILE = 3;

    public static final int SPONSOR_PROFILE = 4;

    public static final int SPONSOR_PAGE = 5;

    public static final int FLOOR_PLAN = 6;

    public static final int MY_PLANNER = 9;

    public static final int SPLASH_PAGE = 10;

    public static final int BANNER_CLICKED = 12;

    public static final int EXHIBITOR_EMAIL_SENT = 15;

    public static final int SPEAKER_EMAIL_SENT = 16;

    public static final int EXHIBITOR_WEBSITE_VISITED = 22;

    public static final int NOTIFICATION = 54;

    public static final int TWITTER = 8;

    public static final int NOTE = 99;


    /**
     * Builds the analytics query up front from the object key and type code; nothing touches the
     * database until execute() passes it on.
     */
    public AnalyticTrackFunction(Context context, String objectkey, int type) {
        this.context = context;
        query = QueryLibrary.UserDb.with(context).buildAnalyticQueryWith(objectkey, type);
    }

    public void execute() {
        DatabaseHelper.getInstance(context)
                .dbaExecutor(query, false);
    }


    public static final String UPDATE_NOTES_ACTION = "&action=update_notes";

    public static final String UPDATE_BOOKMARK_ACTION = "&action=update_bookmark";

    public static final String INSERT_BOOKMARK_ACTION = "&action=insert";

    public static final String EXECUTE_BOOKMARK_NOTES = "execute_bookmark_notes";

    public static final String EXECUTE_ANALYTICS = "execute_analytics";

    /**
     * Starts a new thread on each call and returns at once, so the caller gets no result and calls
     * can finish in any order. urlLink is appended directly to the domain and followed by
     * &show_key=..., so it is expected to carry a query string already; objecKey is only used to
     * find the local bookmark to replace.
     */
    public static void execute(Activity activity, String urlLink, String jsn, String objecKey) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KeyKeeper keykeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                // Declared outside the try so the IOException handler can queue the same full URL.
                String urlD = null;
                try {
                    String applicationKey = keykeeper.getApplicationKey();
                    urlD = WebServices.getInstance(activity.getApplicationContext())
                            .getWebServicesDomainName() + urlLink
                            + "&show_key=" + keykeeper.getShowKey()
                            + "&user_key=" + keykeeper.getUserKey()
                            + "&application_key=" + applicationKey
                            + "&device_key=" + keykeeper.getDeviceID()
                            + "&Db_version=1.0&Code_version=1.1";

                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();
                    // jsn is passed through as-is with a text media type and a form-urlencoded
                    // Content-Type header, so the caller supplies the final body format.
                    MediaType mediaType = MediaType.parse("text");
                    RequestBody body = RequestBody.create(mediaType, jsn);
                    Request request = new Request.Builder()
                            .url(urlD)
                            .method("POST", body)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .build();

                    String responseS = null;
                    // A blocking call, which is why this runs on the worker thread; the body is
                    // read once into responseS, since it can only be consumed once.
                    Response response = client.newCall(request).execute();
                    if (response.body() != null) {
                        responseS = response.body().string();
                    }

                    // Only a successful HTTP status with a body is parsed; any other status or a
                    // missing body goes straight to the retry queue.
                    if (response.isSuccessful() && responseS != null) {
                        JSONObject jsonObject = new JSONObject(responseS);
                        String message = jsonObject.getString("MESSAGE");
                        boolean s = jsonObject.getBoolean("SUCCESS");

                        // A case-insensitive match on the server message. The local bookmark for
                        // objecKey is deleted first, then the first DATA entry, if any, is stored
                        // with its SUB_TYPE, KEY_ID and LINK_KEY, so an empty DATA array leaves no
                        // local bookmark.
                        if (message.equalsIgnoreCase("Bookmark Already Exists")) {
                            // Replace the local bookmark with the one the server already has
                            Context context = activity.getApplicationContext();
                            String bookmarKeyBYObjectKey = Bookmark.findBookmarkDbKeyIdBYObjectKey(context, objecKey);
                            Bookmark.removeCompletely(context, bookmarKeyBYObjectKey);

                            String data = jsonObject.getString("DATA");
                            JSONArray jArray = new JSONArray(data);
                            if (jArray.length() > 0) {
                                String s1 = jArray.getString(0);
                                JSONObject jsnOb = new JSONObject(s1);
                                String keyId = jsnOb.getString("KEY_ID");
                                String linkKey = jsnOb.getString("LINK_KEY");
                                int subType = jsnOb.getInt("SUB_TYPE");
                                Bookmark.insertBookmarkRecordToDb(context, subType, keyId, linkKey);
                            }

                        } else if (!s && !message.equals("Duplicate Key")) {
                            // Reached when SUCCESS is false and MESSAGE is not exactly Duplicate
                            // Key, so a duplicate is dropped rather than resent; a true SUCCESS
                            // with any other message needs nothing more.
                            queueForRetry(activity.getApplicationContext(), urlD, jsn);
                        }

                    } else {
                        // Queue the request to retry later
                        queueForRetry(activity.getApplicationContext(), urlD, jsn);
                    }
                } catch (IOException e) {
                    // A network or read failure; urlD is already set by now because the URL is
                    // built before the call.
                    e.printStackTrace();
                    // Queue the request to retry later
                    queueForRetry(activity.getApplicationContext(), urlD, jsn);
                } catch (JSONException e) {
                    // A malformed reply, or one missing MESSAGE, SUCCESS or the DATA fields, is
                    // only logged and is not queued for retry.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /** Saves a post to the work queue with its URL and body, so that it is sent again later. */
    private static void queueForRetry(Context context, String url, String jsn) {
        DatabaseHelper.getInstance(context).getWritableDatabase()
                .execSQL(QueryLibrary.UserDb.with(context).insertIntoWorkQueue(url, jsn));
    }

    /**
     * Sends one click event with type 103, zero points and an empty gaming_id to a fixed webhook
     * on a new thread. The reply body is read and discarded, and failures are only logged, with no
     * retry queue.
     */
    public static void execute(Activity activity, String parentKey, String linkKey, int subType) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                KeyKeeper keykeeper = KeyKeeper.getInstance(activity.getApplicationContext());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("client_id", keykeeper.getClientKey());
                    jsonObject.put("show_id", keykeeper.getShowKey());
                    jsonObject.put("user_id", keykeeper.getUserKey());
                    jsonObject.put("parent_key", parentKey);
                    jsonObject.put("link_key", linkKey);
                    jsonObject.put("gaming_id", "");
                    jsonObject.put("source", "mobile");
                    jsonObject.put("type", 103);
                    jsonObject.put("sub_type", subType);
                    jsonObject.put("points", 0);
                    // Holds whole seconds, not milliseconds: for example 1700000000123 ms becomes
                    // 1700000000.
                    long epochMilli = new Date().getTime() / 1000;
                    jsonObject.put("start_date_time", epochMilli);
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .build();
                    MediaType mediaType = MediaType.parse("text");
                    RequestBody body = RequestBody.create(mediaType, jsonObject.toString());


                    Request request = new Request.Builder()
                            .url("https://webhooks.mongodb-stitch.com/api/client/v2.0/app/YOUR_APP_ID/service/analytics/incoming_webhook/webhook_test_clicks")
                            .method("POST", body)
                            .addHeader("Content-Type", "application/x-www-form-urlencoded")
                            .build();

                    Response response = client.newCall(request).execute();

                    if (response.body() != null) {
                        response.body().string();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }
}
