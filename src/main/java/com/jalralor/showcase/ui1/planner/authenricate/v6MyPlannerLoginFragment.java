/*
 * Shows a login dialog for the current show's planner. It checks the email and password, then runs
 * a login task behind a shared loading dialog. On success it runs a messaging task, then either
 * downloads the show or returns RESULT_OK to the host activity. Forgot password first looks up an
 * external reset URL in the local show database on a background task: if a URL is found it opens
 * in the in-app browser, otherwise an email prompt calls a webservice. The views, the event and
 * downloadDialog are all assigned in onCreateView, so signIn and login depend on it having run.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.constant.Defines;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.messaging.MessagingAsyncTask;
import com.jalralor.showcase.parent.DetailDialogFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.dialogs.DownloadingAlertDialog;
import com.jalralor.showcase.ui1.splash.ShowListingDataBroker;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.JsonUtil;
import com.jalralor.showcase.utils.KeyboardUtilsKt;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class v6MyPlannerLoginFragment extends DetailDialogFragment {

    /**
     * Host activity, captured in onAttach when the context is an Activity, otherwise taken from
     * getActivity() in onCreate. It is used for dialogs and database access, and is checked for
     * destroyed or finishing before the loading dialog is shown.
     */
    private Activity activity;
    private ProgressBar progressBar;
    private TextInputLayout emailField;
    private TextInputLayout passwordField;
    private MaterialButton signInButton;
    private TextView registration;
    /**
     * Set the first time each field gains focus, so the "not entered" error appears on the other
     * field only after the user has visited it.
     */
    private boolean emailFieldClicked = false;
    private boolean passwordFieldClicked = false;
    private TextInputEditText emailEditText;
    private TextInputEditText passwordEditText;
    /**
     * Trimmed lengths, recaptured on every focus gain of the opposite field.
     */
    private int emailTextLength;
    private int passwordTextLength;
    /**
     * Built once in onCreateView and shared by the login and forgot-password flows; each flow
     * dismisses it only if it is showing.
     */
    private AlertDialog downloadDialog;
    /**
     * Show entry found by key in a bundled JSON file. Null triggers the error dialog; otherwise it
     * feeds the logo, the badge-ID fallback and the show download after login.
     */
    private Event event;
    /**
     * Rebuilt by createForgotPasswordDialog each time the email prompt is needed; the caller shows
     * it.
     */
    private AlertDialog.Builder forgotPasswordAlertBuilder;
    /**
     * Reset to true on each forgot-password tap and cleared when the URL lookup succeeds, so the
     * loading dialog posted 200 ms later is skipped if the lookup has already finished.
     */
    private boolean showDialog = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; a null here is covered by the fallback in onCreate.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(activity == null)
        {
            activity = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_v6_my_planner_login, container, false);

        ImageView logo =  view.findViewById(R.id.logo_tv);
        emailField = view.findViewById(R.id.email_field);
        passwordField = view.findViewById(R.id.password_field);
        signInButton = view.findViewById(R.id.sign_in_button);
        TextView welcomeMessage = view.findViewById(R.id.welcome_message_tv);
        TextView forgotPassword = view.findViewById(R.id.forgot_password_tv);
        registration = view.findViewById(R.id.register_tv);
        emailEditText = view.findViewById(R.id.email_field_et);
        passwordEditText = view.findViewById(R.id.password_field_et);
        progressBar = view.findViewById(R.id.my_planner_login_progress_bar);


        // The broker decides the welcome text, whether the forgot-password link shows, and whether
        // sign-up shows.
        PlannerAuthenticateDataBroker plannerAuthenticateDataBroker=new PlannerAuthenticateDataBroker(activity);
        if (!TextUtils.isEmpty(plannerAuthenticateDataBroker.getHeaderWelcomeText())){
            welcomeMessage.setText(plannerAuthenticateDataBroker.getHeaderWelcomeText());
            // Makes web addresses, emails and phone numbers in the welcome text clickable.
            Linkify.addLinks(welcomeMessage, Linkify.ALL);
        }
        if (plannerAuthenticateDataBroker.shouldHideLoginButton()){
            forgotPassword.setVisibility(View.GONE);
        }else{
            forgotPassword.setVisibility(View.VISIBLE);
        }

        // Sign-up appears only when the host is v6MyPlannerActivity and the broker does not hide
        // it, because registrationListener swaps R.id.fragment_container in the host.
        if (activity instanceof v6MyPlannerActivity &&!plannerAuthenticateDataBroker.shouldHideSignUpButton()){
            registration.setText(Html.fromHtml("Don't have an account? <b>Sign Up</b>"));
            registration.setContentDescription("Don't have an account? Sign up");
        }else{
            registration.setVisibility(View.GONE);
        }

        String showKey = KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey();

        // The JSON file searched depends on whether the build is a client app; the show key picks
        // the entry inside it.
        if (Defines.isClientApps()) {
            event = JsonUtil.getShowById(activity, "clientShowsJSON.txt", showKey);
        } else {
            event = JsonUtil.getShowById(activity, "containerShowsJSON.txt", showKey);
        }

        // Only the hint changes; whatever is typed is still sent to the login task as the
        // password.
        if(shouldShowBadgeId()) {
            passwordField.setHint("Badge ID");
        } else {
            passwordField.setHint("Password");
        }

        if (event != null) {
            String imageUrl = event.getImageUrl(activity);

            // Logo is resized to 250x250 and center-cropped, with a placeholder shown while
            // loading.
            Picasso.get().load(imageUrl).resize(250, 250).centerCrop().placeholder(R.drawable.image_placeholder).into(logo);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Error")
                    .setMessage("Unable to download the show")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(true).show();
            // Closes this fragment after the error alert has been raised on the activity. The rest
            // of onCreateView still runs, so event stays null for later code.
            dismiss();
        }

        downloadDialog = new DownloadingAlertDialog(activity, "loading...").build();

        registrationListener();
        emailFieldListener();
        passwordFieldListener();

        signInButton.setOnClickListener(v -> signIn());

        // The IME Go key on the password field runs the same sign-in as the button. The listener
        // returns false, so the key event is not consumed.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_GO) {
                signIn();
            }
            return handled;
        });

        forgotPassword.setOnClickListener(v -> {
            if(isInternetAccessible()) {
                showDialog = true;
                // If the lookup succeeds within 200 ms, showDialog is already false and the dialog
                // never appears. The activity check avoids showing a window on a dead activity.
                new Handler().postDelayed(() -> {
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        if(showDialog) {
                            downloadDialog.show();
                        }
                    }
                }, 200);

                // Success is false only when getExternalUrl throws outside its own try block.
                // Query errors inside it are caught and give a null URL, which leads to the in-app
                // email prompt.
                new ForgotPasswordLink(activity, () -> {
                }, (success, url) -> {
                    if(success) {
                        showDialog = false;
                        if (downloadDialog != null) {
                            if (downloadDialog.isShowing()) {
                                downloadDialog.dismiss();
                            }
                        }

                        if(url != null) {
                            InAppWebBrowserActivity.openWithBrowser(activity, url);
                        } else {
                            // No external reset page configured: ask for the email in-app
                            if (!activity.isFinishing()) {
                                createForgotPasswordDialog();
                                forgotPasswordAlertBuilder.show();
                            }
                        }
                    } else {
                        if (!activity.isFinishing()) {
                            showUnknownErrorMessage();
                        }
                    }
                }).execute();
            }
        });

        return view;
    }

    /**
     * Only builds the prompt; the caller shows it. The 50 dp minimum size is converted to pixels
     * through the display metrics, for example 100 px at density 2.0.
     */
    private void createForgotPasswordDialog () {

        forgotPasswordAlertBuilder = new AlertDialog.Builder(activity);

        float dpHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        EditText input = new EditText(activity);
        input.setMinHeight((int) dpHeight);
        input.setMinWidth((int) dpHeight);

        forgotPasswordAlertBuilder.setTitle("Enter Email");
        forgotPasswordAlertBuilder.setView(input);
        input.requestFocus();

        forgotPasswordAlertBuilder.setPositiveButton("Submit",
                (dialog, which) -> {
                    String m_Text = input.getText().toString();
                    dialog.dismiss();
                    // Spinner shown at submit is hidden only after the result dialog appears.
                    progressBar.setVisibility(View.VISIBLE);

                    // The blocking request runs on a new thread, and its result is posted back
                    // with runOnUiThread. An IOException leaves the response as "", which shows
                    // "Email Not Found"; only an exact "GOOD" counts as sent.
                    new Thread(() -> {
                        Server server = new Server();
                        String getResetPasswordURL = TextWebservices.getInstance(activity).getMyPlannerForgetPassword(m_Text);
                        String response ="";

                        try {
                            response = server.run(getResetPasswordURL);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final String responseTemp = response;

                        activity.runOnUiThread(() -> {
                            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);

                            if (responseTemp.contentEquals("GOOD")){
                                alertDialogBuilder.setTitle("Reset Password Link Sent")
                                        .setMessage("A reset password link has been generated and will be sent to you via email. \nYou can then follow that link and select a new password.")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog1, which1) -> dialog1.dismiss());
                            }else{
                                alertDialogBuilder.setTitle("Email Not Found")
                                        .setMessage("We can not find your email in our database. Please create a new account")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog12, which12) -> dialog12.cancel());
                            }
                            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();

                            progressBar.setVisibility(View.GONE);
                        });
                    }).start();
                });

        forgotPasswordAlertBuilder.setNegativeButton("Cancel",
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * Holds the activity only through a WeakReference. onPreExecute and onPostExecute run the
     * callbacks on the UI thread, and doInBackground does the database work.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ForgotPasswordLink extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> activityWeakReference;
        private final AsyncPre asyncPre;
        private final AsyncPost asyncPost;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private String externalUrl = null;

        ForgotPasswordLink(Activity context, AsyncPre asyncPre, AsyncPost asyncPost) {
            this.activityWeakReference = new WeakReference<>(context);
            this.asyncPre = asyncPre;
            this.asyncPost = asyncPost;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            asyncPre.processStart();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Stays true unless getExternalUrl throws; a null URL still counts as success.
            boolean successCopy = true;
            try {
                externalUrl = getExternalUrl();
            } catch (Exception e) {
                successCopy = false;
                e.printStackTrace();
            }

            return successCopy;
        }

        private String getExternalUrl() {
            String extractedUrl = null;

            // Both placeholders are bound to the same show key. Detail rows are kept only when
            // they are active, match the type and sub_type, and have an active parent row of the
            // given type for that show.
            String queryString = "SELECT frm_detail.section_text6 as external_url FROM SHOW_DB.frm_detail " +
                    "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key and frm_mast.show_id = ?" +
                    " and frm_mast.active = 1 and frm_mast.type = 991 " +
                    "WHERE frm_detail.show_id  = ?" +
                    " and frm_detail.active = 1 and frm_detail.type = 641 and frm_detail.sub_type = 1";

            // Runs outside the try below, so a failure here reaches doInBackground and marks the
            // task failed.
            String showKey = KeyKeeper.getInstance(activityWeakReference.get()).getShowKey();

            Cursor cursor = null;

            try {
                cursor = DatabaseHelper.getInstance(activityWeakReference.get().getApplicationContext()).db.rawQuery(queryString, new String[]{showKey, showKey});
                // Every row is read and the last row's value wins; with no rows, or on a caught
                // error, the result is null.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            extractedUrl = cursor.getString(cursor.getColumnIndex("external_url"));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return extractedUrl;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            asyncPost.processFinish(isSuccess, externalUrl);
        }

        public interface AsyncPre {
            void processStart();
        }

        public interface AsyncPost {
            void processFinish(boolean isSuccessful, String externalUrl);
        }

    }

    /**
     * Errors are cleared first, then checked in order: empty email, email with no "@", empty
     * password. Only the first failure is shown; for example "abc" with an empty password shows
     * just "Enter valid email". Checks use trimmed text, but the untrimmed text is sent to the
     * login task.
     */
    private void signIn(){
        emailField.setErrorEnabled(false);
        passwordField.setErrorEnabled(false);


        if(emailField.getEditText().getText().toString().trim().length() == 0){
            emailField.setError("Email field cannot be empty");
        }else if(!emailField.getEditText().getText().toString().trim().contains("@")){
            emailField.setError("Enter valid email");
        }else if(passwordField.getEditText().getText().toString().trim().length() == 0){
            passwordField.setError("Password field cannot be empty");
        }else {
            if(isInternetAccessible()) {
                // First callback runs before the login and shows the loading dialog if the
                // activity is alive; second callback gets the login response.
                LoginRoutineAsync loginRoutineAsync = new LoginRoutineAsync(requireActivity(),
                        KeyKeeper.getInstance(activity).getShowKey(),
                        emailField.getEditText().getText().toString(),
                        passwordField.getEditText().getText().toString(), "",
                        () -> {
                            if(!activity.isDestroyed() && !activity.isFinishing())
                                downloadDialog.show();
                        },
                        v6LoginResponse -> {

                            if (v6LoginResponse.hasError()) {
                                if (downloadDialog != null) {
                                    if (downloadDialog.isShowing()) {
                                        downloadDialog.dismiss();
                                    }
                                }

                                // The response's error message is used as both the title and the
                                // body.
                                new AlertDialog.Builder(activity)
                                        .setTitle(v6LoginResponse.getErrorMessage())
                                        .setMessage(v6LoginResponse.getErrorMessage())
                                        .setPositiveButton(android.R.string.ok, null)
                                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                            } else {
                                // On success a messaging task runs before leaving. Its finish
                                // callback hides the keyboard, dismisses the loading dialog and
                                // then picks the next step.
                                MessagingAsyncTask onPostProcessMessaging = new MessagingAsyncTask(activity.getApplicationContext(), 100,
                                        () -> { // onStart
                                        },
                                        aBoolean -> { // onFinish
                                            KeyboardUtilsKt.hideKeyboardWithoutPopulate(getActivity());

                                            if (downloadDialog != null) {
                                                if (downloadDialog.isShowing()) {
                                                    downloadDialog.dismiss();
                                                }
                                            }

                                            // A non-planner host with a known show downloads it
                                            // after an access check; otherwise the host gets
                                            // RESULT_OK and finishes.
                                            if (!(activity instanceof v6MyPlannerActivity) && event != null) {
                                                new ShowListingDataBroker(getActivity()).downloadShowAfterAccessCheck(getActivity(), event);
                                            } else {
                                                Intent intent = new Intent();
                                                getActivity().setResult(Activity.RESULT_OK, intent);
                                                getActivity().finish();
                                            }
                                        }
                                );
                                onPostProcessMessaging.execute();
                            }
                        });
                loginRoutineAsync.execute();
            }
        }
    }

    private void registrationListener(){

        // Replaces the host's fragment container with registration, slides it in from the right
        // with no exit animation, and adds it to the back stack so Back returns here.
        registration.setOnClickListener(view -> {
                    v6RegistrationFragment registrationFragment = new v6RegistrationFragment();
                    requireActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_right,0)
                            .replace(R.id.fragment_container, registrationFragment)
                            .addToBackStack("Registration Fragment")
                            .commit();
                }
        );

    }

    private void emailFieldListener(){
        // On focus the email error is cleared, and the password field is flagged if it was visited
        // and is still empty; passwordFieldListener mirrors this.
        emailEditText.setOnFocusChangeListener((v, hasFocus)->{
            if (hasFocus) {
                passwordTextLength =  passwordField.getEditText().getText().toString().trim().length();
                emailField.setErrorEnabled(false);
                if (passwordFieldClicked && passwordTextLength ==0){
                    passwordField.setError("Password not entered");
                }
                emailFieldClicked = true;
            }
        });
        // A tap on an already focused field fires no focus change, so the click listener also
        // clears the error.
        emailEditText.setOnClickListener(v -> emailField.setErrorEnabled(false));
    }

    private void passwordFieldListener(){
        passwordEditText.setOnFocusChangeListener((v, hasFocus)->{
            if (hasFocus) {
                emailTextLength =  emailField.getEditText().getText().toString().trim().length();
                passwordField.setErrorEnabled(false);
                if (emailFieldClicked && emailTextLength ==0){
                    emailField.setError("Email not entered");
                }
                passwordFieldClicked = true;
            }
        });
        passwordEditText.setOnClickListener(v -> passwordField.setErrorEnabled(false));

    }

    /**
     * Fills both fields and clicks the button, so the same validation and login path runs. It
     * needs the views from onCreateView.
     */
    public void login(String username, String password){
        this.emailEditText.setText(username);
        this.passwordEditText.setText(password);
        signInButton.performClick();
    }

    /**
     * True when the setup_info column contains "allow_badge_id". An empty value or no rows gives
     * false. On a query or column error it falls back to the show's badge flag, and if that throws
     * (for example when event is null) it gives false. The cursor is closed on every return path.
     */
    private boolean shouldShowBadgeId() {
        String queryString = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getAllowBadgeIdQuery();

        boolean allowBadgeId = false;

        Cursor cursor = null;
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(queryString, null);

            if(cursor.getCount() > 0) {
                if(cursor.moveToFirst()) {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow("setup_info"));
                    if(!TextUtils.isEmpty(value)) {
                        allowBadgeId = value.contains("allow_badge_id");
                        return allowBadgeId;
                    } else {
                        return allowBadgeId;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return event.isBadgeIDLogin();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Shows a connectivity alert and returns false when offline; callers then do nothing more.
     */
    private boolean isInternetAccessible() {
        if (!InternetHelper.isInternetAccessible(activity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Error")
                    .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return false;
        }
        return true;
    }

    /**
     * Non-cancelable generic alert, closed only through its OK button.
     */
    private void showUnknownErrorMessage(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Error")
                .setMessage("We have a problem, please contact show staff")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog12, which12) -> dialog12.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
