package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalralor.showcase.dbdownload.AsyncRespond;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Signs the user in to the show (user_login) and stores the user's keys.
 */
public class LoginRoutineAsync extends AsyncTask<Void, Void, AsyncRespond> {

    /**
     * Holds the activity weakly, so a running task does not keep it in memory.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final String showKey;
    private final String email;
    private final String password;
    private final String accessToken;
    private final AsyncPre preDelegate;
    private final AsyncPost postDelegate;

    /**
     * Pass an empty or null accessToken to sign in by email and password; otherwise the token is
     * used instead.
     */
    public LoginRoutineAsync(Activity activity, String showKey, String email, String password, String accessToken,
                             AsyncPre preDelegate, AsyncPost postDelegate) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.showKey = showKey;
        this.email = email;
        this.password = password;
        this.accessToken = accessToken;
        this.preDelegate = preDelegate;
        this.postDelegate = postDelegate;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work starts.
        preDelegate.processStart();
    }

    @Override
    protected AsyncRespond doInBackground(Void... voids) {
        AsyncRespond response = new AsyncRespond();
        // Only the application context is used beyond this point.
        Context context = activityWeakReference.get().getApplicationContext();
        TextWebservices webservices = TextWebservices.getInstance(context);
        // The response carries an error message only on failure; on success it is returned with no
        // message set.
        try {
            // The password goes in the request body, not in the URL.
            JSONObject result = new JSONObject(TextUtils.isEmpty(accessToken)
                    ? new Server().post(webservices.getMyPlannerLoginUrl(email, showKey), "password", password)
                    : new Server().run(webservices.getMyPlannerAuth0Url(accessToken)));
            // A missing SUCCESS field counts as false.
            if (!result.optBoolean("SUCCESS")) {
                // The server's MESSAGE is shown when present, otherwise a generic text.
                response.setErrorMessage(result.optString("MESSAGE", "Unable to sign in"));
                return response;
            }
            // USER_KEY is required: if it is missing, getString throws JSONException and the
            // generic sign-in error is returned. Missing optional fields are stored as empty
            // strings or 0.
            String userKey = result.getString("USER_KEY");
            KeyKeeper keyKeeper = KeyKeeper.getInstance(context);
            keyKeeper.setUserKey(userKey);
            keyKeeper.setApplicationKey(result.optString("APPLICATION_KEY"));
            // The email and password given by the caller are stored as well, not values from the
            // server.
            keyKeeper.setUserEmail(email);
            keyKeeper.setUserPassword(password);
            keyKeeper.setUserFirstName(result.optString("FIRST_NAME"));
            keyKeeper.setUserLastName(result.optString("LAST_NAME"));
            keyKeeper.setUserBadgeID(result.optString("BADGE_ID"));
            keyKeeper.setRoleTitle(result.optString("ROLE_TITLE"));
            keyKeeper.setRoleType(result.optInt("ROLE_TYPE"));
            keyKeeper.setAccessRights(result.optString("ACCESS_RIGHTS"));
            keyKeeper.setParentKeys(result.optString("PARENT_KEYS"));
            keyKeeper.setInvdtlKeys(result.optString("INVDTL_KEYS"));
            // Points the user folder at the new user key after the keys are saved.
            Folder.getInstance(context).setCurrentUserFolder(userKey);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            response.setErrorMessage("Unable to sign in, please try again");
        }
        return response;
    }

    @Override
    protected void onPostExecute(AsyncRespond response) {
        // Runs on the UI thread with the result from doInBackground.
        postDelegate.processFinish(response);
    }

    public interface AsyncPre {
        void processStart();
    }

    public interface AsyncPost {
        void processFinish(AsyncRespond response);
    }
}
