/*
 * Decides once, at construction, whether an email feature is on by searching the exhibitor setup
 * text for a marker word; the result never changes afterwards.
 */
package com.jalralor.showcase.setup;

import android.content.Context;

import com.jalralor.showcase.ui1.exhibitor.ExhibitorDisplaySetup;

/**
 * Whether users may email exhibitors (type 1: "email_exhibitor") or speakers (type 2:
 * "email_speaker"), from the show's exhibitor booth-group/email setup text.
 */
public class EmailFeatureSetup {
    public static final int EXHIBITOR = 1;
    public static final int SPEAKER = 2;

    private final boolean emailFunction;

    public EmailFeatureSetup(Context context, int type) {
        String setupText = ExhibitorDisplaySetup.readExhibitorSetupText(context);
        // Any type other than SPEAKER, unknown values included, checks the exhibitor marker. It is
        // a plain substring test, so the marker counts anywhere in the text.
        emailFunction = setupText.contains(type == SPEAKER ? "email_speaker" : "email_exhibitor");
    }

    public boolean hasEmailFunction() {
        return emailFunction;
    }
}
