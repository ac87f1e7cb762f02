/*
 * Binds sponsor data into cards, all built from one layout that has a title and a container which
 * rows are added into at bind time. The list holds either groups alone (updateGroupsData) or a mix
 * of groups and rows (updateGroupAndRowData), and onBindViewHolder tells them apart by type. In
 * GROUPS_CARD_VIEW a group card gets all its rows; otherwise a group card shows only its title and
 * each row is a card of its own. buildRow lays a row's sponsors side by side, each as a
 * Picasso-loaded logo or as its name.
 */
package com.jalralor.showcase.ui1.sponsor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Sponsor;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sponsor cards. GROUPS_CARD_VIEW: one card per group holding all its rows; INDIVIDUAL_CARD_VIEW:
 * a flat list of group titles and rows. A sponsor shows its logo, or its name when text-only; a
 * tap opens its URL in the in-app browser.
 */
public class v6SponsorListAdapter extends RecyclerView.Adapter<v6SponsorListAdapter.SponsorCardViewHolder> {
    private final Activity activity;
    private final int cardViewType;
    /**
     * Every element must be a SponsorGroup or a SponsorGroup.Row, because onBindViewHolder casts
     * anything that is not a group to Row.
     */
    private List<Object> items = new ArrayList<>();

    public v6SponsorListAdapter(Activity activity, int cardViewType, Fragment fragment) {
        this.activity = activity;
        this.cardViewType = cardViewType;
    }

    public void updateGroupAndRowData(List<Object> groupsAndRows) {
        // The caller's list is kept as is, so changing it later without a notify call leaves the
        // RecyclerView out of step.
        items = groupsAndRows;
        notifyDataSetChanged();
    }

    public void updateGroupsData(List<NewSponsorDataBroker.SponsorGroup> groups) {
        // Copied into a new list typed as Object, so groups and rows can share one field.
        items = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SponsorCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type: every item, group or row, uses the same card layout.
        return new SponsorCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_v6_sponsor_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SponsorCardViewHolder holder, int position) {
        Object item = items.get(position);
        // Rows from the earlier binding are cleared first, since a recycled holder still carries
        // them.
        holder.rows.removeAllViews();
        if (item instanceof NewSponsorDataBroker.SponsorGroup) {
            NewSponsorDataBroker.SponsorGroup group = (NewSponsorDataBroker.SponsorGroup) item;
            // The title shows only when the group asks for it and has text; the text is set even
            // when hidden.
            boolean showTitle = group.isDisplayGroundName() && !TextUtils.isEmpty(group.getTitle());
            holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            holder.title.setText(group.getTitle());
            // Outside GROUPS_CARD_VIEW a group card gets no rows, because the flat list then
            // carries its rows as items of their own.
            List<NewSponsorDataBroker.SponsorGroup.Row> rows = cardViewType == v6SponsorListFragment.GROUPS_CARD_VIEW
                    ? group.getRowList() : Collections.emptyList();
            for (NewSponsorDataBroker.SponsorGroup.Row row : rows) {
                holder.rows.addView(buildRow(holder.rows, row));
            }
        } else {
            holder.title.setVisibility(View.GONE);
            // A row item becomes a card of its own with no title.
            holder.rows.addView(buildRow(holder.rows, (NewSponsorDataBroker.SponsorGroup.Row) item));
        }
    }

    /**
     * Builds a horizontal LinearLayout with one inflated item per sponsor. Each item gets width 0
     * and weight 1, so n sponsors split the row into n equal parts; for example, three logos each
     * take a third.
     */
    private View buildRow(ViewGroup parent, NewSponsorDataBroker.SponsorGroup.Row row) {
        LinearLayout rowView = new LinearLayout(parent.getContext());
        rowView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        for (final Sponsor sponsor : row.getSponsorList()) {
            View sponsorView = inflater.inflate(R.layout.view_sponsor_item, rowView, false);
            ImageView logo = sponsorView.findViewById(R.id.iv_sponsor_logo);
            TextView name = sponsorView.findViewById(R.id.tv_sponsor_name);
            name.setText(sponsor.getSponsorName());
            // Text-only sponsors and sponsors without an image URL show their name. Others show
            // the logo and use the name as its content description.
            if (sponsor.isTextOnly() || TextUtils.isEmpty(sponsor.getSponsorImageUrl())) {
                logo.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            } else {
                logo.setContentDescription(sponsor.getSponsorName());
                name.setVisibility(View.GONE);
                Picasso.get().load(sponsor.getSponsorImageUrl()).into(logo);
            }
            // Opens the sponsor's URL in InAppWebBrowserActivity, with the sponsor name as the
            // title.
            sponsorView.setOnClickListener(v -> InAppWebBrowserActivity.openWithBrowser(activity, sponsor.getSponsorName(), sponsor.getSponsorUrl()));
            rowView.addView(sponsorView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return rowView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the title and the rows container that onBindViewHolder fills.
     */
    static class SponsorCardViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout rows;

        SponsorCardViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_sponsor_group_title);
            rows = itemView.findViewById(R.id.ll_sponsor_rows);
        }
    }
}
