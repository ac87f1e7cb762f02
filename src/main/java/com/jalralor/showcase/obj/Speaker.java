/*
 * Extends the shared person fields with a role, a Twitter user name and a flag for being shown
 * inside a session detail page. openDetailActivity opens the speaker's own detail screen by
 * passing the object as JSON.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalralor.showcase.ui1.individual.speaker.detail.SpeakerDetailActivity;

public class Speaker extends Person {
    private String role;
    private String twitterUserName;
    private boolean inSessionDetailPage;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTwitterUserName() {
        return twitterUserName;
    }

    public void setTwitterUserName(String twitterUserName) {
        this.twitterUserName = twitterUserName;
    }

    public boolean isInSessionDetailPage() {
        return inSessionDetailPage;
    }

    /**
     * One-way switch: no method here sets the flag back to false.
     */
    public void setInSessionDetailPageTrue() {
        inSessionDetailPage = true;
    }

    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, SpeakerDetailActivity.class);
        // Gson also writes the fields inherited from Person, so the detail screen receives the
        // name parts along with the speaker fields.
        intent.putExtra(SpeakerDetailActivity.SPEAKER_JSON, new Gson().toJson(this));
        activity.startActivity(intent);
    }
}
