/*
 * Collects a first name, last name, email, password and password confirmation for a new account
 * and checks them on the main thread. After the user accepts a terms dialog, it sends them to a
 * sign-up endpoint in a background task. onCreateView inflates the layout, looks up each text
 * input layout and edit text, and wires the listeners. The sign-up click validates the input,
 * shows the terms, and on accept fills a SignUpObject and starts CreateAccountAsyncTask. The task
 * turns the server reply into a WebserviceResponse, and its post-callback either asks the hosting
 * v6MyPlannerActivity to log in with the same email and password or shows the error in a dialog.
 */
package com.jalralor.showcase.ui1.planner.authenricate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.utils.NotificationTokenUtils;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Holds no data of its own beyond view references and the host activity; all account state lives
 * on the server once the task succeeds.
 */
public class v6RegistrationFragment extends Fragment {

    /**
     * Edit texts read directly when the request is built after the terms are accepted, whereas
     * validation reads text through the matching layouts' getEditText instead.
     */
    private TextInputEditText firstNameField2;
    private TextInputEditText
            lastNameField2;
    private TextInputEditText emailField2;
    private TextInputEditText passwordField2;
    private TextInputEditText confirmPasswordField2;
    /**
     * Layouts that display the per-field error messages and supply, via getEditText, the text that
     * the sign-up click validates.
     */
    private TextInputLayout firstNameField;
    private TextInputLayout lastNameField;
    private TextInputLayout emailField;
    private TextInputLayout passwordField;
    private TextInputLayout confirmPasswordField;
    private MaterialButton signUpButton;
    /**
     * Host activity, used as the context for both dialogs and handed to the task; it is stored
     * because the dialog and task callbacks run long after onCreateView returns.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback for the case where onAttach did not receive an Activity; an already stored
        // value is kept.
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View v = inflater.inflate(R.layout.fragment_v6_registration, container, false);
        firstNameField = v.findViewById(R.id.rf_first_name_field);
        lastNameField = v.findViewById(R.id.rf_last_name_field);
        emailField = v.findViewById(R.id.rf_email_field);
        passwordField = v.findViewById(R.id.rf_password_field);
        confirmPasswordField = v.findViewById(R.id.rf_confirm_password_field);

        signUpButton = v.findViewById(R.id.rf_sign_up_button);

        firstNameField2 = v.findViewById(R.id.rf_first_name_field2);
        lastNameField2 = v.findViewById(R.id.rf_last_name_field2);
        emailField2 = v.findViewById(R.id.rf_email_field2);
        passwordField2 = v.findViewById(R.id.rf_password_field2);
        confirmPasswordField2 = v.findViewById(R.id.rf_confirm_password_field2);

        // Listener setup must come after every findViewById above, since each of these methods
        // dereferences the fields without null checks.
        firstNameFieldListener();
        lastNameFieldListener();
        emailFieldListener();
        passwordFieldListener();
        cPasswordFieldListener();
        signUpButtonListener();
        return v;
    }

    /**
     * Clears any error on the first-name layout right away, and again whenever its edit text is
     * clicked or its focus changes, so a stale error disappears once the user returns to the
     * field; the next four methods repeat this pattern for their own fields.
     */
    private void firstNameFieldListener() {
        firstNameField.setErrorEnabled(false);
        firstNameField2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameField.setErrorEnabled(false);
            }
        });

        // hasFocus is ignored, so the error is cleared both when the field gains focus and when it
        // loses it.
        firstNameField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                firstNameField.setErrorEnabled(false);
            }
        });

    }

    /**
     * Same clearing behaviour as the first-name field, applied to the last-name layout and its
     * edit text.
     */
    private void lastNameFieldListener() {
        lastNameField.setErrorEnabled(false);
        lastNameField2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastNameField.setErrorEnabled(false);
            }
        });

        lastNameField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                lastNameField.setErrorEnabled(false);
            }
        });

    }

    private void emailFieldListener() {
        emailField.setErrorEnabled(false);
        emailField2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailField.setErrorEnabled(false);
            }
        });

        emailField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailField.setErrorEnabled(false);
            }
        });

    }

    private void passwordFieldListener() {
        passwordField.setErrorEnabled(false);
        passwordField2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordField.setErrorEnabled(false);
            }
        });

        passwordField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                passwordField.setErrorEnabled(false);
            }
        });

    }

    /**
     * Confirmation field variant of the same pattern; clearing here does not touch the password
     * field's error.
     */
    private void cPasswordFieldListener() {
        confirmPasswordField.setErrorEnabled(false);
        confirmPasswordField2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordField.setErrorEnabled(false);
            }
        });

        confirmPasswordField2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                confirmPasswordField.setErrorEnabled(false);
            }
        });

    }

    private void signUpButtonListener() {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from a previous attempt are cleared first, so after this click only
                // problems in the current input are shown.
                firstNameField.setErrorEnabled(false);
                lastNameField.setErrorEnabled(false);
                emailField.setErrorEnabled(false);
                passwordField.setErrorEnabled(false);
                confirmPasswordField.setErrorEnabled(false);

                /* Checks that the required fields are not empty */
                boolean validate = false;
                // validate turns true on any failed check, and the checks never stop early, so an
                // empty first name and an empty email both show their errors in one click. Each
                // layout must wrap an edit text, otherwise requireNonNull throws
                // NullPointerException.
                EditText firstName = Objects.requireNonNull(firstNameField.getEditText());
                // Trimming means whitespace-only input, such as three spaces, counts as empty.
                if (firstName.getText().toString().trim().length() == 0) {
                    firstNameField.setError("First Name field cannot be empty");
                    validate = true;
                }


                EditText lastName = Objects.requireNonNull(lastNameField.getEditText());
                if (lastName.getText().toString().trim().length() == 0) {
                    lastNameField.setError("Last Name field cannot be empty");
                    validate = true;
                }

                EditText email = Objects.requireNonNull(emailField.getEditText());
                if (email.getText().toString().trim().length() == 0) {
                    emailField.setError("Email field cannot be empty");
                    validate = true;
                } else {
                    // Only the presence of an @ character is checked, so "a@" passes while
                    // "user.example" is rejected.
                    EditText email2 = Objects.requireNonNull(emailField.getEditText());
                    if (!email2.getText().toString().trim().contains("@")) {
                        emailField.setError("Enter valid email");
                        validate = true;
                    }
                }

                // Emptiness is judged on trimmed text, but the password itself is never trimmed,
                // here or when it is sent.
                EditText password = Objects.requireNonNull(passwordField.getEditText());
                if (password.getText().toString().trim().length() == 0) {
                    passwordField.setError("Password field cannot be empty");
                    validate = true;
                }

                EditText cPassword = Objects.requireNonNull(confirmPasswordField.getEditText());
                // The confirm field must be non-empty and equal to the password.
                if (cPassword.getText().toString().trim().length() == 0) {
                    confirmPasswordField.setError("Confirm Password field cannot be empty");
                    validate = true;
                } else if (!cPassword.getText().toString().equals(password.getText().toString())) {
                    // The comparison uses untrimmed text, so password "abc " with confirmation
                    // "abc" is a mismatch even though both pass the trimmed emptiness check.
                    confirmPasswordField.setError("Passwords do not match");
                    validate = true;
                }


                // The request is only reached when every check passed, and it still waits for the
                // accept button; cancel closes the dialog and nothing is sent.
                if (!validate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Terms and Conditions").setMessage(getPrivacyPolicyString()).setPositiveButton("accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Values are read at the moment accept is pressed, untrimmed, so
                            // leading or trailing spaces reach the server exactly as typed.
                            SignUpObject signUpObject = new SignUpObject();

                            // getText can be null for an edit text, in which case requireNonNull
                            // throws instead of sending an empty value.
                            Editable firstNameString = Objects.requireNonNull(firstNameField2.getText());

                            signUpObject.setFirstName(firstNameString.toString());

                            Editable lastNameString = Objects.requireNonNull(lastNameField2.getText());

                            signUpObject.setLastName(lastNameString.toString());

                            Editable emailString = Objects.requireNonNull(emailField2.getText());

                            signUpObject.setEmail(emailString.toString());

                            Editable passwordString = Objects.requireNonNull(passwordField2.getText());

                            signUpObject.setPassword(passwordString.toString());

                            Editable cPasswordString = Objects.requireNonNull(confirmPasswordField2.getText());

                            signUpObject.setConfirmPassword(cPasswordString.toString());
                            // The pre-callback is empty, so nothing, such as a progress indicator,
                            // is shown while the request runs. The button stays usable, and each
                            // accepted dialog starts another task.
                            new CreateAccountAsyncTask(activity, new CreateAccountAsyncTask.AsyncPre() {
                                @Override
                                public void processStart() {

                                }
                            }, new CreateAccountAsyncTask.AsyncPost() {
                                @Override
                                public void processFinish(CreateAccountAsyncTask.WebserviceResponse output) {
                                    // Runs on the main thread after doInBackground has finished,
                                    // so touching views and dialogs here is allowed.
                                    if (output.isSuccess()) {
                                        // getActivity is null once the fragment is detached, and
                                        // in that case a successful sign-up ends without a login.
                                        // The cast requires the host to be v6MyPlannerActivity;
                                        // any other host throws ClassCastException.
                                        if (getActivity() != null) {
                                            ((v6MyPlannerActivity) getActivity()).login(emailField2.getText().toString(), passwordField2.getText().toString());
                                        }
                                    } else {
                                        // The failure dialog uses the stored activity rather than
                                        // getActivity, and its message is whichever text
                                        // doInBackground set for the failing case.
                                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                        alertDialog.setTitle("Sign up");
                                        alertDialog.setMessage(output.getErrorMessage());
                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                    // Logged for both outcomes, reading the package-private field
                                    // directly rather than through isSuccess.
                                    Log.d("LoG", output.success + " < ");
                                }
                            }, signUpObject).execute();

                        }
                    }).setNegativeButton("cancel", null).show();

                }

            }
        });
    }

    /**
     * Static method to return a custom string of the Privacy policy
     * @return String of the Privacy Policy
     */
    public static String getPrivacyPolicyString() {
        // Returns the same fixed text on every call and reads no fragment state; the button
        // listener passes it as the terms dialog message.
        String privacy = "This privacy policy has been compiled to better serve those who are concerned with how " +
                "their 'Personally identifiable information' (PII) is being used online. PII, as used in US privacy " +
                "law and information security, is information that can be used on its own or with other information " +
                "to identify, contact, or locate a single person, or to identify an individual in context. " +
                "Please read our privacy policy carefully to get a clear understanding of how we collect, use, " +
                "protect or otherwise handle your Personally Identifiable Information in accordance with our website. " +
                "What personal information do we collect from the people that visit our blog, website or app? " +
                "When ordering or registering on our site, as appropriate, you may be asked to enter your name, " +
                "email address or other details to help you with your experience. \n" +
                "While using Our Application, in order to provide features of Our Application, " +
                "We may collect, with Your prior permission:\n" +
                "Information regarding your background location\n" +
                "You can enable or disable access to this information at any time, through Your Device settings\n" +
                "The mobile app is uploading user images information to https://webhooks.mongodb-realm.com\n" +
                "When do we collect information? \n" +
                "We collect information from you when you register on our site or enter information on our site. \n" +
                "How do we use your information? \n" +
                "We may use the information we collect from you when you register, make a purchase, " +
                "sign up for our newsletter, respond to a survey or marketing communication, surf the website, or use certain other " +
                "site features in the following ways: \n" +
                "To personalize user's experience and to allow us to deliver the type of content and product offerings in which you " +
                "are most interested. \n" +
                "How do we protect visitor information? \n" +
                "Our website is scanned on a regular basis for security holes and known vulnerabilities in order to make your visit to " +
                "our site as safe as possible. \n" +
                "Your personal information is contained behind secured networks and is only accessible by a limited number of persons who " +
                "have special access rights to such systems, and are required to keep the information confidential. In addition, " +
                "all sensitive/credit information you supply is encrypted via Secure Socket Layer (SSL) technology. \n" +
                "We implement a variety of security measures enters, submits, or accesses their information to maintain the safety of your " +
                "personal information. \n" +
                "All transactions are processed through a gateway provider and are not stored or processed on our servers. " +
                "Do we use 'cookies'? \n" +
                "We do not use cookies for tracking purposes \n" +
                "You can choose to have your computer warn you each time a cookie is being sent, or you can choose to turn off all cookies. " +
                "You do this through your browser (like Internet Explorer) settings. Each browser is a little different, so look at your " +
                "browser's Help menu to learn the correct way to modify your cookies. \n" +
                "If you disable cookies off, some features will be disabled that make your site experience more efficient and some of our " +
                "services will not function properly. \n" +
                "However, you can still place orders . \n" +
                "Third Party Disclosure \n" +
                "We do not sell, trade, or otherwise transfer to outside parties your personally identifiable information.\n" +
                "Third party links\n" +
                "We do not include or offer third party products or services on our website. \n" +
                "Google \n" +
                "Google's advertising requirements can be summed up by Google's Advertising Principles. They are put in place to provide a " +
                "positive experience for users. https://support.google.com/adwordspolicy/answer/1316548?hl=en \n" +
                "We have not enabled Google AdSense on our site but we may do so in the future.\n" +
                " California Online Privacy Protection Act\n" +
                "CalOPPA is the first state law in the nation to require commercial websites and online services to post a privacy policy. " +
                "The law's reach stretches well beyond California to require a person or company in the United States (and conceivably the world) " +
                "that operates websites collecting personally identifiable information from California consumers to post a conspicuous privacy policy " +
                "on its website stating exactly the information being collected and those individuals with whom it is being shared, " +
                "and to comply with this policy. - See more at: http://consumercal.org/california-online-privacy-protection-act-caloppa sthash.0FdRbT51.dpuf\n" +
                " According to CalOPPA we agree to the following:\n" +
                "Users can visit our site anonymously\n" +
                "Once this privacy policy is created, we will add a link to it on our home page, or as a minimum on the first significant page after entering our website.\n" +
                "Our Privacy Policy link includes the word 'Privacy', and can be easily be found on the page specified above.\n" +
                "Users will be notified of any privacy policy changes:\n" +
                "\u2022 On our Privacy Policy Page\n" +
                "Users are able to change their personal information:\n" +
                "\u2022 By emailing us\n" +
                "\u2022 By logging in to their account\n" +
                "How does our site handle do not track signals?\n" +
                "We honor do not track signals and do not track, plant cookies, or use advertising when a Do Not Track (DNT) browser mechanism is in place.\n" +
                "Does our site allow third party behavioral tracking?\n" +
                "It's also important to note that we allow third party behavioral tracking\n" +
                "COPPA (Children Online Privacy Protection Act)\n" +
                "When it comes to the collection of personal information from children under 13, the Children's Online Privacy Protection Act (COPPA) puts parents in control. " +
                "The Federal Trade Commission, the nation's consumer protection agency, enforces the COPPA Rule, " +
                "which spells out what operators of websites and online services must do to protect children's privacy and safety online.\n" +
                "We do not specifically market to children under 13.\n" +
                "Fair Information Practices\n" +
                "The Fair Information Practices Principles form the backbone of privacy law in the United States and the concepts they include have played " +
                "a significant role in the development of data protection laws around the globe. Understanding the Fair Information Practice Principles and " +
                "how they should be implemented is critical to comply with the various privacy laws that protect personal information.\n" +
                "In order to be in line with Fair Information Practices we will take the following responsive action, should a data breach occur:\n" +
                "We will notify the users via email\n" +
                "\u2022 Within 7 business days\n" +
                "We will notify the users via in site notification\n" +
                "\u2022 Within 1 business day \n" +
                "We also agree to the individual redress principle, which requires that individuals have a right to pursue legally enforceable rights against data " +
                "collectors and processors who fail to adhere to the law. This principle requires not only that individuals have enforceable rights against data " +
                "users, but also that individuals have recourse to courts or a government agency to investigate and/or prosecute non-compliance by data processors.\n" +
                "If there are any getAllQuestions regarding this privacy policy you may contact us using the information below.";
        return privacy;
    }

    /**
     * Static nested class, so it holds no implicit reference to the fragment itself; it reaches
     * the app only through the weak activity reference and the two callbacks passed in.
     */
    private static class CreateAccountAsyncTask extends AsyncTask<Void, Void, CreateAccountAsyncTask.WebserviceResponse> {
        /**
         * Weak, so a pending request does not keep a finished activity alive; doInBackground
         * dereferences it for the application context and the token call.
         */
        private WeakReference<Activity> activityWeakReference;

        private AsyncPre preDelegate;
        private AsyncPost postDelegate;
        private SignUpObject signUpObject;

        public CreateAccountAsyncTask(Activity activity, AsyncPre preDelegate, AsyncPost postDelegate, SignUpObject signUpObject) {
            activityWeakReference = new WeakReference<>(activity);
            this.preDelegate = preDelegate;
            this.postDelegate = postDelegate;
            this.signUpObject = signUpObject;
        }

        @Override
        protected WebserviceResponse doInBackground(Void... args) {
            // Starts as a failure with an empty message, so any path that never sets success still
            // returns a failure.
            WebserviceResponse resultObject = new WebserviceResponse();
            Server s = new Server();
            String response;
            // The sign-up URL is built from the email, first name and last name in that order, using
            // the untrimmed text captured when the terms were accepted; the password is posted in
            // the request body.
            String url = TextWebservices.getInstance(activityWeakReference.get().getApplicationContext()).getMyPlannerSignUpUrl(signUpObject.getEmail(), signUpObject.getFirstName(), signUpObject.getLastName());
            // An IOException is mapped to an empty response, which the check below turns into the
            // generic error message.
            try {
                response = s.post(url, "password", signUpObject.getPassword());
            } catch (IOException e) {
                e.printStackTrace();
                response = "";
            }
            // This covers both a failed request and a server that returned no body;
            // TextUtils.isEmpty also treats null as empty.
            if (TextUtils.isEmpty(response)) {
                resultObject.setSuccess(false);
                resultObject.setErrorMessage("Unexpected Error, please try again later?");
                return resultObject;
            }
            // The first comma-separated value of the reply is the status code
            int code = 0;
            try {
                // Pattern.quote makes the comma a literal separator. For example, "20,ok" gives 20
                // and "21" without a comma gives 21, while "abc,1" throws NumberFormatException,
                // which is caught and leaves code at 0.
                code = Integer.parseInt(response.split(Pattern.quote(","))[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Code 0 stands for both an unparsable reply and a literal 0, and both get the generic
            // message.
            if (code == 0) {
                resultObject.setSuccess(false);
                resultObject.setErrorMessage("Unexpected Error, please try again later?");
                return resultObject;

            } else if (code == 21) {
                resultObject.setSuccess(false);
                // Code 21 is the only reply mapped to a specific, user-readable reason.
                resultObject.setErrorMessage("Email Address Already Used");
                return resultObject;

            } else if (code == 20) {
                // On code 20 a notification token request is started, with a callback object built
                // on the same activity, and success is set once that call returns. The activity
                // must still be reachable here, since both arguments dereference it.
                NotificationTokenUtils.FireBase.NotificationToken.GetToken(activityWeakReference.get(), new NotificationTokenUtils.ColdFusion.AddTokenToColdFusion(activityWeakReference.get()));
                resultObject.setSuccess(true);
            }

            // A code other than 0, 20 or 21, such as 5, arrives here with success still false and
            // the message still empty, so the failure dialog appears with no message text.
            return resultObject;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, which makes it the place for the
            // pre-callback's UI work.
            super.onPreExecute();
            preDelegate.processStart();
        }

        @Override
        protected void onPostExecute(WebserviceResponse result) {
            // Runs on the main thread with the object doInBackground returned, and hands it
            // unchanged to the fragment's callback.
            super.onPostExecute(result);
            postDelegate.processFinish(result);
        }

        /**
         * Callback invoked once before the request starts; the fragment supplies an empty
         * implementation.
         */
        public interface AsyncPre {
            void processStart();
        }

        /**
         * Callback invoked once with the final result; it is where the fragment decides between
         * logging in and showing an error.
         */
        public interface AsyncPost {
            void processFinish(WebserviceResponse output);
        }

        /**
         * Result passed from the background thread to the main thread; it starts as a failure with
         * an empty message until doInBackground sets otherwise.
         */
        public static class WebserviceResponse {
            boolean success = false;
            String errorMessage = "";

            public void setSuccess(boolean success) {
                this.success = success;
            }

            public String getErrorMessage() {
                return errorMessage;
            }

            public void setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
            }

            public boolean isSuccess() {
                return success;
            }
        }
    }

}
