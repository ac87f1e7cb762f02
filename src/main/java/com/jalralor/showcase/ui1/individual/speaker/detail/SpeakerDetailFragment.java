/*
 * Fills a speaker detail screen from data its host SpeakerDetailActivity already holds. The host
 * is captured in onAttach and must be a SpeakerDetailActivity. onCreateView installs the layout's
 * toolbar as the host's action bar and looks up the card views. onResume binds every card and
 * rebuilds the button row each time the fragment comes back to the front. The bookmark, note and
 * email buttons are included only when their feature checks pass.
 */
package com.jalralor.showcase.ui1.individual.speaker.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.EmailButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.setup.EmailFeatureSetup;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.individual.share.ProfileCustomView;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Speaker detail: profile header, bio, sessions, question answers, documents and buttons, all read
 * from the host SpeakerDetailActivity.
 */
public class SpeakerDetailFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity; onCreateView and onResume both cast it
     * to SpeakerDetailActivity.
     */
    private Activity activity;
    private ProfileCustomView profileCustomView;
    private CustomDetailCardSimpleText bioView;
    private CustomDetailCardRecyclerView sessionsView;
    private CustomDetailCardRecyclerView surveyView;
    private CustomDetailCardRecyclerView docsView;
    private CustomDetailButtonView buttonView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_v6_speaker_detail, container, false);
        // The host must be a SpeakerDetailActivity or this cast throws. If onAttach saw no
        // Activity, host is null and the next call fails.
        SpeakerDetailActivity host = (SpeakerDetailActivity) activity;
        host.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        // The title is cleared so the toolbar shows no text. requireNonNull throws if setting the
        // toolbar left no action bar.
        Objects.requireNonNull(host.getSupportActionBar()).setTitle("");
        ToolBarUtilsKt.setToolBarForDetail(host.getSupportActionBar(), activity, -1);
        // Brings the app bar in front of its sibling views so the views laid out after it do not
        // cover it.
        rootView.findViewById(R.id.speaker_detail_app_bar).bringToFront();

        // The card views are looked up once here and kept in fields, because onResume binds them
        // on every resume.
        profileCustomView = rootView.findViewById(R.id.cv_speaker_profile);
        bioView = rootView.findViewById(R.id.cv_basic);
        sessionsView = rootView.findViewById(R.id.cv_speaker_sessions);
        surveyView = rootView.findViewById(R.id.cv_survey);
        docsView = rootView.findViewById(R.id.cv_docs);
        buttonView = rootView.findViewById(R.id.cv_buttons);
        return rootView;
    }

    @Override
    public void onResume() {
        // All cards and buttons are rebound on each resume, so values read from the host are
        // current whenever the fragment returns to the front.
        super.onResume();
        SpeakerDetailActivity host = (SpeakerDetailActivity) activity;
        Speaker speaker = host.getSelectedSpeaker();

        profileCustomView.bind(speaker);
        bioView.setContent("About", host.getSpeakerBio(), true);
        // The card title comes from SpeakerLabelDisplaySetup, which falls back to "Sessions".
        // Tapping a session opens that session's detail screen.
        sessionsView.loadAsSessions(activity, host.getSpeakerLabelDisplaySetup().getSessionsLabel(),
                host.getSpeakerSessions(), session -> session.openDetailActivity(activity));
        surveyView.loadAsSurvey("Details", host.getSurveys());
        docsView.loadAsDocs(activity, "Docs", host.getDocs());

        List<CustomButton> buttons = new ArrayList<>();
        // The bookmark and note buttons are added together or not at all, and both depend on the
        // bookmark button's display check.
        BookmarkButton bookmarkButton = new BookmarkButton(activity, 3, speaker.getKeyId());
        if (bookmarkButton.shouldDisplayBookmarkOrNoteButton(activity)) {
            buttons.add(bookmarkButton);
            buttons.add(new NoteButton(activity, 3, speaker.getKeyId()));
        }
        // The email button is added only when the email feature setup reports that email is on.
        if (new EmailFeatureSetup(activity.getApplicationContext(), 2).hasEmailFunction()) {
            buttons.add(new EmailButton(activity, speaker, speaker.getFirstName(), speaker.getLastName()));
        }
        // Buttons appear in the order they were added: bookmark, note, then email, each only when
        // its check passed.
        buttonView.setButtons(buttons);
    }
}
