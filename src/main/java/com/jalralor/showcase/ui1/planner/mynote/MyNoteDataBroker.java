/*
 * Builds the My Notes data from the user database, where each active note row carries a sub_type,
 * a link_key and the note text. getAllNoteTypes lists the sub_types present. getMyNotesByType
 * turns the rows of one type into MyNote objects: it loads the linked session, exhibitor or person
 * from the show database and derives a title from it. Every public call re-runs the full
 * active-notes query and filters in Java, and each note costs one or two further lookups.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Meeting;
import com.jalralor.showcase.obj.Person;
import com.jalralor.showcase.obj.PosterSession;
import com.jalralor.showcase.obj.SessionObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes by bookmark type, each with the object it is written on.
 */
public class MyNoteDataBroker {
    private final Context context;

    public MyNoteDataBroker(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public List<String> getAllNoteTypes() {
        List<String> types = new ArrayList<>();
        try (Cursor cursor = findActiveNotes()) {
            while (cursor.moveToNext()) {
                // Types come back as text in order of first appearance; contains() skips repeats.
                String type = cursor.getString(cursor.getColumnIndex("sub_type"));
                if (!types.contains(type)) types.add(type);
            }
        }
        return types;
    }

    public List<MyNote> getMyNotesByType(int type) {
        List<MyNote> notes = new ArrayList<>();
        try (Cursor cursor = findActiveNotes()) {
            while (cursor.moveToNext()) {
                // Compared as an integer here, while getAllNoteTypes returns the same column as
                // text.
                if (cursor.getInt(cursor.getColumnIndex("sub_type")) != type) continue;
                String linkKey = cursor.getString(cursor.getColumnIndex("link_key"));
                // The object is built before the title because findTitle reads the title from it.
                Object object = createObject(type, linkKey);
                notes.add(new MyNote(cursor.getString(cursor.getColumnIndex("key_id")), object,
                        findTitle(object), cursor.getString(cursor.getColumnIndex("description"))));
            }
        }
        return notes;
    }

    public String getSectionTitleByType(int type) {
        switch (type) {
            case 1:
                return "Session Notes";
            case 15:
                return "Meeting Notes";
            case 13:
                return "Poster Session Notes";
            case 2:
                return "Exhibitor Notes";
            case 12:
                return "Attendee Notes";
            case 3:
                return "Speaker Notes";
            default:
                return "Notes";
        }
    }

    private Cursor findActiveNotes() {
        return DatabaseHelper.getInstance(context).db.rawQuery(QueryLibrary.UserDb.with(context).findAllActiveNotesRecords(), null);
    }

    private Object createObject(int type, String linkKey) {
        switch (type) {
            case 1:
                // A full session is used when one is found; otherwise a bare one with only its key
                // and its inv_mast title.
                SessionObject session = SessionObject.findSessionObjectByKeyId(context, linkKey);
                return session != null ? session : withSessionTitle(new SessionObject(linkKey));
            case 13:
                // PosterSession and Meeting pass through withSessionTitle, so both are
                // SessionObject types and get their title from inv_mast.
                return withSessionTitle(new PosterSession(linkKey));
            case 15:
                return withSessionTitle(new Meeting(linkKey));
            case 2:
                Exhibitor exhibitor = new Exhibitor();
                exhibitor.setKeyId(linkKey);
                String[] company = findPerson(linkKey);
                // Index 2 is company_name; when no con_parent row matches, the name stays unset.
                if (company != null) exhibitor.setName(company[2]);
                return exhibitor;
            case 3:
                return withName(new Speaker(), linkKey);
            default:
                // Covers type 12 and every other unlisted type, so any unknown note is treated as
                // an attendee.
                return withName(new Attendee(), linkKey);
        }
    }

    private SessionObject withSessionTitle(SessionObject session) {
        String query = "select title from SHOW_DB.inv_mast where key_id = ?";
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{session.getSessionKeyId()})) {
            // No matching row leaves the title unset.
            if (cursor.moveToFirst()) session.setSessionTitle(cursor.getString(0));
        }
        return session;
    }

    private Person withName(Person person, String keyId) {
        person.setKeyId(keyId);
        String[] name = findPerson(keyId);
        if (name != null) {
            person.setFirstName(name[0]);
            person.setLastName(name[1]);
        }
        return person;
    }

    private String[] findPerson(String keyId) {
        String query = "select first_name, last_name, company_name from SHOW_DB.con_parent where key_id = ?";
        try (Cursor cursor = DatabaseHelper.getInstance(context).db.rawQuery(query, new String[]{keyId})) {
            if (cursor.moveToFirst()) {
                // Columns in order first_name, last_name, company_name; null when the key has no
                // row.
                return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
        }
        return null;
    }

    private static String findTitle(Object object) {
        // Sessions, poster sessions and meetings all match here, and exhibitors next. Everything
        // else createObject builds is a Speaker or an Attendee, read as a Person.
        if (object instanceof SessionObject) return ((SessionObject) object).getSessionTitle();
        if (object instanceof Exhibitor) return ((Exhibitor) object).getName();
        Person person = (Person) object;
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(person.getFirstName())) parts.add(person.getFirstName());
        if (!TextUtils.isEmpty(person.getLastName())) parts.add(person.getLastName());
        // Empty parts are dropped: first name 'Ann' with a null last name gives 'Ann', and two
        // empty parts give ''.
        return TextUtils.join(" ", parts);
    }
}
