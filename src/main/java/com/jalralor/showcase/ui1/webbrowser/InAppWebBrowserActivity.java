/*
 * Hosts a WebView screen that shows one of three kinds of content, chosen by intent extras: an
 * address to load, an inline HTML string, or an address to which a form body is POSTed. The static
 * helpers build those intents and start the screen from the application context, so each one adds
 * FLAG_ACTIVITY_NEW_TASK. onCreate configures the WebView and sends tel, mailto and PDF-download
 * links to other apps. Web camera and microphone requests must pass an origin check and Android
 * runtime permissions, and onRequestPermissionsResult finishes the grant. Two static fields are
 * shared by all instances: websiteURL, read by the toolbar's open-in-browser dialog, and active,
 * exposed through isActive.
 */
package com.jalralor.showcase.ui1.webbrowser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalralor.showcase.R;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.obj.Attendee;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.AttendeeFromUserKey;
import com.jalralor.showcase.utils.ColorUtilsKt;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.FeaturePermission;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.google.android.material.button.MaterialButton;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InAppWebBrowserActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate: DATA carries an address for loadUrl, HTML an inline document,
     * and POST_DATA a form body sent to the address in URL.
     */
    public static final String DATA = "DATA";
    public static final String HTML = "HTML";
    public static final String POST_DATA = "POST_DATA";
    public static final String TITLE = "TITLE";
    public static final String URL = "URL";

    /**
     * Compared with the text after the last dot of an address in openWithBrowser. pdf and pps must
     * match exactly, ignoring case, while ppt is matched with contains, so "pptx" also qualifies.
     */
    private static final String EXTENSION_PDF = "pdf";
    private static final String EXTENSION_PPT = "ppt";
    private static final String EXTENSION_PPS = "pps";

    /**
     * Set by openWithBrowser to the https-prefixed address before any viewer wrapping. Because it
     * is static, it holds the last value from any caller, and the warning dialog opens that value
     * rather than this instance's own extras.
     */
    private static String websiteURL;
    /**
     * True only while an instance that has both URL and POST_DATA is resumed; every pause clears
     * it.
     */
    private static boolean active;


    private Theme theme;
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private Activity activity;
    private String data;
    private String html;
    private String postData;
    private String url;
    private MenuItem openBrowserItem;
    private ImageButton browserButton;
    /**
     * Web permission request waiting for the runtime-permission result. onPermissionRequest sets
     * it and onRequestPermissionsResult consumes it once.
     */
    private PermissionRequest pendingPermissionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_in_app_web_browser);
        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Intent intent = this.getIntent();


        // Any combination of the extras may be present. The loads at the end of onCreate run in
        // the order DATA, HTML, POST, so a later load replaces an earlier page.
        this.data = intent.getStringExtra(DATA);
        html = intent.getStringExtra(HTML);
        postData = intent.getStringExtra(POST_DATA);
        url = intent.getStringExtra(URL);

        // requireNonNull throws if no support action bar is set, so setSupportActionBar must run
        // first. A missing TITLE extra gives a null title.
        Objects.requireNonNull(getSupportActionBar()).setTitle(intent.getStringExtra(TITLE));


        theme = Theme.getInstance(getApplicationContext());
        ToolBarUtilsKt.setToolBarBackground(toolbar, theme);
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, getApplicationContext(), theme);

        webView = (AdvancedWebView) findViewById(R.id.webView_activity_webView);


        progressBar = (ProgressBar) findViewById(R.id.progressBar_webView);

        // Wide viewport together with overview mode scales pages to the screen width. JavaScript
        // and DOM storage are enabled for scripted pages, and media may play without a tap.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setDomStorageEnabled(true);

        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Only downloads whose address contains ".pdf" are handled, by passing the address to an
        // app that views application/pdf; other downloads are dropped. The lambda's url parameter
        // shadows the url field.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if(url.contains(".pdf")){
                Uri uri = Uri.parse(url);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(uri, "application/pdf");
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Shown when no installed app can open the PDF intent.
                    new CustomErrorDialog(activity, "Error", "Unable to open PDF. Make sure you have a PDF reader installed on your phone").show();
                }
            }
        });

        // Clearing the cache, disk files included, before the first load makes each opening fetch
        // fresh content.
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load http and https links itself. The tel and
                // mailto branches return true after handing the link to another app.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle it
                else if (url.startsWith("tel:")) {
                    // ACTION_DIAL fills in the number in the dialer but does not place the call.
                    // If no dialer exists, the error is only logged and the link still counts as
                    // handled.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                else if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    String to = mt.getTo();
                    String subject = mt.getSubject();
                    String content = mt.getBody();
                    String cc = mt.getCc();

                    Intent i = new Intent(Intent.ACTION_SEND, Uri.parse(url));
                    i.setType("application/octet-stream");
                    // The recipient goes in a one-element array because EXTRA_EMAIL expects a
                    // String array.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ to });
                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                    i.putExtra(Intent.EXTRA_TEXT, content);
                    i.putExtra(Intent.EXTRA_CC, cc);
                    startActivity(i);

                    return true;
                }
                // Any other scheme also returns false, so the WebView tries to load it itself.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {

                // Requests whose origin host differs from the host of the opened page are denied
                // first. This check uses PermissionRequest, which is available from Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isRequestFromOpenedHost(request)) {
                    request.deny();
                    return;
                }

                // For Android >= 6.0, ask for permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Check permissions
                    int cameraPermission = checkSelfPermission("android.permission.CAMERA");
                    int audioPermission = checkSelfPermission("android.permission.RECORD_AUDIO");

                    // Only permissions not yet held are requested. If both are already granted,
                    // control falls through to the immediate grant below.
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add("android.permission.CAMERA");
                    }

                    if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add("android.permission.RECORD_AUDIO");
                    }

                    if (!listPermissionsNeeded.isEmpty()) {
                        // The WebView request is held until the result for request code 111
                        // arrives in onRequestPermissionsResult.
                        pendingPermissionRequest = request;
                        requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 111);
                        return;
                    }
                }

                // No runtime permission is missing here, so every requested resource is granted
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.grant(request.getResources());
                }
            }
        });

        if(!TextUtils.isEmpty(data)) {
            webView.loadUrl(data);
        }

        if(!TextUtils.isEmpty(html)) {
            // The default font size of 45 applies only in HTML mode and enlarges the inline text.
            // The empty base URL leaves relative links in the HTML with no site to resolve
            // against.
            webView.getSettings().setDefaultFontSize(45);
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        }

        if(!TextUtils.isEmpty(postData) && !TextUtils.isEmpty(url)) {
            // postUrl sends the body as bytes in the platform default charset. Both URL and
            // POST_DATA must be non-empty, so a null body from a failed encoding leaves the page
            // blank.
            webView.postUrl(url,  postData.getBytes());
        }


    }

    /**
     * Compares the host of the page asking for a permission with the host of the address this
     * screen opened, using URL first and DATA only when URL is empty. Hosts that differ only in
     * letter case match. An empty origin host or no opened address returns false. When DATA was
     * wrapped for the document viewer, the opened host is the viewer's host.
     */
    private boolean isRequestFromOpenedHost(PermissionRequest request) {
        Uri origin = request.getOrigin();
        String host = origin != null ? origin.getHost() : null;
        String opened = !TextUtils.isEmpty(url) ? url : data;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(opened)) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(opened).getHost());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, as are results that arrive when no web
        // request is waiting. The pending field is cleared before the answer, so each request is
        // granted or denied only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestCode != 111 || pendingPermissionRequest == null) {
            return;
        }
        PermissionRequest request = pendingPermissionRequest;
        pendingPermissionRequest = null;
        // An empty result array means the permission dialog was interrupted, and it is treated as
        // a denial.
        if (grantResults.length == 0) {
            request.deny();
            return;
        }
        // The grant is all-or-nothing: one refused permission denies the whole web request, even
        // if the page needed only the other resource.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                request.deny();
                return;
            }
        }
        request.grant(request.getResources());
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.bottom_nav_activity_bar_menu, menu);
        // The action_sync item serves as the open-in-browser action. It is shown only when neither
        // HTML nor POST_DATA was passed, which is the openWithBrowser path.
        openBrowserItem = menu.findItem(R.id.action_sync);

        final Intent intent = this.getIntent();

        String htmlTextCheck = intent.getStringExtra(HTML);
        String postDataCheck = intent.getStringExtra(POST_DATA);

        if(openBrowserItem != null) {
            if(TextUtils.isEmpty(htmlTextCheck) && TextUtils.isEmpty(postDataCheck)) {

                // The action view layout is chosen for contrast: a white icon on a dark top theme
                // colour, a black one otherwise.
                if(ColorUtilsKt.isColorDark(Theme.getInstance(activity).getThemeColorTop())) {
                    openBrowserItem.setActionView(R.layout.open_browser_white);
                } else {
                    openBrowserItem.setActionView(R.layout.open_browser_black);
                }

                openBrowserItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WarningDialog warningDialog = new WarningDialog(activity, getBaseContext());
                        // build must run before show, because dismiss relies on the dialog that
                        // build stores.
                        warningDialog.build().show();
                    }
                });
            } else {
                openBrowserItem.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the toolbar acts like back and closes the screen without stepping through
                // web history. The hardware back key is handled separately in onKeyDown.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history. Only when there is no earlier page does the
        // default handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // active is set only in POST mode, the mode that startInAppWebBrowserActivity starts.
        if(!TextUtils.isEmpty(postData) && !TextUtils.isEmpty(url)) {
            active = true;
        }
    }


    public static void openWithBrowser(Activity activity, String filePath) {
        openWithBrowser(activity, null, filePath);
    }

    /**
     * Skips empty paths and shows a toast when there is no Internet. Example: an address ending in
     * "deck.PPTX" gives the extension "PPTX", which lowercases to "pptx", contains "ppt" and is
     * therefore wrapped in the viewer.
     */
    public static void openWithBrowser(Activity activity, String title, String filePath) {

        if(TextUtils.isEmpty(filePath)) {
            return;
        }

        if(InternetHelper.isInternetAccessible(activity)) {
            Intent intent = new Intent(activity, InAppWebBrowserActivity.class);

            filePath = Domain.prefixHTTPS(filePath);
            // Stored before viewer wrapping, so the open-in-browser action opens the file itself
            // rather than the viewer page.
            websiteURL = filePath;

            // checkExtension runs on the whole address, so an address without a dot in its path,
            // such as one ending "host.com/page", yields "com/page" and matches none of the
            // extensions.
            if (checkExtension(filePath).equalsIgnoreCase(EXTENSION_PDF)|| checkExtension(filePath).equalsIgnoreCase(EXTENSION_PPS) || checkExtension(filePath).toLowerCase().contains(EXTENSION_PPT)) {
                filePath = appendGoogleViewer(filePath);
            }

            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(TITLE, title);
            }

            // The literal "DATA" equals the DATA constant that onCreate reads.
            intent.putExtra("DATA", filePath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK is added because the screen is started from the application context, and
            // starting an activity from a non-Activity context without it throws.
            activity.getApplicationContext().startActivity(intent);
        } else {
            Toast.makeText(activity, "Internet is required for this action ", Toast.LENGTH_SHORT).show();
        }
    }


    public static void openWithHtml(Activity activity, String htmlText) {
        openWithHtml(activity, null, htmlText);
    }

    /**
     * HTML mode has no Internet check and leaves websiteURL unchanged. The open-in-browser action
     * is hidden in this mode.
     */
    public static void openWithHtml(Activity activity, String title, String htmlText) {

        if(TextUtils.isEmpty(htmlText)) {
            return;
        }

        Intent intent = new Intent(activity, InAppWebBrowserActivity.class);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(TITLE, title);
        }

        intent.putExtra(HTML, htmlText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
    }

    /**
     * Picks a chat entry page by the user's role. A registered attendee, meaning
     * isRegisteredAttendee returned a non-empty value, gets the chat-mode page posted with the
     * attendee's parent key. Otherwise booth staff get the secure page posted with their own user
     * key. Anyone else, and signed-out users, get a toast.
     */
    public static void openExhibitorChat(Activity activity) {

        FeaturePermission featurePermission = new FeaturePermission(activity.getApplicationContext());
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
        String userKey = keyKeeper.getUserKey();

        String url;
        String postData = null;

        if(keyKeeper.isUserLoggedIn()) {
            String attendeeCheck = featurePermission.isRegisteredAttendee(userKey);

            if(!TextUtils.isEmpty(attendeeCheck)) {
                url = DbDownloadUtils.getPublicUrl(activity, keyKeeper.getShowKey()) + "/estream.cfm?xtemplate&mode=chat";
                Attendee attendee = AttendeeFromUserKey.get(userKey, activity, true);

                try {
                    // URL-encoding the key stops characters such as & and = from splitting the
                    // form body. If encoding throws, postData stays null and the screen loads
                    // nothing.
                    postData = "appkey=" + URLEncoder.encode(attendee.getParentKey(), "UTF-8") + "&appsecret=APP_SECRET_PLACEHOLDER";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                startInAppWebBrowserActivity(activity, url, postData);
            } else if(featurePermission.isBoothStaffMember()) {
                url = DbDownloadUtils.getPublicUrl(activity, keyKeeper.getShowKey()) + "/estream.cfm?xtemplate&requested_page_secure_page=2";

                try {
                    postData = "appkey=" + URLEncoder.encode(userKey, "UTF-8") + "&appsecret=APP_SECRET_PLACEHOLDER";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                startInAppWebBrowserActivity(activity, url, postData);
            }  else {
                Toast.makeText(activity, "You don't have permission to use this feature ", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "You must sign in to use exhibitor chat", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Type 1 puts the key and id in the query string, and type 2 opens chat with the id as the
     * fragment. Any other type leaves url empty, so onCreate skips the post and the page stays
     * blank. Every type posts the attendee's parent key.
     */
    public static void exhibitorAndAttendeeDetailMessage(int type, Activity activity, String idToPass, String userKey) {
        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity);
        String url;
        String postData = null;
        if(type == 1) {
            url = DbDownloadUtils.getPublicUrl(activity, keyKeeper.getShowKey()) + "/estream.cfm?appkey=" + userKey + "&appsecret=APP_SECRET_PLACEHOLDER&id=" + idToPass;
        } else if(type == 2) {
            url = DbDownloadUtils.getPublicUrl(activity, keyKeeper.getShowKey()) + "/estream.cfm?xtemplate&mode=chat#" + idToPass;
        } else {
            url = "";
        }

        Attendee attendee = AttendeeFromUserKey.get(userKey, activity, true);
        try {
            postData = "appkey=" + URLEncoder.encode(attendee.getParentKey(), "UTF-8") + "&appsecret=APP_SECRET_PLACEHOLDER";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        startInAppWebBrowserActivity(activity, url, postData);
    }

    public static void appointmentExhibitorChat(Activity activity, String idToPass, String userKey) {

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

        // Here the id and the user key travel in the query string, while the form body carries the
        // attendee's parent key.
        String url = DbDownloadUtils.getPublicUrl(activity, keyKeeper.getShowKey()) + "/estream.cfm?xtemplate&mode=chat&id=" + idToPass + "&appsecret=APP_SECRET_PLACEHOLDER&appkey=" + userKey;
        String postData = null;

        Attendee attendee = AttendeeFromUserKey.get(userKey, activity, true);
        try {
            postData = "appkey=" + URLEncoder.encode(attendee.getParentKey(), "UTF-8") + "&appsecret=APP_SECRET_PLACEHOLDER";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        startInAppWebBrowserActivity(activity, url, postData);
    }

    private static String appendGoogleViewer(String url) {
        // Wraps a document address as the url parameter of an embedded web viewer page, so the
        // WebView can show PDF and slide files.
        return "http://drive.google.com/viewerng/viewer?embedded=true&url="+url;
    }

    private static String checkExtension(String fileName) {
        // Returns the text after the last dot: "a/b.report.pdf" gives "pdf". With no dot the whole
        // string is returned. split drops trailing empty strings, so "a.b." gives "b".
        return fileName.split("\\.")[fileName.split("\\.").length-1];
    }

    public static String getWebsiteURL() {
        // Read by WarningDialog's Yes button.
        return websiteURL;
    }


    /**
     * Shared launcher for POST mode. A null postData is still stored as an extra and reads back as
     * null in onCreate.
     */
    private static void startInAppWebBrowserActivity(Activity activity, String finalUrl, String postData) {
        Intent intent = new Intent(activity, InAppWebBrowserActivity.class);
        intent.putExtra(URL, finalUrl);
        intent.putExtra(POST_DATA, postData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.getApplicationContext().startActivity(intent);
    }

    public static boolean isActive() {
        // Lets other code check whether a POST-mode screen is currently in the foreground.
        return active;
    }

    /**
     * Confirmation dialog for leaving to an external browser. It tints the Yes button with the
     * theme colour and opens the stored websiteURL. Call build before show or dismiss, because
     * dialog is null until build runs.
     */
    private static class WarningDialog {

        private AlertDialog dialog;
        private AlertDialog.Builder builder;

        public WarningDialog(Activity activity, Context context) {
            builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_open_browser, null);
            getBuilder().setView(dialogView);
            MaterialButton no = (MaterialButton) dialogView.findViewById(R.id.no_button);
            MaterialButton yes = (MaterialButton) dialogView.findViewById(R.id.yes_button);
            Drawable backgroundDrawable = DrawableCompat.wrap(yes.getBackground());
            // mutate gives the wrapped drawable its own state, so the tint does not spread to
            // other views that share the same background.
            backgroundDrawable.mutate();
            DrawableCompat.setTint(backgroundDrawable, Theme.getInstance(context).getThemeColorTop());
            backgroundDrawable.setBounds(0, 0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());

            // White text keeps the Yes label readable on a dark tinted background.
            if(ColorUtilsKt.isColorDark(Theme.getInstance(context).getThemeColorTop())) {
                yes.setTextColor(Color.WHITE);
            }

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no stored address the Yes button only closes the dialog. Otherwise it
                    // closes the dialog and opens the last openWithBrowser address through
                    // ACTION_VIEW.
                    if(TextUtils.isEmpty(InAppWebBrowserActivity.getWebsiteURL())) {
                        dismiss();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(InAppWebBrowserActivity.getWebsiteURL()));
                        dismiss();
                        activity.startActivity(intent);
                    }
                }
            });
        }

        public AlertDialog.Builder getBuilder() {
            return builder;
        }

        public AlertDialog build() {
            dialog = builder.create();
            // A non-cancellable dialog ignores back presses and taps outside it, so only the two
            // buttons close it.
            dialog.setCancelable(false);
            return dialog;
        }

        public void dismiss() {
            // Throws if build has not run yet, because dialog is still null.
            dialog.dismiss();
        }
    }
}
