/*
 * Shows the user's saved notes in up to six card lists, one per note type, lets a tapped note be
 * edited in a text-input dialog, and offers a button that asks the server to email all notes.
 * loadNotes fetches notes from MyNoteDataBroker once the view is built and again after each edit.
 * A tap stores the chosen note in a field, and the dialog callback reads that field to work out
 * the note's subtype and link key before sending the update to analytics tracking and the local
 * database. onCreateView must bind the views before onViewCreated uses them.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.bookmark.Bookmark;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Meeting;
import com.jalralor.showcase.obj.PosterSession;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardRecyclerView;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.ui1.dialogs.CustomOkDialog;
import com.jalralor.showcase.ui1.dialogs.CustomTextInputDialog;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Serves as both the note adapter's click listener and the text dialog's button listener, with the
 * two callbacks linked through the myNote and alertDialog fields.
 */
public class MyNoteListFragment extends BottomNavLinkedFragment implements MyNotesAdapter.onItemClickCallBack, CustomTextInputDialog.onButtonClickCallBack {
    /**
     * Host activity, set in onAttach or, failing that, in onCreate; used as the context for
     * dialogs and data access and for posting work to the UI thread.
     */
    private Activity activity;
    /**
     * Edit dialog opened by the latest note tap; it is dismissed once its button callback has
     * saved the note.
     */
    private AlertDialog alertDialog;

    /**
     * One card list per note type; loadNotes only ever makes these visible and never hides them.
     */
    private CustomDetailCardRecyclerView sessionNotesView;
    private CustomDetailCardRecyclerView meetingNotesView;
    private CustomDetailCardRecyclerView posterSessionNotesView;
    private CustomDetailCardRecyclerView exhibitorNotesView;
    private CustomDetailCardRecyclerView attendeeNotesView;
    private CustomDetailCardRecyclerView speakerNotesView;
    private FloatingActionButton emailNotesFAB;
    private NestedScrollView nestedScrollView;

