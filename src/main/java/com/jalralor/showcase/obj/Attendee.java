package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;
import com.jalralor.showcase.utils.AttendeeFromBadge;

public class Attendee extends Person {
    private String badgeId;

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public int getBookmarkedType() {
        return 12;
    }

    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, AttendeeDetailActivity.class);
        intent.putExtra(AttendeeDetailActivity.ATTENDEE_JSON, new Gson().toJson(this));
        activity.startActivity(intent);
    }

    /**
     * Opens the detail of the attendee wearing this badge; nothing happens when no visible
     * attendee has it.
     */
    public static void openDetailActivityByBadgeIdIfNotNull(Activity activity, String badgeId) {
        Attendee attendee = (Attendee) AttendeeFromBadge.get(badgeId, activity, false);
        if (attendee != null) {
            attendee.openDetailActivity(activity);
        }
    }
}
