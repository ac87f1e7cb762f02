/*
 * Shows the planner home screen: profile picture, user name, an opt-in checkbox for a public
 * profile, the total CE credits read from the local database, and a list of home items. Tapping
 * the picture opens ProfilePictureDialog. The chosen image comes back through onActivityResult, is
 * written to a cache JPEG and is uploaded by updateImage; a successful upload stores it on disk
 * and redisplays it. Toggling the checkbox updates the local database and then posts the choice to
 * the server on a background thread. onAttach must run first, because it sets the activity,
 * application context and data broker that every later step uses.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.prefiltered.PrefilteredSessionsListActivity;
import com.jalralor.showcase.ui1.dialogs.ProfilePictureDialog;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.home.homemenu.adapter.HomeAdapter;
import com.jalralor.showcase.utils.ImageUtils;
import com.jalralor.showcase.utils.TextViewUtilsKt;
import com.jalralor.showcase.webservices.WebServices;
import com.jalralor.showcase.webservices.type.PostMethodCallWebservices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the adapter's click callback so taps on planner list rows reach onItemClick.
 */
public class v6MyPlannerHomeFragment extends Fragment implements HomeAdapter.onItemClickCallBack {

    /**
     * The same method name is used twice in apiCall, once in the URL path and once in the form
     * body.
     */
    private static final String PUBLIC_PROFILE_API_METHOD = "execute_opt";
    private static final int MAX_PIXELS = 1024;

    private ImageView profilePicture;
    private ProgressBar profilePictureProgressBar;
    private TextView name;
    private CheckBox makeProfilePublic;
    private TextView totalCeCreditsTV;
    private RecyclerView myPlannerRecyclerView;

