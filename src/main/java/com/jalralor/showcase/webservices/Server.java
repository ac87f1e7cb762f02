/*
 * Makes blocking OkHttp calls that return the response body as text: a plain GET, a POST with one
 * form field, and a three-field POST to the send-mail service. Every call goes through execute on
 * one shared client, so none may run on the main thread.
 */
package com.jalralor.showcase.webservices;

import android.content.Context;

import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls to the web services; call from a background thread.
 */
public class Server {

    /**
     * One static client shared by every instance, so connections and threads are pooled across
     * calls.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Plain GET; the whole request lives in the URL.
     */
    public String run(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * Posts one form field (a password, kept out of the URL) to the given URL.
     */
    public String post(String url, String name, String value) throws IOException {
        RequestBody body = new FormBody.Builder().add(name, value).build();
        return execute(new Request.Builder().url(url).post(body).build());
    }

    /**
     * Posts link_key, type and message as form fields to the send-mail URL, which comes from the
     * application context.
     */
    public String sendEmail(Context context, String linkKey, String type, String message) throws IOException {
        RequestBody body = new FormBody.Builder()
                .add("link_key", linkKey)
                .add("type", type)
                .add("message", message)
                .build();
        Request request = new Request.Builder()
                .url(TextWebservices.getInstance(context.getApplicationContext()).getSendMail())
                .post(body)
                .build();
        return execute(request);
    }

    /**
     * The HTTP status is not checked: an error response's body is returned the same way as a
     * success.
     */
    private String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before try-with-resources closes the response; null is returned
            // only when there is no body.
            return response.body() != null ? response.body().string() : null;
        }
    }
}
