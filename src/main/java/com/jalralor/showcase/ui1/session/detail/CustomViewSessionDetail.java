/*
 * Fills the session detail header from a SessionObject and shows each optional part only when the
 * show's display config enables it for the detail page. bind sets the title, then builds the time,
 * location, code and credit texts. Each of these goes through setText, which hides its view when
 * the text is empty. bind also toggles the cancelled mark and sets an accessibility description.
 * shows decides each part by scanning config.sessionDisplayConfig. The constructor inflates the
 * layout once, so bind can run again on the same instance to rebind another session.
 */
package com.jalralor.showcase.ui1.session.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.ui1.session.SessionDisplayConfig;
import com.jalralor.showcase.utils.AccessibilityUtils;
import com.jalralor.showcase.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of the session detail: title, then the parts the show's display setup enables for the
 * detail page ("<n>D"): 1 day and time, 2 room, 3 venue, 4 level, 5 code, 6 second code,
 * 7 credits.
 */
public class CustomViewSessionDetail extends LinearLayout {
    private final TextView title;
    private final TextView time;
    private final TextView location;
    private final TextView code;
    private final TextView credit;
    private final TextView cancelled;

    public CustomViewSessionDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this LinearLayout, which
        // is why findViewById below finds them directly.
        LayoutInflater.from(context).inflate(R.layout.custom_view_session_detail, this, true);
        title = findViewById(R.id.session_detail_title);
        time = findViewById(R.id.session_detail_time);
        location = findViewById(R.id.session_detail_location);
        code = findViewById(R.id.session_detail_code);
        credit = findViewById(R.id.session_detail_credit);
        cancelled = findViewById(R.id.session_detail_cancelled);
    }

    public void bind(Activity activity, SessionObject session, SessionDisplayConfig config) {
        title.setText(session.getSessionTitle());

        String timeText = "";
        if (shows(config, 1)) {
            // Follows the device's 12/24-hour setting for both the start and end times.
            int hourFormat = DateFormat.is24HourFormat(activity) ? Formatter.FULL_HOURS_TWENTY_FOUR : Formatter.FULL_HOURS_TWELVE;
            String day = Formatter.formatDateTime(session.getSessionStartTime(), Formatter.EEEE_MMM_d_yyyy);
            // A day of "error" leaves timeText empty, so the whole time view is hidden and the
            // start and end hours are never formatted.
            if (!"error".equals(day)) {
                // The day goes on the first line and "start - end" on the second.
                timeText = day + "\n" + Formatter.formatDateTime(session.getSessionStartTime(), hourFormat)
                        + " - " + Formatter.formatDateTime(session.getSessionEndTime(), hourFormat);
            }
        }
        setText(time, timeText);

        // Room, venue and level are kept in this fixed order, and disabled or empty ones are
        // skipped; with only room and level set this gives "Room A, Level 2".
        List<String> place = new ArrayList<>();
        if (shows(config, 2) && !TextUtils.isEmpty(session.getSessionRoom())) place.add(session.getSessionRoom());
        if (shows(config, 3) && !TextUtils.isEmpty(session.getSessionVenue())) place.add(session.getSessionVenue());
        if (shows(config, 4) && !TextUtils.isEmpty(session.getSessionLevel())) place.add(session.getSessionLevel());
        setText(location, TextUtils.join(", ", place));

        // With both codes enabled and present the text is "code / code2"; with one, it is just
        // that one; with none, the view is hidden.
        List<String> codes = new ArrayList<>();
        if (shows(config, 5) && !TextUtils.isEmpty(session.getSessionCode())) codes.add(session.getSessionCode());
        if (shows(config, 6) && !TextUtils.isEmpty(session.getSessionCode2())) codes.add(session.getSessionCode2());
        setText(code, TextUtils.join(" / ", codes));

        String creditText = "";
        if (shows(config, 7) && !TextUtils.isEmpty(session.getSessionCredit())) {
            // Falls back to "Credits" when the show sets no label, giving for example "Credits:
            // 1.5".
            String label = TextUtils.isEmpty(config.sessionCreditLabel) ? "Credits" : config.sessionCreditLabel;
            creditText = label + ": " + session.getSessionCredit();
        }
        setText(credit, creditText);

        // GONE rather than INVISIBLE, so the mark takes no space on sessions that aren't
        // cancelled.
        cancelled.setVisibility(session.isCanceled() ? View.VISIBLE : View.GONE);
        AccessibilityUtils.setContextDescription(this, session, config, true);
    }

    /**
     * True when any entry starts with the part number's text and also contains DETAIL_CONFIG, so
     * an entry like "2" followed by that marker enables the room. Entries for other pages don't
     * match.
     */
    private static boolean shows(SessionDisplayConfig config, int part) {
        for (String entry : config.sessionDisplayConfig) {
            if (entry.startsWith(String.valueOf(part)) && entry.contains(SessionDisplayConfig.DETAIL_CONFIG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The one place that ties visibility to content: empty or null text hides the view, so callers
     * pass "" to hide a part.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
