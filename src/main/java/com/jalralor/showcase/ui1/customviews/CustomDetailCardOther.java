/*
 * Card that inflates a layout with a header and two containers. Each load clears both containers
 * and rebuilds the pill labels and the survey question and answer lines from scratch. Pill colours
 * come from hex strings with a light grey fallback, and label text turns white or black depending
 * on how dark the background is.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Survey;
import com.jalralor.showcase.ui1.session.SessionPillFeature;
import com.jalralor.showcase.utils.ColorUtilsKt;

import java.util.List;

/**
 * "Details" card of a session: its pills as coloured labels, then the answered survey questions.
 * Hidden when there is neither.
 */
public class CustomDetailCardOther extends LinearLayout {
    private final CustomDetailCardHeader header;
    private final LinearLayout pillsContainer;
    private final LinearLayout surveysContainer;

    public CustomDetailCardOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_view_detail_card_other, this, true);
        header = findViewById(R.id.cv_c_header);
        pillsContainer = findViewById(R.id.card_other_pills);
        surveysContainer = findViewById(R.id.card_other_surveys);
    }

    public void loadSurveyAndPills(Activity activity, String title, List<Survey> surveys, List<SessionPillFeature.Pill> pills) {
        header.getHeaderTextView().setText(title);
        // Both containers are cleared first, so a repeated load replaces the rows instead of
        // appending to them.
        pillsContainer.removeAllViews();
        surveysContainer.removeAllViews();
        for (SessionPillFeature.Pill pill : pills) {
            TextView pillView = (TextView) LayoutInflater.from(activity).inflate(R.layout.view_pill, pillsContainer, false);
            // Example: header "Track" with pill "AI" shows "Track: AI"; an empty header shows just
            // "AI".
            pillView.setText(TextUtils.isEmpty(pill.getHeader()) ? pill.getPill() : pill.getHeader() + ": " + pill.getPill());
            int color = parseColor(pill.getColor());
            pillView.setBackgroundColor(color);
            // The text colour follows the background, so a dark pill gets white text.
            pillView.setTextColor(ColorUtilsKt.isColorDark(color) ? Color.WHITE : Color.BLACK);
            pillsContainer.addView(pillView);
        }
        for (Survey survey : surveys) {
            TextView question = new TextView(activity);
            question.setText(survey.getTitle());
            question.setTypeface(Typeface.DEFAULT_BOLD);
            surveysContainer.addView(question);
            for (Survey.Answer answer : survey.getAnswerList()) {
                TextView answerView = new TextView(activity);
                // Example: title "Yes" with description "weekly" gives "Yes: weekly"; with either
                // part empty only the other is shown.
                answerView.setText(TextUtils.isEmpty(answer.getDescription()) ? answer.getTitle()
                        : TextUtils.isEmpty(answer.getTitle()) ? answer.getDescription() : answer.getTitle() + ": " + answer.getDescription());
                surveysContainer.addView(answerView);
            }
        }
        // A survey with no answers still counts, so its question alone keeps the card visible.
        setVisibility(pills.isEmpty() && surveys.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static int parseColor(String color) {
        try {
            // Any failure, a null colour string included, gives light grey; a bare "FF8800" is
            // read as "#FF8800".
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (Exception e) {
            return Color.LTGRAY;
        }
    }
}
