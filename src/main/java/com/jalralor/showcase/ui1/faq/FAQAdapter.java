/*
 * Shows a list of FAQ entries as an expandable list in which each question is a group and its
 * answer is that group's single child. Question rows are bold, semi-transparent text tinted with
 * the theme's top color, read from Theme each time a row is bound. Answers are rendered as HTML in
 * a WebView, and any link tapped inside an answer is passed to InAppWebBrowserActivity instead of
 * loading in place.
 */
package com.jalralor.showcase.ui1.faq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;

import java.util.List;

public class FAQAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    /**
     * Each entry gives one group, so the group count and group positions follow this list's size
     * and order directly.
     */
    private final List<FAQ> faqList;

    public FAQAdapter(Activity activity, List<FAQ> faqList){
        this.activity = activity;
        this.faqList = faqList;
    }

    @Override
    public int getGroupCount() {
        return faqList.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return faqList.get(groupPosition).getQuestion();
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because getChildrenCount always reports exactly one child, the
        // answer.
        return faqList.get(groupPosition).getAnswer();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A constant id is enough because each group has one child, so ids never need to tell
        // siblings apart.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change meaning if the list is reordered, so they are
        // reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup parent) {

        final String question = getGroup(groupPosition);
        Theme theme = Theme.getInstance(activity.getApplicationContext());
        int theme_color = theme.getThemeColorTop();

        // A recycled row is reused as is; only a missing row is inflated, and the text settings
        // below are reapplied either way.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.faq_question_layout, null);
        }

        TextView questionText = (TextView) v.findViewById(R.id.faq_question_text_view);
        questionText.setTypeface(null, Typeface.BOLD);
        questionText.setAlpha(0.7f);
        questionText.setTextColor(theme_color);
        questionText.setText(question);

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup parent) {

        final String answer = getChild(groupPosition, childPosition);

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.faq_answer_layout, null);
        }

        WebView answerWeb = (WebView) v.findViewById(R.id.faq_answer_web_view);
        answerWeb.setVerticalScrollBarEnabled(false);
        answerWeb.setBackgroundColor(activity.getResources().getColor(R.color.grey));
        // A new client is set on every bind so the link handler always uses this adapter's
        // activity.
        answerWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                InAppWebBrowserActivity.openWithBrowser(activity, url);
                // Returning true tells the WebView the URL was handled, so the answer view never
                // navigates away from its HTML.
                return true;
            }
        });
        answerWeb.loadDataWithBaseURL(null, answer, "text/html", "utf-8", null);

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one answer per question, which is what lets getChild and getChildId ignore
        // childPosition.
        return 1;
    }

}
