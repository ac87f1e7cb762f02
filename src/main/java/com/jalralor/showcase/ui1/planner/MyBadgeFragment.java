/*
 * Shows the attendee's badge PDF for the current show and keeps a cached copy in that show's
 * folder. When a copy is on disk, it is shown at once. When the device is online, a background
 * thread then asks the badge web service for the badge. If the reply holds an error message, that
 * message is shown. Otherwise the PDF is downloaded over the cached copy and shown again. With no
 * cache and no connection, the fragment shows a blocking error dialog instead.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.WebServices;

import java.io.File;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class MyBadgeFragment extends BottomNavLinkedFragment {


    /**
     * Set in onAttach, with getActivity() as a fallback in onCreate; the lifecycle methods and the
     * worker thread all use it as their context.
     */
    private Activity activity;

    private ProgressBar progressBar;

    private PDFView pdfView;

    /**
     * File name of the cached badge inside the show folder found by the client and show keys.
     */
    public static final String PDF_NAME = "my_badge.pdf";


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) activity = getActivity();

    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View badgeView = inflater.inflate(R.layout.fragment_pdf, container, false);

        pdfView = badgeView.findViewById(R.id.pdf_view);

        progressBar = badgeView.findViewById(R.id.pdf_progress_bar);

        return badgeView;
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {


        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        String pdfName = PDF_NAME;
        Folder folder = Folder.getInstance(activity.getApplicationContext());
        // The path joins the show folder with the fixed badge name, so each client/show pair has
        // its own cached badge.
        String pdfFilePath = folder.findShowFolderById(keyKeeper.getClientKey(), keyKeeper.getShowKey()) + "/" + pdfName;
        File badgeFile = new File(pdfFilePath);


        // Offline with nothing cached leaves nothing to display, so the PDF view is hidden and the
        // dialog is made non-cancelable. Returning here skips the download thread.
        if (!InternetHelper.isInternetAccessible(activity) && !badgeFile.exists()) {
            pdfView.setVisibility(View.GONE);
            CustomErrorDialog customErrorDialog = new CustomErrorDialog(activity, "No Internet", "No internet connectivity detected.\n" +
                    "Please make sure you have internet access and try again");
            customErrorDialog.setCancelableFalse();
            customErrorDialog.setBackPressedTrue();
            customErrorDialog.show();
            return;
        }

        // A cached badge is shown before any network work, so the user sees the last copy while a
        // refresh runs.
        if (badgeFile.exists()) {
            pdfView.fromFile(badgeFile).load();
        }

        // Offline with a cached copy: the cached badge already loaded is all that can be shown.
        if (!InternetHelper.isInternetAccessible(activity.getApplicationContext())) return;


        // The spinner appears only when there is no cached badge to look at during the download.
        if (!badgeFile.exists()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Both network calls block, so they run off the main thread; every view change inside goes
        // back through runOnUiThread.
        new Thread(() -> {

            final WebServices webServices = WebServices.getInstance(activity.getApplicationContext());

            String host = webServices.getServer() + "/webservices/eshow/mobile_services_ios7.cfc?method=getAttendeeBadge"
                    + "&show_key=" + keyKeeper.getShowKey()
                    + "&badge_id=" + keyKeeper.getUserBadgeID();

            // query the badge url first so a server error can be shown instead of being saved as the pdf
            try {
                // An error reply parses as JSON with ERROR_MESSAGE and stops the load. A PDF body
                // is not valid JSON, so the JSONObject constructor throws; the catch below logs it
                // and the download goes ahead. An empty reply only hides the spinner.
                String result = new Server().run(host);
                if (!TextUtils.isEmpty(result)) {

                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("ERROR_MESSAGE")) {
                        String errorMessage = jsonObject.getString("ERROR_MESSAGE");
                        activity.runOnUiThread(() -> {
                            CustomErrorDialog customErrorDialog = new CustomErrorDialog(activity, "Error", errorMessage);
                            customErrorDialog.setCancelableFalse();
                            customErrorDialog.setBackPressedTrue();
                            customErrorDialog.show();
                            progressBar.setVisibility(View.GONE);
                        });
                        return;
                    }
                } else {
                    activity.runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Response response = null;
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                URL myUrl = new URL(host);

                Request request = new Request.Builder()
                        .url(myUrl)
                        .build();

                response = okHttpClient.newCall(request).execute();
                // Returning here still runs the finally block, which hides the spinner and reloads
                // whatever badge is on disk.
                if (!response.isSuccessful()) return;

                ResponseBody responseBody = response.body();
                // Writes to a side file first and moves it over the cached file only once the
                // whole body has arrived, so a failed transfer leaves the cached badge intact.
                File tempFile = new File(badgeFile.getPath() + ".part");
                BufferedSink sink = Okio.buffer(Okio.sink(tempFile));
                sink.writeAll(responseBody.source());
                sink.close();
                // If the move fails, the side file is removed so it does not stay next to the
                // cached badge.
                if (!tempFile.renameTo(badgeFile)) tempFile.delete();
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            } finally {
                // The response body is closed on every path, including failures, so its connection
                // is released.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                // Runs after success and after failure alike: the spinner is hidden, and the badge
                // is reloaded only if a file exists by now.
                activity.runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    if (badgeFile.exists()) {
                        pdfView.fromFile(badgeFile).load();
                    }
                });
            }

        }).start();
    }
}
