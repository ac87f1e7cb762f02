/*
 * Feeds four texts per attendee into the shared prefix index: the display name, first and last
 * name joined by a space, the job title and the company.
 */
package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.Attendee;

import java.util.Arrays;
import java.util.Collection;

/**
 * Attendees by name, job title or company.
 */
public class AttendeeSearchIndex extends PrefixSearchIndex<Attendee> {
    @Override
    protected Collection<String> searchableTexts(Attendee attendee) {
        return Arrays.asList(attendee.getDisplayName(), attendee.getFirstName() + " " + attendee.getLastName(),
                attendee.getJobTitle(), attendee.getCompanyName());
    }
}
