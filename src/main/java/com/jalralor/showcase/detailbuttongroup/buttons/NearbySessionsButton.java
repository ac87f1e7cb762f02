/*
 * Builds the nearby-sessions list for the session on screen and pushes it onto the detail screen.
 * The constructor keeps the Activity and the session. onButtonClick packs the session into a new
 * list fragment's arguments and hands the fragment to the hosting activity.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.os.Bundle;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.session.v6SessionDetailActivity;
import com.jalralor.showcase.ui1.session.v6SessionListFragment;
import com.google.gson.Gson;

/**
 * Opens, on top of the session detail, the list of sessions near this one (same level or venue,
 * same day, not over before it starts).
 */
public class NearbySessionsButton extends CustomButton {
    private final Activity activity;
    private final SessionObject sessionObject;

    public NearbySessionsButton(Activity activity, SessionObject sessionObject) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.sessionObject = sessionObject;
        defaltImage = R.drawable.nearby;
        label = "Nearby";
    }

    /**
     * The host must be a v6SessionDetailActivity, because the final cast throws ClassCastException
     * for any other activity.
     */
    public void onButtonClick() {
        Bundle arguments = new Bundle();
        arguments.putInt("NET_CODE", 11);
        // The session is passed as a Gson JSON string, under the same key that is then used as the
        // fragment's tag.
        arguments.putString(v6SessionListFragment.SESSION_FOR_NEARBY_SESSIONS, new Gson().toJson(sessionObject));
        v6SessionListFragment fragment = new v6SessionListFragment();
        fragment.setArguments(arguments);
        ((v6SessionDetailActivity) activity).addFragment(fragment, v6SessionListFragment.SESSION_FOR_NEARBY_SESSIONS);
    }
}
