/*
 * Feeds four texts per speaker into the shared prefix index: the display name, first and last name
 * joined by a space, the job title and the company.
 */
package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.Speaker;

import java.util.Arrays;
import java.util.Collection;

/**
 * Speakers by name, job title or company.
 */
public class SpeakerSearchIndex extends PrefixSearchIndex<Speaker> {
    @Override
    protected Collection<String> searchableTexts(Speaker speaker) {
        return Arrays.asList(speaker.getDisplayName(), speaker.getFirstName() + " " + speaker.getLastName(),
                speaker.getJobTitle(), speaker.getCompanyName());
    }
}
