/*
 * Renders a card with a header and a description, filled either as HTML with tappable links or as
 * plain underlined text that opens a URL when the card is tapped. Every constructor runs
 * initializeViews, which inflates the layout and caches the header and description views that both
 * fill paths write into. The color overload of setContent only sets the text color, then hands off
 * to the hideIfEmpty overload with hiding turned off.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;

public class CustomDetailCardSimpleText extends LinearLayout {

    private CustomDetailCardHeader customDetailCardHeader;
    private TextView descriptionTextView;
    private Context context;

    public CustomDetailCardSimpleText(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomDetailCardSimpleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomDetailCardSimpleText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Inflates with attachToRoot true, so the children become children of this view and the
     * findViewById calls below can find them; both cached views are null until this has run.
     */
    private void initializeViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_v6_basic_detail, this, true);
        customDetailCardHeader = findViewById(R.id.cv_c_header);
        descriptionTextView = findViewById(R.id.cv_tv_show_detail_description);
    }

    /**
     * A color of -1 leaves the current text color unchanged; -1 is also the packed ARGB value of
     * opaque white, so that color is treated the same way.
     */
    public void setContent(String header, String description, int color) {
        if (color != -1) {
            descriptionTextView.setTextColor(color);
        }

        // Passing false means this overload never hides the card, even for a null or empty
        // description.
        setContent(header, description, false);

    }

    public void setContent(String header, String description, boolean hideIfEmpty) {
        customDetailCardHeader.getHeaderTextView().setText(header);
        // A null description leaves whatever text the view showed before in place.
        if (description != null) {
            Spanned htmlAsSpanned;

            // The non-greedy group turns "a<!--x-->b<!--y-->c" into "abc" instead of also removing
            // the b. The second pattern handles "<!--->", which the first cannot match because
            // only "->" follows its opening "<!--".
            description = description.replaceAll("<!--(.*?)-->", "").replaceAll("<!--->", "");

            htmlAsSpanned = Html.fromHtml(description);
            // Both branches give legacy-mode parsing; API 24 and later use the overload that takes
            // the mode flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlAsSpanned = Html.fromHtml(description,Html.FROM_HTML_MODE_LEGACY);
            }

            descriptionTextView.setClickable(true);
            descriptionTextView.setText(htmlAsSpanned);
            // LinkMovementMethod makes the URL spans produced by fromHtml respond to taps.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        }

        // Reset on every call so a card hidden by an earlier call can show again. A description
        // made only of a comment, such as "<!--x-->", is empty after stripping and hides the card
        // when hideIfEmpty is set.
        this.setVisibility(VISIBLE);

        if (hideIfEmpty) {
            if (TextUtils.isEmpty(description)) {
                this.setVisibility(GONE);
            }
        }
    }

    public void setContentWithLink(Activity activity, String header, String description, final String url) {
        this.setVisibility(VISIBLE);

        customDetailCardHeader.getHeaderTextView().setText(header);
        descriptionTextView.setTextColor(getResources().getColor(R.color.blue));
        // OR-ing the flag keeps the paint flags already set and adds the underline.
        descriptionTextView.setPaintFlags(descriptionTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        descriptionTextView.setText(description);
        // The click listener goes on the whole card, not the text view, and parses the url each
        // time the card is tapped.
        this.setOnClickListener(view -> {
            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(download);
        });
    }
}
