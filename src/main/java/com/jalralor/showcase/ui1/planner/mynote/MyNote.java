/*
 * Value object for one stored note, pairing the row key with the item the note is on and a display
 * title. Only the note text can change, and only through decodeNote.
 */
package com.jalralor.showcase.ui1.planner.mynote;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A note the user wrote on a session, exhibitor, speaker or attendee (USER_DB.net_itinerary row).
 */
public class MyNote {
    String databaseKeyId;
    private final Object object;
    private final String title;
    private String note;

    public MyNote(String databaseKeyId, Object object, String title, String note) {
        this.databaseKeyId = databaseKeyId;
        this.object = object;
        this.title = title;
        this.note = note;
    }

    public String getDatabaseKeyId() {
        return databaseKeyId;
    }

    public Object getObject() {
        return object;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    /**
     * The note is stored percent-encoded; this turns it back into the text the user wrote.
     */
    public void decodeNote() {
        try {
            // Decodes in place, so a second call decodes again: '%2525' becomes '%25', then '%'. A
            // '+' also turns into a space.
            note = URLDecoder.decode(note, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // On a malformed escape such as a lone '%', the note keeps its encoded text.
            e.printStackTrace();
        }
    }
}
