/*
 * Reports whether TalkBack is among the enabled spoken-feedback accessibility services, and sets a
 * view's content description from a session or an individual using either the long or the short
 * text. The helpers are static, independent and keep no state.
 */
package com.jalralor.showcase.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;

import java.util.List;
import java.util.Objects;

public class AccessibilityUtils {


    /**
     * Each enabled service's settings activity name is compared with this value to recognise
     * TalkBack.
     */
    private static final String TALKBACK_SETTING_ACTIVITY_NAME = "com.android.talkback.TalkBackPreferencesActivity";


    /**
     * Returns true when any enabled spoken-feedback service matches. An empty list gives false.
     * Any exception, including the null check on the manager, is printed and also yields false.
     */
    public static boolean accessibilityEnable(Context mContext) {
        try {
            AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            boolean talkback = false;
            Objects.requireNonNull(am);
            List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);

            for (AccessibilityServiceInfo service : runningServices) {

                String id = service.getSettingsActivityName();
                // Services with no settings activity report null or empty here and are skipped.
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals(TALKBACK_SETTING_ACTIVITY_NAME)) {
                        talkback = true;
                    }
                }
            }
            return talkback;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static void setContextDescription(View view, SessionObject session, SessionDisplayConfig displayConfig, boolean isLongDesc) {

        if (isLongDesc) {
            // The flag passed on is always true on this branch.
            view.setContentDescription(session.getSessionDescriptionLong(displayConfig, isLongDesc));
        } else {
            view.setContentDescription(session.getSessionDescriptionShort());
        }
    }

    public static void setContextDescription(View view, IndividualObject individualObject, boolean isLongDesc) {

        if (isLongDesc) {
            view.setContentDescription(individualObject.getSessionDescriptionLong());
        } else {
            view.setContentDescription(individualObject.getSessionDescriptionShort());
        }
    }


}
