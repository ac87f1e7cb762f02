/*
 * RecyclerView holder for one detail-screen button. The constructor finds the button, image and
 * text views once; bind then checks the concrete button type and fills the image, text,
 * accessibility description and click handler from that button. The image is loaded with Picasso
 * from the button's drawable resource id, and the label goes through displayIfNotNull. Clicks are
 * forwarded to the button's own handler, and the bookmark and note handlers also get the holder's
 * Callback so the owning screen can refresh after a change. easyInflater supplies the item view
 * that the constructor expects.
 */
package com.jalralor.showcase.detailbuttongroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.buttons.AppointmentButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MapButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NearbySessionsButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.detailbuttongroup.buttons.RateButton;
import com.jalralor.showcase.detailbuttongroup.buttons.ShareButton;
import com.jalralor.showcase.detailbuttongroup.buttons.VirtualBoothButton;
import com.jalralor.showcase.detailbuttongroup.buttons.WebsiteButton;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

public class CustomGridViewHolder extends RecyclerView.ViewHolder{

    /**
     * Implemented by the code that creates the holders; updateUI is its hook to redraw after a
     * bookmark or note click.
     */
    public interface Callback{
        void updateUI();
    }

    private MaterialButton materialButton;
    private ImageView imageView;
    private TextView textView;

    /**
     * Passed in at construction and never replaced, so every bookmark and note click bound by this
     * holder reports to the same callback.
     */
    private Callback callback;

    /**
     * itemView is expected to contain views with the three ids below. findViewById returns null
     * for any that are missing, and bind would then fail when it touches them.
     */
    public CustomGridViewHolder(@NonNull View itemView, CustomGridViewHolder.Callback callback) {
        super(itemView);
        this.callback = callback;
        materialButton = itemView.findViewById(R.id.custom_button);
        imageView = itemView.findViewById(R.id.custom_button_image);
        textView = itemView.findViewById(R.id.custom_button_text);


    }

    /**
     * Bookmark has its own separate if. Note, website, map, email and rate form one else-if chain,
     * and appointment, message, share, virtual booth and nearby sessions each have their own if. A
     * button matching none of these types changes no view and no listener.
     */
    public void bind(CustomButton button){
        if (button instanceof BookmarkButton) {
            BookmarkButton bookmarkButton = (BookmarkButton) button;
            // checkData must run before getPicture so the icon shows the filled image when the
            // object is already bookmarked in the database.
            bookmarkButton.checkData();
            // Picasso.get() returns the shared instance; load with an int takes a drawable
            // resource id, here the image the button reports.
            Picasso.get().load(bookmarkButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(bookmarkButton.getLabel(), textView);
            materialButton.setContentDescription(bookmarkButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bookmark handler calls callback.updateUI itself when the user is signed
                    // in, so no extra refresh is made here.
                    bookmarkButton.onButtonClick(callback);
                }
            });
        }

        if (button instanceof NoteButton) {
            NoteButton noteButton = (NoteButton) button;
            noteButton.checkData();
            Picasso.get().load(noteButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(noteButton.getLabel(), textView);
            materialButton.setContentDescription(noteButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noteButton.onButtonClick(callback);
                    // Unlike the bookmark branch, the refresh is triggered here, right after the
                    // note handler returns.
                    callback.updateUI();
                }
            });
        } else if (button instanceof WebsiteButton) {
            WebsiteButton websiteButton = (WebsiteButton) button;
            Picasso.get().load(websiteButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(websiteButton.getLabel(), textView);
            materialButton.setContentDescription(websiteButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The website button's click goes through its onDialogButtonClick method
                    // rather than onButtonClick.
                    websiteButton.onDialogButtonClick();
                }
            });
        } else if (button instanceof MapButton) {
            MapButton mapButton = (MapButton) button;
            Picasso.get().load(mapButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(mapButton.getLabel(), textView);
            materialButton.setContentDescription(mapButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapButton.onButtonClick();
                }
            });
        } else if (button instanceof EmailButton) {
            EmailButton emailButton = (EmailButton) button;
            Picasso.get().load(emailButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(emailButton.getLabel(), textView);
            materialButton.setContentDescription(emailButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailButton.onButtonClick();
                }
            });
        } else if (button instanceof RateButton) {
            RateButton rateButton = (RateButton) button;
            Picasso.get().load(rateButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(rateButton.getLabel(), textView);
            materialButton.setContentDescription(rateButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateButton.onButtonClick();
                }
            });
        }

        // These checks are independent ifs rather than part of the chain above, so each one is
        // tested for every bound button.
        if (button instanceof AppointmentButton) {
            AppointmentButton appointmentButton = (AppointmentButton) button;
            Picasso.get().load(appointmentButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(appointmentButton.getLabel(), textView);
            materialButton.setContentDescription(appointmentButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appointmentButton.onButtonClick();
                }
            });
        }

        if (button instanceof MessageButton) {
            MessageButton messageButton = (MessageButton) button;
            Picasso.get().load(messageButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(messageButton.getLabel(), textView);
            materialButton.setContentDescription(messageButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageButton.onButtonClick();
                }
            });
        }

        if (button instanceof ShareButton) {
            ShareButton shareButton = (ShareButton) button;
            Picasso.get().load(shareButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(shareButton.getLabel(), textView);
            materialButton.setContentDescription(shareButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareButton.onButtonClick();
                }
            });
        }

        if (button instanceof VirtualBoothButton) {
            VirtualBoothButton virtualBoothButton = (VirtualBoothButton) button;
            Picasso.get().load(virtualBoothButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(virtualBoothButton.getLabel(), textView);
            materialButton.setContentDescription(virtualBoothButton.getLabel());
            materialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    virtualBoothButton.onButtonClick();
                }
            });
        }

        if (button instanceof NearbySessionsButton) {
            NearbySessionsButton nearbySessionsButton = (NearbySessionsButton) button;
            Picasso.get().load(nearbySessionsButton.getPicture()).into(imageView);
            TextViewUtilsKt.displayIfNotNull(nearbySessionsButton.getLabel(), textView);
            materialButton.setContentDescription(nearbySessionsButton.getLabel());
            // Same wiring as the other branches, written as a lambda; the cast only names the
            // listener type.
            materialButton.setOnClickListener((View.OnClickListener) v -> nearbySessionsButton.onButtonClick());
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to its parent itself. The
     * parent is still passed so the layout's parameters are resolved against it.
     */
    public static View easyInflater(LayoutInflater inflater, ViewGroup parent){
        return inflater.inflate(R.layout.view_detail_button, parent, false);
    }

}
