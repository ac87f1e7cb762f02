/*
 * Turns a notification's target type into the Intent for the screen it opens. convertTypeToInt
 * maps a type name, trimmed and in any case, or a numeric string to an int code.
 * createIntentByType switches on that code and puts the object's key or serialized object into the
 * Intent.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.individual.attendee.AttendeeDetailActivity;

/**
 * The screen a notification opens, by target type: 1 session, 3 exhibitor, 5 attendee; any other
 * type (6 = the show) opens the notification list on the home screen.
 */
public class StartingActivityHelper {
    public static final int SESSION = 1;
    public static final int EXHIBITOR = 3;
    public static final int ATTENDEE = 5;
    public static final int SHOW = 6;

    /**
     * Example: " Exhibitor " gives 3, "5" gives 5, "12" gives 12 unchanged, and "abc" gives -1. In
     * createIntentByType, any code not listed falls to the home screen.
     */
    public static int convertTypeToInt(String type) {
        switch (type.trim().toLowerCase()) {
            case "session":
                return SESSION;
            case "exhibitor":
                return EXHIBITOR;
            case "attendee":
                return ATTENDEE;
            case "show":
                return SHOW;
            default:
                try {
                    return Integer.parseInt(type.trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
        }
    }

    public static Intent createIntentByType(Context context, int mode, String objectKey, String parentKey, String title, long timestamp) {
        Intent intent;
        switch (mode) {
            case SESSION:
                intent = new Intent(context, HomeActivity.class).putExtra(HomeActivity.SESSION_NOTIFICATION_EXTRA, objectKey);
                break;
            case EXHIBITOR:
                // The exhibitor screen receives an Exhibitor whose JSON holds only its key.
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setKeyId(objectKey);
                intent = new Intent(context, ExhibitorDetailActivity.class).putExtra(ExhibitorDetailActivity.EXHIBITOR_JSON, new Gson().toJson(exhibitor));
                break;
            case ATTENDEE:
                // The attendee is looked up by parentKey, not objectKey. When none is found, the
                // missing break lets control fall into default, so the home notification list
                // opens instead.
                Attendee attendee = AttendeeFromUserKey.get(parentKey, context, true);
                if (attendee != null) {
                    intent = new Intent(context, AttendeeDetailActivity.class).putExtra(AttendeeDetailActivity.ATTENDEE_JSON, new Gson().toJson(attendee));
                    break;
                }
            default:
                intent = new Intent(context, HomeActivity.class).putExtra(HomeActivity.GENERIC_EXTRA, "notification");
        }
        // NEW_TASK lets the Intent start an activity from a non-activity context.
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
