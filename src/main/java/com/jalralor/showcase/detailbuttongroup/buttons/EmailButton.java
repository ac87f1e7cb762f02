/*
 * Lets a signed-in user send an email message about a speaker or exhibitor through the server. A
 * click opens a text input dialog, prefilled with the receiver's name when both parts are known.
 * The dialog's answer starts SendMailAsyncTask, which shows a loading dialog, sends the message
 * off the main thread, records analytics on success and calls back to show a success or error
 * dialog. The three dialogs used around the send are built once in the constructor and reused on
 * every send.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.analytsicTrack.AnalyticTrackFunction;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.ui1.dialogs.CustomSignInAlertDialog;
import com.jalralor.showcase.ui1.dialogs.CustomTextInputDialog;
import com.jalralor.showcase.webservices.Server;

import java.lang.ref.WeakReference;

public class EmailButton extends CustomButton implements CustomTextInputDialog.onButtonClickCallBack{

    private final AlertDialog negativeResultDialog;
    private final AlertDialog positiveResultDialog;
    private final Activity activity;
    private final ProgressDialog loadingDialog;
    /**
     * Checked for Speaker or Exhibitor. Any other type is sent with a null link key and analytics
     * type, and no tracking follows.
     */
    private final Object object;
    private final String receiverFirstName;
    private final String receiverLastName;

    /**
     * Starts empty and is only set when both name parts are non-null.
     */
    private String name = "";
    private AlertDialog textBoxDialog;


    public EmailButton(Activity activity, Object object, String receiverFirstName, String receiverLastName) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.object = object;
        this.receiverFirstName = receiverFirstName;
        this.receiverLastName = receiverLastName;

        defaltImage = R.drawable.email;
        label = "Email";

        // Built up front against the activity, so the activity must be alive at construction; each
        // send reuses these same instances.
        loadingDialog = createLoadingDialog();
        positiveResultDialog = createPositiveDialog();
        negativeResultDialog = createNegativeDialog();
    }

    public void onButtonClick() {
        if (isLoggedIn()) {
            if (receiverFirstName != null && receiverLastName != null) {
                name = receiverFirstName + " " + receiverLastName;
            }
            CustomTextInputDialog customTextInputDialog = new CustomTextInputDialog(this.activity, "", 200, name);
            customTextInputDialog.setOnButtonClickCallBack(this);
            textBoxDialog = customTextInputDialog.build();
            textBoxDialog.show();
        } else {
            (new CustomSignInAlertDialog(activity, activity.getApplicationContext())).build().show();
        }
    }

    @Override
    public void onDialogButtonClick(String data, boolean ignored) {
        // The pre callback shows the loading dialog on the main thread before the background send.
        // The post callback returns early when the activity is finishing or destroyed, because a
        // dialog cannot be shown on a window that is going away.
        new SendMailAsyncTask(activity, object, data, () -> {loadingDialog.show();}, (SendMailAsyncTask.ResponseFromInternet after) -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (after.isResponsePositive()) {
                // Only a successful send closes the text box from this callback.
                if (textBoxDialog != null && textBoxDialog.isShowing()) {
                    textBoxDialog.dismiss();
                }
                positiveResultDialog.show();
            } else {
                negativeResultDialog.show();
            }
        }).execute();
    }

    /**
     * Static, and it holds the activity and application context through weak references, so the
     * task itself keeps neither alive while the request runs; get() may then return null. The
     * varargs parameter is not used.
     */
    private static class SendMailAsyncTask extends AsyncTask<String, String, SendMailAsyncTask.ResponseFromInternet> {

        /**
         * Result handed to the main thread; the caller reads only responsePositive.
         */
        private static class ResponseFromInternet {
            String response;
            boolean responsePositive;

            public String getResponse() {
                return response;
            }

            public void setResponse(String response) {
                this.response = response;
            }

            private boolean isResponsePositive() {
                return responsePositive;
            }

            private void setResponsePositive(boolean responsePositive) {
                this.responsePositive = responsePositive;

            }
        }

        public interface AsyncBeforeWebCall {
            void processStart();
        }

        public interface AsyncAfterWebCall {
            void processFinish(ResponseFromInternet after);
        }

        private final Object object;
        private final String message;
        private final AsyncBeforeWebCall preDelegate;
        private final AsyncAfterWebCall postDelegate;
        private final WeakReference<Activity> activityWeakReference;
        private final WeakReference<Context> contextWeakReference;

        private SendMailAsyncTask(Activity activity, Object object, String message, AsyncBeforeWebCall preDelegate, AsyncAfterWebCall postDelegate) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.contextWeakReference = new WeakReference<>(activity.getApplicationContext());
            this.object = object;
            this.message = message;
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
        }

        @Override
        protected void onPreExecute() {
            preDelegate.processStart();
            super.onPreExecute();
        }

        @Override
        protected ResponseFromInternet doInBackground(String... urls) {
            String linkKey = null;
            String analyticType = null;
            int analyticTrackType = 0;
            // Speaker gives track code 16 and type SPEAKER, and Exhibitor gives 15 and EXHIBITOR.
            // Any other object leaves the code at 0, which later skips tracking.
            if (object instanceof Speaker) {
                analyticTrackType = 16;
                linkKey = ((Speaker) object).getKeyId();
                analyticType = "SPEAKER";
            }
            if (object instanceof Exhibitor) {
                analyticTrackType = 15;
                linkKey = ((Exhibitor) object).getKeyId();
                analyticType = "EXHIBITOR";
            }

            String serverResponse = null;
            try {
                // sqlEscapeString wraps the message in single quotes and doubles any inner ones,
                // so it's becomes 'it''s'. A thrown exception leaves the response null, which
                // counts as failure.
                serverResponse = new Server().sendEmail(contextWeakReference.get(), linkKey, analyticType, DatabaseUtils.sqlEscapeString(message));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tracking happens only for a reply containing GOOD and a Speaker or Exhibitor object.
            // Both the instance call and the static AnalyticTrackFunction call are made.
            if (serverResponse != null && serverResponse.contains("GOOD") && analyticTrackType > 0) {
                new AnalyticTrackFunction(activityWeakReference.get(), linkKey, analyticTrackType).execute();
                AnalyticTrackFunction.execute(activityWeakReference.get(), linkKey, "", analyticTrackType);
            }

            ResponseFromInternet responseFromInternet = new ResponseFromInternet();
            // Success depends only on the substring GOOD in the reply; the stored response text is
            // a constant.
            responseFromInternet.setResponsePositive(serverResponse != null && serverResponse.contains("GOOD"));
            responseFromInternet.setResponse("response");
            return responseFromInternet;
        }

        @Override
        protected void onPostExecute(ResponseFromInternet after) {
            super.onPostExecute(after);
            // onPostExecute runs on the main thread, so the delegate may touch dialogs directly.
            postDelegate.processFinish(after);
        }
    }

    /**
     * Not cancelable, so only its OK button closes it.
     */
    private AlertDialog createNegativeDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Error")
                .setCancelable(false)
                .setNegativeButton("OK", (dialog, id) -> dialog.dismiss());
        alertDialogBuilder.setMessage("Request cannot be completed. Please try again later");
        return alertDialogBuilder.create();
    }

    private AlertDialog createPositiveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Mail Sent")
                .setMessage("Email Has Been Sent")
                .setCancelable(false)
                .setNegativeButton("OK", (dialog, id) -> dialog.dismiss());
        return alertDialogBuilder.create();
    }

    /**
     * Not cancelable, so it stays up until the post callback dismisses it.
     */
    private ProgressDialog createLoadingDialog() {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Sending Mail");
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
