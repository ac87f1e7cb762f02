/*
 * Inflates a person-profile layout into this LinearLayout and fills it from either a Speaker or an
 * Attendee. Any constructor inflates the layout and looks up the child views. After that, bind can
 * be called repeatedly on the same instance. The Speaker overload fills all four text rows. The
 * Attendee overload fills three and hides the twitter row.
 */
package com.jalralor.showcase.ui1.individual.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.utils.TextViewUtilsKt;

public class ProfileCustomView extends LinearLayout
{
	/**
	 * Set once by initializeViews during construction; every bind call writes into these same
	 * views.
	 */
	private TextView nameTextView, jobTextView, companyTextView, twitterTextView;
	private ImageView profilePicture;

	public ProfileCustomView(Context context)
	{
		super(context);
		initializeViews(context);
	}

	public ProfileCustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initializeViews(context);
	}
	public ProfileCustomView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initializeViews(context);
	}

	private void initializeViews(Context context)
	{
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated children become children of this view; the
		// findViewById calls below depend on that.
		inflater.inflate(R.layout.custom_view_v6_speaker_profile, this, true);

		profilePicture = findViewById(R.id.iv_photo_view_person);
		nameTextView = findViewById(R.id.tv_name_view_person);
		jobTextView = findViewById(R.id.tv_job_view_person);
		companyTextView = findViewById(R.id.tv_company_view_person);
		twitterTextView = findViewById(R.id.tv_twitter_view_speaker);
	}

	/**
	 * Loads the photo with size argument 150 using the application context. Each text value is
	 * then handed to displayIfNotNull with its target view.
	 */
	public void bind(Speaker speaker)
	{
		// Speaker profile picture
		speaker.getAndDisplayImage(profilePicture.getContext().getApplicationContext(), profilePicture, 150);

		// name, job title, company name, twitter user
		TextViewUtilsKt.displayIfNotNull(speaker.getDisplayName(), nameTextView);
		TextViewUtilsKt.displayIfNotNull(speaker.getJobTitle(), jobTextView);
		TextViewUtilsKt.displayIfNotNull(speaker.getCompanyName(), companyTextView);
		TextViewUtilsKt.displayIfNotNull(speaker.getTwitterUserName(), twitterTextView);
	}



	public void bind(Attendee attendee)
	{

		//Attendee profile picture
		attendee.getAndDisplayImage(profilePicture.getContext().getApplicationContext(), profilePicture, 150);

		// name, job title, company name; twitter user is hidden
		TextViewUtilsKt.displayIfNotNull(attendee.getDisplayName(), nameTextView);
		TextViewUtilsKt.displayIfNotNull(attendee.getJobTitle(), jobTextView);
		TextViewUtilsKt.displayIfNotNull(attendee.getCompanyName(), companyTextView);
		// GONE removes the row from layout instead of leaving an empty gap. No code here sets it
		// visible again.
		twitterTextView.setVisibility(GONE);
	}
}
