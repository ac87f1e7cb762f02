/*
 * Inflates a header, a text and a button into the card. setCeCreditContent makes the card visible,
 * fills the header and credit text, and hides the button. collectRemoveCeCredit then shows the
 * button, whose clicks insert or delete an itinerary row and switch between the claim and remove
 * states. Each click handler replaces the previous listener, so the button holds one action at a
 * time.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.Formatter;
import com.google.android.material.button.MaterialButton;

import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

/**
 * Card with a header, a text and one action button; on the session detail it shows the session's
 * CE credits and lets the user claim (or give back) them once the session has ended or is on
 * demand.
 */
public class CustomTextWithButtonCard extends LinearLayout {
    private final CustomDetailCardHeader header;
    private final TextView textView;
    private final MaterialButton button;

    public CustomTextWithButtonCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_view_text_with_button_card, this, true);
        header = findViewById(R.id.cv_c_header);
        textView = findViewById(R.id.text_with_button_text);
        button = findViewById(R.id.text_with_button_button);
    }

    public void setCeCreditContent(Activity activity, String sessionKey, float credits, boolean earned, String endTime, boolean onDemand) {
        setVisibility(View.VISIBLE);
        header.getHeaderTextView().setText("CE Credits");
        // For credits 1.5 and earned true, the text reads "Earned credits: 1.5"; the float is
        // appended with Java's default float-to-string formatting.
        textView.setText(earned ? "Earned credits: " + credits : "Credits: " + credits);
        // The button is hidden here, so collectRemoveCeCredit must run after this method for the
        // claim button to appear.
        button.setVisibility(View.GONE);
    }

    /**
     * Claiming writes the credits into the user's itinerary (isConDetailCECredit 'true');
     * removing deletes that row again.
     */
    public void collectRemoveCeCredit(Activity activity, String sessionKey, float credits, String endTime, boolean onDemand) {
        Date end = Formatter.convertStringToDate(endTime);
        // Returns before showing the button while a session that is not on demand still has a
        // future end time; an end time that does not parse gives null and lets the button show.
        if (!onDemand && end != null && end.after(new Date())) {
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText("Claim Credits");
        button.setOnClickListener(v -> {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            ContentValues values = new ContentValues();
            // Each claim gets a fresh random UUID, upper-cased, as its row key.
            values.put("key_id", UUID.randomUUID().toString().toUpperCase());
            values.put("client_id", keyKeeper.getClientKey());
            values.put("show_id", keyKeeper.getShowKey());
            values.put("parent_key", keyKeeper.getApplicationKey());
            values.put("link_key", sessionKey);
            values.put("active", 1);
            values.put("type", 656);
            values.put("CE_credits", String.valueOf(credits));
            values.put("isConDetailCECredit", "true");
            values.put("create_date", new Timestamp(System.currentTimeMillis()).toString());
            DatabaseHelper.getInstance(activity.getApplicationContext()).db.insert("USER_DB.net_itinerary", null, values);
            // Redraws the text as earned; because that call hides the button, the next line makes
            // it visible again.
            setCeCreditContent(activity, sessionKey, credits, true, endTime, onDemand);
            button.setVisibility(View.VISIBLE);
            button.setText("Remove Credits");
            button.setOnClickListener(r -> {
                // Deletes every itinerary row for this session that carries isConDetailCECredit
                // 'true'.
                DatabaseHelper.getInstance(activity.getApplicationContext()).db.delete("USER_DB.net_itinerary",
                        "link_key = ? and isConDetailCECredit = 'true'", new String[]{sessionKey});
                setCeCreditContent(activity, sessionKey, credits, false, endTime, onDemand);
                // Rerunning the claim setup checks the end time again and restores the Claim
                // Credits button with its insert listener, which closes the claim/remove cycle.
                collectRemoveCeCredit(activity, sessionKey, credits, endTime, onDemand);
            });
        });
    }
}
