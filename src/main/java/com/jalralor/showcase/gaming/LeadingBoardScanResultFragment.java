/*
 * Shows the result of scanning a game stamp. onCreateView binds the views; onViewCreated then
 * parses the STAMP argument and reads the API token. On a background thread it asks GamingRoutine
 * whether the stamp is already held, and if not, posts the stamp's points. The outcome goes back
 * to the UI thread through showResult, which the parse-failure path also uses.
 */
package com.jalralor.showcase.gaming;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.gaming.GamingRoutine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a scanned stamp (argument "STAMP": the code's JSON with parent_key, type, sub_type,
 * points and gaming_id): a stamp the user already has is refused, a new one is added and its
 * points shown.
 */
public class LeadingBoardScanResultFragment extends Fragment {
    private TextView messageTextView;
    private TextView pointsTextView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leading_board_scan_result, container, false);
        messageTextView = view.findViewById(R.id.scan_result_message_tv);
        pointsTextView = view.findViewById(R.id.scan_result_points_tv);
        progressBar = view.findViewById(R.id.scan_result_progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = requireActivity();
        JSONObject stamp;
        try {
            // A missing argument gives an empty string, which JSONObject rejects, so it takes the
            // same path as malformed JSON.
            stamp = new JSONObject(requireArguments().getString("STAMP", ""));
        } catch (JSONException e) {
            showResult("This code is not a game stamp", "");
            return;
        }
        // optString yields an empty string for absent fields, so a JSON object lacking them still
        // goes on to the server calls.
        String parentKey = stamp.optString("parent_key");
        String type = stamp.optString("type");
        String subType = stamp.optString("sub_type");
        String points = stamp.optString("points");
        String gamingId = stamp.optString("gaming_id");
        String token = KeyKeeper.getInstance(activity.getApplicationContext()).getAwsApiToken();
        progressBar.setVisibility(View.VISIBLE);
        // The GamingRoutine calls run off the UI thread; activity, token and the stamp fields are
        // captured before the thread starts.
        new Thread(() -> {
            String message;
            String earned = "";
            if (GamingRoutine.checkExhibitorDetailGamingPoints(activity, token, parentKey, type, subType)) {
                message = "Stamp already collected";
            } else {
                String reply = GamingRoutine.postPoints(activity, parentKey, type, subType, points, gamingId);
                // This default stays when the reply is not JSON or lacks a message; otherwise the
                // server's message is shown as given.
                message = "There is an error\nplease try again later";
                try {
                    message = new JSONObject(reply).getString("message");
                    // Points text appears only for the exact reply "Stamp added" and uses the
                    // points from the scanned code, such as "+5 points".
                    if ("Stamp added".equals(message)) earned = "+" + points + " points";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String finalMessage = message;
            String finalEarned = earned;
            activity.runOnUiThread(() -> showResult(finalMessage, finalEarned));
        }).start();
    }

    private void showResult(String message, String points) {
        // The reply may arrive after the fragment has left its activity; in that case the views
        // are not touched.
        if (!isAdded()) return;
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(message);
        pointsTextView.setText(points);
    }
}
