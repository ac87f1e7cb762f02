/*
 * Shows one attendee decoded from the JSON in the launching intent. onCreate decodes it once into
 * the attendee field, binds the profile header, and fills the About card with the description read
 * from the show database. onResume rebuilds the action buttons each time the activity comes back
 * to the front. onResume relies on onCreate having set attendee first, which the Android lifecycle
 * ensures.
 */
package com.jalralor.showcase.ui1.individual.attendee;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.detailbuttongroup.buttons.BookmarkButton;
import com.jalralor.showcase.detailbuttongroup.buttons.MessageButton;
import com.jalralor.showcase.detailbuttongroup.buttons.NoteButton;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.customviews.CustomDetailButtonView;
import com.jalralor.showcase.ui1.customviews.CustomDetailCardSimpleText;
import com.jalralor.showcase.ui1.individual.share.ProfileCustomView;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * One attendee (or booth staff member) passed in as JSON: profile header, bio, the bookmark and
 * note buttons and, when signed in, the message button.
 */
public class AttendeeDetailActivity extends AppCompatActivity {
    /**
     * The value must be an Attendee serialized as JSON, because onCreate decodes it with Gson. It
     * must also be present, since onResume dereferences the decoded attendee without a null check.
     */
    public static final String ATTENDEE_JSON = "ATTENDEE_JSON";

    /**
     * Set once in onCreate. getBio and onResume both read it.
     */
    private Attendee attendee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, -1);
        // Decoded before either view is bound, because bind and getBio both read attendee.
        attendee = new Gson().fromJson(getIntent().getStringExtra(ATTENDEE_JSON), Attendee.class);
        ((ProfileCustomView) findViewById(R.id.cv_attendee_profile)).bind(attendee);
        ((CustomDetailCardSimpleText) findViewById(R.id.cv_basic)).setContent("About", getBio(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the buttons come in the order bookmark, note, message.
        List<CustomButton> buttons = new ArrayList<>();
        BookmarkButton bookmarkButton = new BookmarkButton(this, attendee.getBookmarkedType(), attendee.getKeyId());
        // The bookmark and note buttons are shown together or not at all, and the bookmark button
        // alone decides which.
        if (bookmarkButton.shouldDisplayBookmarkOrNoteButton(this)) {
            buttons.add(bookmarkButton);
            buttons.add(new NoteButton(this, attendee.getBookmarkedType(), attendee.getKeyId()));
        }
        if (KeyKeeper.getInstance(this).isUserLoggedIn()) {
            buttons.add(new MessageButton(this, attendee));
        }
        ((CustomDetailButtonView) findViewById(R.id.cv_buttons)).setButtons(buttons);
    }

    /**
     * Runs the QueryLibrary query for this attendee and returns the description column of the
     * first row. It returns "" when there are no rows or when any exception is printed, for
     * example getString(-1) when no description column exists. The cursor is closed by
     * try-with-resources.
     */
    private String getBio() {
        try (Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).db.rawQuery(
                QueryLibrary.ShowDb.with(this).getCrmDetail(attendee), null)) {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("description"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back, and the call still falls through to super for its
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
