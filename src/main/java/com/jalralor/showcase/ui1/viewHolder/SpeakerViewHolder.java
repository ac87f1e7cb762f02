/*
 * Binds a speaker to the shared person row layout, adding a role line to the name, job and
 * company. bind sets the bookmark marker, loads the photo at size 150 through the model, fills the
 * text lines, shows the role only on the session detail page and sends row taps to the adapter
 * callback.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.individual.speaker.v6SpeakerAdapter;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class SpeakerViewHolder extends RecyclerView.ViewHolder {

    private final ImageView speakerImageView;
    private final ImageView bookmarkedIndicator;
    private final TextView speakerName;
    private final TextView speakerRole;
    private final TextView speakerJob;
    private final TextView speakerCompany;

    /**
     * Inflates the same layout as the attendee and booth staff rows, and this holder expects that
     * layout to contain the role view.
     */
    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_holder_v6_person, parent, false);
    }

    public SpeakerViewHolder(@NonNull View itemView) {
        super(itemView);
        speakerImageView = itemView.findViewById(R.id.iv_photo_view_person);
        bookmarkedIndicator = itemView.findViewById(R.id.imageView_bookmark_view_person);
        speakerName = itemView.findViewById(R.id.tv_name_view_person);
        speakerRole = itemView.findViewById(R.id.tv_role_view_person);
        speakerJob = itemView.findViewById(R.id.tv_job_view_person);
        speakerCompany = itemView.findViewById(R.id.tv_company_view_person);
    }

    public void bind(final Speaker speaker, boolean isBookmarkedItem, final v6SpeakerAdapter.onItemClickCallBack onItemClickCallBack) {
        // INVISIBLE keeps the marker's space, so names align across rows.
        if (isBookmarkedItem) {
            bookmarkedIndicator.setVisibility(View.VISIBLE);
        } else {
            bookmarkedIndicator.setVisibility(View.INVISIBLE);
        }

        // The context is taken from the image view, which belongs to this row, and the model
        // receives its application context.
        speaker.getAndDisplayImage(speakerImageView.getContext().getApplicationContext(), speakerImageView, 150);

        TextViewUtilsKt.displayIfNotNull(speaker.getDisplayName(), speakerName);
        TextViewUtilsKt.displayIfNotNull(speaker.getJobTitle(), speakerJob);
        TextViewUtilsKt.displayIfNotNull(speaker.getCompanyName(), speakerCompany);

        // The role is only shown on the session detail page; otherwise the view is hidden so a
        // recycled row does not keep a previous speaker's role.
        if (speaker.isInSessionDetailPage() && !TextUtils.isEmpty(speaker.getRole())) {
            speakerRole.setVisibility(View.VISIBLE);
            speakerRole.setText(speaker.getRole());
        } else {
            speakerRole.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickCallBack.onItemClick(speaker);
            }
        });
    }
}