    /**
     * Note most recently tapped; onDialogButtonClick relies on onItemClick having set it first.
     */
    private MyNote myNote;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity when onAttach was given a context that is not an Activity.
        if (activity == null)
            activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_my_notes, container, false);

        sessionNotesView = view.findViewById(R.id.cv_my_notes_session);
        meetingNotesView = view.findViewById(R.id.cv_my_notes_meeting);
        posterSessionNotesView = view.findViewById(R.id.cv_my_notes_poster_session);
        exhibitorNotesView = view.findViewById(R.id.cv_my_notes_exhibitor);
        attendeeNotesView = view.findViewById(R.id.cv_my_notes_attendee);
        speakerNotesView = view.findViewById(R.id.cv_my_notes_speaker);
        emailNotesFAB = view.findViewById(R.id.email_notes_fab);
        nestedScrollView = view.findViewById(R.id.scroll_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadNotes();

        // Wraps and mutates the button background so the theme tint changes only this drawable,
        // not state shared with other users of the same drawable.
        Drawable d = DrawableCompat.wrap(emailNotesFAB.getBackground());
        d.mutate();
        DrawableCompat.setTint(d, Theme.getInstance(activity.getApplicationContext()).getThemeColorTop());
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        final KeyKeeper instance = KeyKeeper.getInstance(activity.getApplicationContext());

        // Picks the white mail icon on a dark theme colour and the black one on a light colour so
        // the icon stays readable against the tint.
        if (ColorUtilsKt.isColorDark(Theme.getInstance(activity.getApplicationContext()).getThemeColorTop()))
            emailNotesFAB.setImageResource(R.drawable.mail_white);
        else
            emailNotesFAB.setImageResource(R.drawable.mail_black);

        // The request blocks, so it runs on a new thread; the result dialog is posted back to the
        // UI thread because dialogs must be shown there.
        emailNotesFAB.setOnClickListener(v -> new Thread(() -> {
            // The show, user and application keys from KeyKeeper go into the request as query
            // parameters.
            String url = WebServices.getInstance(activity.getApplicationContext()).getServer() + "/webservices/eshow/mobile_services_ios7.cfc?method=email_notes&show_key=" + instance.getShowKey() + "&user_key=" + instance.getUserKey() + "&application_key=" + instance.getApplicationKey();
            Server server = new Server();
            try {
                final String response = server.run(url);
                activity.runOnUiThread(() -> {
                    // Any reply containing GOOD counts as success and anything else shows the
                    // error dialog; a thrown IOException shows no dialog at all.
                    if (response.contains("GOOD"))
                        new CustomOkDialog(activity, "Notes have been sent to " + instance.getUserEmail()).build().show();
                    else
                        new CustomErrorDialog(activity, "Error", "There was a problem sending notes to your email").show();
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start());

        // Hides the button while scrolling down and shows it on upward or zero movement; for
        // example scrollY 300 after 250 gives dy 50 and hides it.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int dy = scrollY - oldScrollY;
            if (dy > 0)
                emailNotesFAB.hide();
            else
                emailNotesFAB.show();
        });
    }

    @Override
    public void onItemClick(MyNote myNote) {
        this.myNote = myNote;
        // The dialog receives the note's database key and an empty starting text.
        CustomTextInputDialog customTextInputDialog = new CustomTextInputDialog(activity, myNote.getDatabaseKeyId(), 100, "");
        customTextInputDialog.setOnButtonClickCallBack(this);
        alertDialog = customTextInputDialog.build();
        alertDialog.show();
    }

    @Override
    public void onDialogButtonClick(String message, boolean isAlertDialogPositiveClick) {
        // These defaults remain when the object matches none of the six types: subtype -1 and an
        // empty link key.
        int subType = -1;
        String linkKey = "", databaseKeyId = "";

        if (myNote.getObject() instanceof Exhibitor) {
            subType = ((Exhibitor) myNote.getObject()).getBookmarkedType();
            linkKey = ((Exhibitor) myNote.getObject()).getKeyId();
        } else if (myNote.getObject() instanceof SessionObject) {
            subType = ((SessionObject) myNote.getObject()).getBookmarkedType();
            linkKey = ((SessionObject) myNote.getObject()).getSessionKeyId();
        } else if (myNote.getObject() instanceof Attendee) {
            subType = ((Attendee) myNote.getObject()).getBookmarkedType();
            linkKey = ((Attendee) myNote.getObject()).getKeyId();
        } else if (myNote.getObject() instanceof Speaker) {
            // Speakers get a fixed subtype of 3, the speaker code used in loadNotes, rather than
            // one read from the object.
            subType = 3;
            linkKey = ((Speaker) myNote.getObject()).getKeyId();
        } else if (myNote.getObject() instanceof PosterSession) {
            subType = ((PosterSession) myNote.getObject()).getBookmarkedType();
            linkKey = ((PosterSession) myNote.getObject()).getSessionKeyId();
        } else if (myNote.getObject() instanceof Meeting) {
            subType = ((Meeting) myNote.getObject()).getBookmarkedType();
            linkKey = ((Meeting) myNote.getObject()).getSessionKeyId();
        }

        try {
            // Encodes the note text for a URL and turns the encoder's plus signs for spaces into
            // %20, so "my note" becomes my%20note; this encoded text is also what gets stored
            // locally.
            message = URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        databaseKeyId = myNote.databaseKeyId;

        // Query string for the tracking call, naming the note record, its linked item, its subtype
        // and the new text.
        String method = "method=execute_bookmark_notes&action=update_notes&record_key=" + databaseKeyId +
                "&link_key=" + linkKey +
                "&subtype=" + subType +
                "&notes=" + message;

        AnalyticTrackFunction.execute(activity, "execute_bookmark_notes", method, "");

        // Saves the edit locally in update mode, after which loadNotes redraws the lists so the
        // changed text shows.
        Bookmark.upsertNoteInDb(activity.getApplicationContext(), subType, databaseKeyId, linkKey, message, "update");

        loadNotes();
        alertDialog.dismiss();
    }

    private void loadNotes() {
        // A new broker is created on every load.
        MyNoteDataBroker dataBroker = new MyNoteDataBroker(activity);

        for (String type : dataBroker.getAllNoteTypes()) {
            // Note types arrive as strings and are parsed to ints; a non-numeric type would throw
            // NumberFormatException.
            int intType = Integer.parseInt(type);
            List<MyNote> notes = dataBroker.getMyNotesByType(intType);
            // Each note's text is decoded before it is passed to its card list.
            for (MyNote note : notes)
                note.decodeNote();
            String title = dataBroker.getSectionTitleByType(intType);
            // note type codes: 1 session, 15 meeting, 13 poster session, 2 exhibitor, 12 attendee, 3 speaker
            if (intType == 1) {
                // Types outside the six listed match no branch and produce no card.
                sessionNotesView.setVisibility(View.VISIBLE);
                sessionNotesView.loadAsNotes(activity, title, notes, this);
            } else if (intType == 15) {
                meetingNotesView.setVisibility(View.VISIBLE);
                meetingNotesView.loadAsNotes(activity, title, notes, this);
            } else if (intType == 13) {
                posterSessionNotesView.setVisibility(View.VISIBLE);
                posterSessionNotesView.loadAsNotes(activity, title, notes, this);
            } else if (intType == 2) {
                exhibitorNotesView.setVisibility(View.VISIBLE);
                exhibitorNotesView.loadAsNotes(activity, title, notes, this);
            } else if (intType == 12) {
                attendeeNotesView.setVisibility(View.VISIBLE);
                attendeeNotesView.loadAsNotes(activity, title, notes, this);
            } else if (intType == 3) {
                speakerNotesView.setVisibility(View.VISIBLE);
                speakerNotesView.loadAsNotes(activity, title, notes, this);
            }
        }
    }

}
