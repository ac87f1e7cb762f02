/*
 * Binds one row of a shared person layout to either an attendee or a booth staff member. The
 * static inflater creates the row view, and the constructor looks up its child views once. On each
 * use, one of the two bind overloads fills those views. Both overloads set the bookmark marker,
 * load the photo at size 150 through the model, fill the text fields and send row taps to the
 * caller's callback. Only the attendee overload can show a remove button, and only the booth staff
 * overload hides the company line.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.BoothStaff;
import com.jalralor.showcase.ui1.exhibitor.v6BoothStaffAdapter;
import com.jalralor.showcase.ui1.individual.attendee.v6AttendeeAdapter;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class AttendeeAndBoothStaffViewHolder extends RecyclerView.ViewHolder {

    private final ImageView personImageView;
    private final ImageView bookmarkedIndicator;
    private final TextView personName;
    private final TextView personJob;
    private final TextView personCompany;
    private final ImageView removeAttendeeImageView;


    /**
     * Inflates with attachToRoot false so that RecyclerView adds the row itself, while the layout
     * params still come from the parent.
     */
    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_holder_v6_person, parent, false);
    }

    public AttendeeAndBoothStaffViewHolder(@NonNull View itemView) {
        super(itemView);
        personImageView = itemView.findViewById(R.id.iv_photo_view_person);
        bookmarkedIndicator = itemView.findViewById(R.id.imageView_bookmark_view_person);
        personName = itemView.findViewById(R.id.tv_name_view_person);
        personJob = itemView.findViewById(R.id.tv_job_view_person);
        personCompany = itemView.findViewById(R.id.tv_company_view_person);
        removeAttendeeImageView = itemView.findViewById(R.id.imageView_remove_attendee);
    }

    public void bind(final Attendee attendee, boolean isBookmarkedItem, boolean cancellable, final v6AttendeeAdapter.ClickCallBack clickCallBack) {
        // INVISIBLE rather than GONE keeps the marker's space, so the text lines up whether or not
        // a row is bookmarked.
        if (isBookmarkedItem) {
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        } else {
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        // Rows are recycled, so visibility is set in both branches; without the else branch a
        // recycled row would keep an earlier attendee's remove button.
        if (cancellable) {
            removeAttendeeImageView.setVisibility(View.VISIBLE);
            removeAttendeeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCallBack.onRemoveItemClick(attendee);
                }
            });
        } else {
            removeAttendeeImageView.setVisibility(View.GONE);
        }

        // The model gets the application context, which outlives the row's activity, plus the
        // target view and the size 150.
        attendee.getAndDisplayImage(itemView.getContext().getApplicationContext(), personImageView, 150);

        TextViewUtilsKt.displayIfNotNull(attendee.getDisplayName(), personName);
        TextViewUtilsKt.displayIfNotNull(attendee.getJobTitle(), personJob);
        TextViewUtilsKt.displayIfNotNull(attendee.getCompanyName(), personCompany);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallBack.onItemClick(attendee);
            }
        });
    }

    public void bind(final BoothStaff boothStaff, boolean isBookmarkedItem, final v6BoothStaffAdapter.onItemClickCallBack onItemClickCallBack) {
        if (isBookmarkedItem) {
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        } else {
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        boothStaff.getAndDisplayImage(itemView.getContext().getApplicationContext(), personImageView, 150);

        TextViewUtilsKt.displayIfNotNull(boothStaff.getDisplayName(), personName);
        TextViewUtilsKt.displayIfNotNull(boothStaff.getJobTitle(), personJob);
        // Booth staff rows never show a company, so the view is hidden on every booth staff bind
        // and cannot show stale text.
        personCompany.setVisibility(View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(boothStaff);
            }
        });
    }
}