    private PlannerHomeDataBroker plannerHomeDataBroker;
    /**
     * Null until the picture is first tapped; each tap replaces it with a newly built dialog, and
     * updateImage dismisses it.
     */
    private AlertDialog ad;
    /**
     * Holds the application context, not the activity, so it outlives any one screen.
     */
    private Context context;
    private Activity activity;
    /**
     * Kept as a field so the click lambda in onViewCreated can pass this fragment to
     * ProfilePictureDialog.
     */
    private Fragment fragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is stored; the broker and the application context below are both
        // built from it.
        if ((context instanceof Activity)) {
            activity = (Activity) context;
        }
        plannerHomeDataBroker = new PlannerHomeDataBroker(activity);
        this.context = activity.getApplicationContext();
        this.fragment = this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to getActivity() if onAttach did not set the field.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_v6_planner_home, container, false);

        // Retrieve references to views within the layout
        profilePicture = view.findViewById(R.id.my_planner_profile_picture);
        profilePictureProgressBar = view.findViewById(R.id.profile_picture_image_loading);
        name = view.findViewById(R.id.my_planner_name);
        makeProfilePublic = view.findViewById(R.id.my_planner_check_box);
        totalCeCreditsTV = view.findViewById(R.id.my_planner_total_ce_credits);
        myPlannerRecyclerView = view.findViewById(R.id.rv_my_planner_home);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Display profile picture if available
        loadProfilePicture();

        // Implement onClick functionality for the ImageView
        // Display AlertDialog to allow user to change profile picture
        profilePicture.setOnClickListener(view1 -> {
            ad = new ProfilePictureDialog(activity, context, fragment).build();
            ad.setCanceledOnTouchOutside(true);
            ad.show();
        });

        TextViewUtilsKt.displayIfNotNull(plannerHomeDataBroker.getUserFullName(), name);

        if (plannerHomeDataBroker.isDisplayOptInOptions()) {
            // Set the CheckBox state based on the user's opt-in status
            boolean isChecked = plannerHomeDataBroker.isUserOptInForProfilePublic() == 1;
            // The saved state is applied before the listener is attached, so setting the initial
            // value does not update the database or call the API.
            makeProfilePublic.setChecked(isChecked);

            // Set up a listener to track changes in the CheckBox state
            makeProfilePublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs on a worker thread because apiCall uses OkHttp's blocking execute(),
                    // which Android does not allow on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String action;
                            int flag;
                            // A checked box maps to action "in" with flag 1, and an unchecked box
                            // to "out" with flag 0.
                            if (isChecked) {
                                action = "in";
                                flag = 1;
                            } else {
                                action = "out";
                                flag = 0;
                            }

                            // Update the local DB off the main thread
                            updateDB(flag);

                            // API call to record the opt in/opt out selection of the user.
                            apiCall(action);
                        }
                    }).start();
                }
            });
        } else {
            makeProfilePublic.setVisibility(View.GONE);
        }

        // Adds up CE_credits over the active itinerary rows of the current show; the show key is
        // concatenated straight into the SQL text.
        String query = "select net_itinerary.CE_credits from USER_DB.net_itinerary "
                + "where net_itinerary.show_id = '"
                + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() + "' "
                + "and net_itinerary.active = 1";
        double totalCredits = 0.0;
        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(requireActivity().getApplicationContext()).db.rawQuery(query, null);
            // An empty result skips the loop and leaves the total at 0.0.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    totalCredits += cursor.getDouble(cursor.getColumnIndexOrThrow("CE_credits"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception is only logged, so the total keeps whatever was summed before the
            // failure.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // For example, rows of 1.5 and 2.0 give 3.5 and the label "Earned credits: 3.5", while a
        // total of exactly zero hides the label. The click listener below is attached in either
        // case.
        if (totalCredits == 0) {
            totalCeCreditsTV.setVisibility(View.GONE);
        } else {
            totalCeCreditsTV.setTextColor(getResources().getColor(R.color.blue));
            totalCeCreditsTV.setPaintFlags(totalCeCreditsTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // A whole number still prints as a double, so 3 credits appear as "Earned credits:
            // 3.0".
            totalCeCreditsTV.setText("Earned credits: " + totalCredits);
        }

        totalCeCreditsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> keys = new ArrayList<>();
                // Selects the link_key of active rows that carry credits above zero and are
                // flagged isConDetailCECredit = 'true'. The query runs on the main thread at each
                // click.
                String query = "select net_itinerary.link_key from USER_DB.net_itinerary "
                        + "where net_itinerary.show_id = '"
                        + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() + "' "
                        + "and isConDetailCECredit = 'true' "
                        + "and net_itinerary.active = 1 and ce_credits > 0 ";

                Cursor cursor = null;
                try {
                    cursor = DatabaseHelper.getInstance(requireActivity().getApplicationContext()).db.rawQuery(query, null);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            keys.add(cursor.getString(cursor.getColumnIndexOrThrow("link_key")));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // When no rows match, the click does nothing.
                if (keys.size() > 0) {
                    PrefilteredSessionsListActivity.startActivityWithEarnedCeCreditKeys(activity, keys);
                }
            }
        });

        myPlannerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        myPlannerRecyclerView.addItemDecoration(new DividerItemDecoration(myPlannerRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        HomeAdapter plannerHomeAdapter = new HomeAdapter(activity);
        // The callback is set before the data is loaded, so rows are clickable as soon as they
        // appear.
        plannerHomeAdapter.setOnItemClickCallBack(this);
        myPlannerRecyclerView.setAdapter(plannerHomeAdapter);
        plannerHomeAdapter.updateData(plannerHomeDataBroker.getMyPlannerHomeItemFromDb());

        // Logs this screen through the shared analytics helper.
        AnalyticTrackFunction.execute(activity, "", "", 9);
    }

    private void loadProfilePicture() {
        // Looks up the stored picture by the current user key; it is called both on view creation
        // and after a successful upload.
        ImageUtils.getAndDisplayImage(activity.getApplicationContext(), profilePicture, -1,
                KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey());
    }

    @Override
    public void onItemClick(HomeItem item) {
        ((HomeActivity) activity).myPlannerNavigate(item, null);
    }

    /**
     * Uploads the JPEG at filePath as the multipart field "photoFile", using the full path as the
     * file name. The URL is built from the show and user keys. enqueue runs the request
     * asynchronously, and its callbacks arrive off the main thread, which is why every view change
     * goes through runOnUiThread.
     */
    private void updateImage(String filePath) {
        //Execute API Call on a separate thread
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient().newBuilder().build();

            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("photoFile", filePath,
                            RequestBody.create(MediaType.parse("image/jpeg"), new File(filePath)))
                    .build();

            Request request = new Request.Builder()
                    .url(PostMethodCallWebservices.getInstance(activity.getApplicationContext())
                            .getUploadProfilePic(
                                    KeyKeeper.getInstance(getContext()).getShowKey(),
                                    KeyKeeper.getInstance(getContext()).getUserKey()))
                    .method("POST", requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Hides the spinner that onActivityResult showed before the upload began.
                    displayToastMessage("Failure");
                    activity.runOnUiThread(() -> profilePictureProgressBar.setVisibility(View.GONE));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        // A non-2xx response keeps the current local picture; the toast signals
                        // the failure.
                        displayToastMessage(response.message());
                        activity.runOnUiThread(() -> profilePictureProgressBar.setVisibility(View.GONE));
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        String key = KeyKeeper.getInstance(activity.getApplicationContext()).getUserKey();
                        // Only after a successful response is the uploaded file copied into the
                        // image store under the user key; the reload that follows then shows the
                        // new picture.
                        ImageUtils.saveImageToDisk(activity.getApplicationContext(), key, filePath);
                        loadProfilePicture();
                        profilePictureProgressBar.setVisibility(View.GONE);
                    });
                }
            });
        }).start();
        // Runs on the calling thread right after the upload thread starts, so the dialog closes
        // before the request finishes; ad is null when this fragment instance never showed the
        // dialog.
        if (ad != null) {
            ad.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Check if the result is OK. If not, display an error message
        if (resultCode != Activity.RESULT_OK) {
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage("Cannot retrieve image. Please try again or select another option")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        // If user chose to select image from camera or gallery, retrieve the Bitmap of the new image
        // Otherwise, display an error message.
        else if (requestCode == 0 || requestCode == 1) {
            // The spinner stays visible until one of the upload callbacks hides it.
            profilePictureProgressBar.setVisibility(View.VISIBLE);
            Bitmap bitmap = ImageUtils.getBitmapFromIntent(activity, data);

            // Write the Bitmap as a JPEG file in the cache directory
            String filePath = new File(activity.getCacheDir(), "profile.jpeg").getPath();
            try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                // Compresses at quality 100. An IOException here is only logged, and the upload
                // still goes ahead with whatever file exists at that path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (TextUtils.isEmpty(filePath)) {
                activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                        .setTitle("Error")
                        .setMessage("Cannot retrieve image. Please try again or select another option")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show());
            } else {
                updateImage(filePath);
            }
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage("Cannot retrieve image. Please try again or select another option")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    private void displayToastMessage(String message) {
        // Posts to the UI thread so it can be called from OkHttp callbacks and worker threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateDB(int flag) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // Sets flag_mobile and an updated time on the user's active con_parent rows for this show,
        // limited to the two listed types. Timestamp.toString gives the text form yyyy-mm-dd
        // hh:mm:ss.fffffffff.
        String q = "update con_parent set flag_mobile = " + flag + ", updated = '" + new Timestamp(new Date().getTime())
                + "' where con_parent.parent_key = '" + keyKeeper.getUserKey()
                + "' and con_parent.show_id = '" + keyKeeper.getShowKey()
                + "' and con_parent.type in (605,657) and con_parent.active = 1";
        databaseHelper.dbaExecutorWithoutCloud(q, true);
    }

    private void apiCall(String action) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        WebServices webServices = WebServices.getInstance(activity.getApplicationContext());
        // Creating the URL for the API call
        String url = webServices.getWebServicesDomainName() + PUBLIC_PROFILE_API_METHOD
                + "&show_key=" + keyKeeper.getShowKey() + "&user_key=" + keyKeeper.getUserKey()
                + "&application_key=" + keyKeeper.getApplicationKey() + "&device_key="
                + keyKeeper.getDeviceID() + "&Db_version=1.0&Code_version=" + 1.1;

        // Creating the request body
        String requestBody = "method=" + PUBLIC_PROFILE_API_METHOD + "&action=" + action +
                "&record_key=" + keyKeeper.getUserKey();

        // Creating the OkHttp client
        OkHttpClient clientOkHttp = new OkHttpClient().newBuilder().build();
        RequestBody requestBody1 = RequestBody.create(MediaType.parse("text"), requestBody);
        Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody1)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        // Attempting to execute the API call synchronously
        try {
            // A blocking call that must stay on the worker thread started in onViewCreated. The
            // local database was already changed before this call, and the response status is not
            // checked.
            Response response = clientOkHttp.newCall(request).execute();
            if (response.body() != null) {
                // string() reads the whole body and closes it; the content itself is discarded.
                response.body().string();
            }
        } catch (IOException e) {
            // A network failure is only logged, so the local flag and the server can end up
            // disagreeing.
            e.printStackTrace();
        }
    }
}
