/*
 * Shows one show's card and description from its arguments: ARG_EVENT_JSON holds the event as Gson
 * JSON, and ARG_DISPLAY_DOWNLOAD_BUTTON says whether the download button shows. CustomShowInfoView
 * binds the card. Its download button hands the event to ShowListingDataBroker.download. The
 * description goes into a separate text view.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.ui1.customviews.CustomShowInfoView;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.google.gson.Gson;

/**
 * One show's card (logo, name, dates, location, download button) and description.
 */
public class ShowDetailFragment extends Fragment {

    public static final String ARG_EVENT_JSON = "ARG_EVENT_JSON";
    public static final String ARG_DISPLAY_DOWNLOAD_BUTTON = "ARG_DISPLAY_DOWNLOAD_BUTTON";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_detail, container, false);
        // requireArguments throws when the fragment was created without arguments, so whoever
        // creates it must set them.
        Event event = new Gson().fromJson(requireArguments().getString(ARG_EVENT_JSON), Event.class);

        CustomShowInfoView showInfoView = view.findViewById(R.id.cv_show_info);
        showInfoView.bind(requireActivity(), event);
        // A missing flag reads as false, which hides the button.
        showInfoView.setDownloadButtonVisibility(requireArguments().getBoolean(ARG_DISPLAY_DOWNLOAD_BUTTON));
        // Each click builds a new broker from the current context and downloads the event this
        // view was created with.
        showInfoView.getDownloadButton().setOnClickListener(v ->
                new ShowListingDataBroker(requireContext()).download(event, requireActivity()));

        TextView descriptionTextView = view.findViewById(R.id.tv_show_detail_description);
        descriptionTextView.setText(event.getDescription());
        return view;
    }
}
