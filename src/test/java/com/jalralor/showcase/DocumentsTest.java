/*
 * Tests for the document list, the document viewer, the FAQ screen and the in-app browser, run
 * under Robolectric against the sample show that TestShows opens before each test. Each test
 * drives the real activities and fragments: it taps rows or buttons, reads the Intent the tap
 * started from the shadow activity or application, and then builds the target activity from that
 * same Intent to check what it shows. Downloads and dialogs finish asynchronously, so results are
 * polled with TestShows.waitFor, and the main looper is idled after navigation. Show settings are
 * changed mid-test by writing rows straight into the show database, so that later taps in the same
 * test see the new setting.
 */
package com.jalralor.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.detail.adapters.DocumentAdapter;
import com.jalralor.showcase.ui1.documentdownload.DocumentViewerActivity;
import com.jalralor.showcase.ui1.faq.FAQFragment;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.ortiz.touchview.TouchImageView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * The Robolectric application, reset for each test; file paths and the database helper are
     * resolved against it.
     */
    private Application context;

    /**
     * Runs before every test: it opens the sample show, registers Picasso's content provider so
     * image loading can start, and teaches the shadow MimeTypeMap the pdf and png extensions so
     * that lookups by file extension resolve to these types during the tests.
     */
    @Before
    public void openShow() {
        context = RuntimeEnvironment.getApplication();
        TestShows.openSampleShow(context);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    @Test
    public void documentListDownloadsATappedDocumentAndOpensItInTheViewer() throws Exception {
        // The home activity is fully set up first, because navigate swaps a fragment into its
        // container.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_DOCUMENTS, "Documents", null);
        // The navigation commits a fragment transaction on the main looper, so the looper must be
        // idled before the fragment and its list exist.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment documents = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertTrue(String.valueOf(documents), documents instanceof v6DocumentDownloadFragment);
        RecyclerView list = documents.requireView().findViewById(R.id.rv_documents);
        // Reads only the attached children, each of which is a TextView; the three titles must
        // come back in this order.
        assertEquals(Arrays.asList("Show Guide", "Exhibitor Manual", "Venue Map"), texts(list));

        list.getChildAt(0).performClick();
        // The tap starts a download first, so the viewer Intent appears later; waitFor keeps
        // polling until getNextStartedActivity returns something other than null.
        Intent toViewer = TestShows.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(DocumentViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        assertEquals(DocumentViewerActivity.PDF_TYPE, toViewer.getStringExtra(DocumentViewerActivity.DOC_FILE_TYPE));
        File pdf = new File(toViewer.getStringExtra(DocumentViewerActivity.DOC_FILE_LOCATION));
        // The downloaded file is named after the document key plus the extension, and lives in the
        // app's external Download directory.
        assertEquals(new File(context.getExternalFilesDir("Download"), "D0C00000-0000-4000-8000-000000000001.pdf"), pdf);
        // ISO-8859-1 maps each byte to exactly one char, so the first four chars are the raw file
        // header bytes.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        // The viewer is built from the very Intent the list sent, so it reads the same type,
        // location and title extras.
        DocumentViewerActivity viewer = Robolectric.buildActivity(DocumentViewerActivity.class, toViewer).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.document_pdf_view).getVisibility());
        assertEquals("Show Guide", String.valueOf(viewer.<Toolbar>findViewById(R.id.toolbar).getTitle()));

        // The third row is the image document, so it must arrive with IMAGE_TYPE, load a drawable
        // into the zoomable image view and hide the PDF view.
        list.getChildAt(2).performClick();
        Intent toImage = TestShows.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(DocumentViewerActivity.IMAGE_TYPE, toImage.getStringExtra(DocumentViewerActivity.DOC_FILE_TYPE));
        DocumentViewerActivity imageViewer = Robolectric.buildActivity(DocumentViewerActivity.class, toImage).setup().get();
        TouchImageView image = imageViewer.findViewById(R.id.document_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, imageViewer.<PDFView>findViewById(R.id.document_pdf_view).getVisibility());
    }

    /**
     * The same handout is tapped three times: once while login is required and no user is set,
     * once after a user key is stored, and once after a second setting blocks download.
     */
    @Test
    public void handoutsFollowTheShowsDownloadRules() {
        // Only the key, title, sub type and flag are set, which is all that the adapter's tap path
        // needs for this document.
        Doc handout = new Doc();
        handout.setDocKeyId("9E006715-0000-4000-8000-000000000001");
        handout.setDocTitle("Sensor Buying Guide.pdf");
        handout.setDocSubType(310);
        handout.setDocFlag("1");
        AppCompatActivity activity = host();
        RecyclerView docs = docList(activity, handout);

        // The row is inserted with the show id bound by exec; from here on the handout rules read
        // it, so the tap without a user key ends in the login dialog.
        exec("insert into SHOW_DB.frm_detail (key_id, type, sub_type, section_text7, active, show_id) values ('T-996-11', 996, 11, 'require_login_access_handouts', 1, ?)");
        ((TextView) docs.getChildAt(0).findViewById(R.id.textView_view_doc)).performClick();
        assertEquals("You must be logged in to access", dialogMessage());

        // With a user key stored, the same tap passes the login check and downloads; unlike the
        // document list, this file is named after the document title.
        KeyKeeper.getInstance(context).setUserKey("A77E0000-0000-4000-8000-000000000001");
        ((TextView) docs.getChildAt(0).findViewById(R.id.textView_view_doc)).performClick();
        Intent toViewer = TestShows.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(DocumentViewerActivity.PDF_TYPE, toViewer.getStringExtra(DocumentViewerActivity.DOC_FILE_TYPE));
        assertTrue(toViewer.getStringExtra(DocumentViewerActivity.DOC_FILE_LOCATION).endsWith("/Download/Sensor Buying Guide.pdf"));

        // After this row is written, a fresh host and list are built before the next tap, which
        // must end in the not-accessible dialog.
        exec("insert into SHOW_DB.inv_mast (key_id, client_id, type, custom_text2, active, show_id) values ('T-630', 'YOUR_CLIENT_KEY', 630, 'disable_handout_download', 1, ?)");
        docs = docList(host(), handout);
        ((TextView) docs.getChildAt(0).findViewById(R.id.textView_view_doc)).performClick();
        assertEquals("Sorry this document is not accessible", dialogMessage());
    }

    @Test
    public void faqAnswersExpandAndTheirLinksOpenTheInAppBrowser() {
        // The FAQ screen is reached the same way as the document list: navigate, then idle the
        // looper for the fragment transaction.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.navigate(HomeActivity.NET_CODE_FAQ, "FAQ", null);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment faq = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        assertTrue(String.valueOf(faq), faq instanceof FAQFragment);
        ExpandableListView list = faq.requireView().findViewById(R.id.faq_list_view);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Where do I pick up my badge?", list.getExpandableListAdapter().getGroup(0));

        // Calls getChildView directly with a null convertView, which inflates the answer row for
        // group 0 without having to expand the group in the list.
        View answer = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        WebView web = answer.findViewById(R.id.faq_answer_web_view);
        // The answer HTML goes through loadDataWithBaseURL, so the shadow keeps it as the last
        // loaded data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>regi"));
        // Calling the WebView client directly stands in for tapping a link; the browser is started
        // from the application context, which is why the Intent is read from there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.eventapp.example/estream.cfm");
        Intent browser = shadowOf(context).getNextStartedActivity();
        assertEquals(InAppWebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.eventapp.example/estream.cfm", browser.getStringExtra(InAppWebBrowserActivity.DATA));
    }

    @Test
    public void browserOpensUrlsHtmlAndPostsAndRoutesDocumentsThroughTheViewer() {
        // openWithBrowser rewrites certain URLs before starting the browser: an office file is
        // wrapped in an online document viewer URL, while the page URL passes through unchanged.
        Activity activity = host();
        InAppWebBrowserActivity.openWithBrowser(activity, "https://www.eventapp.example/deck.pptx");
        assertTrue(shadowOf(context).getNextStartedActivity().getStringExtra(InAppWebBrowserActivity.DATA).startsWith("http://drive.google.com/"));
        InAppWebBrowserActivity.openWithBrowser(activity, "https://www.eventapp.example/estream.cfm");
        assertEquals("https://www.eventapp.example/estream.cfm", shadowOf(context).getNextStartedActivity().getStringExtra(InAppWebBrowserActivity.DATA));
        // The two-argument form takes a title and a URL with no scheme; the URL gets https added
        // and, because it ends in PDF (matched here in upper case), is wrapped in the embedded
        // viewer URL.
        InAppWebBrowserActivity.openWithBrowser(activity, "Guide", "www.eventapp.example/files/guide.PDF");
        Intent pdf = shadowOf(context).getNextStartedActivity();
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url=https://www.eventapp.example/files/guide.PDF",
                pdf.getStringExtra(InAppWebBrowserActivity.DATA));

        // Built from the wrapped Intent, the browser shows the given title and loads exactly the
        // wrapped URL.
        InAppWebBrowserActivity browser = Robolectric.buildActivity(InAppWebBrowserActivity.class, pdf).setup().get();
        assertEquals("Guide", browser.getSupportActionBar().getTitle().toString());
        assertEquals(pdf.getStringExtra(InAppWebBrowserActivity.DATA), shadowOf((WebView) browser.findViewById(R.id.webView_activity_webView)).getLastLoadedUrl());
        // The looper is idled before the lookup so that the toolbar menu has been created and
        // action_sync exists.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.widget.Toolbar) browser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync).getActionView().performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes_button).performClick();
        Intent external = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://www.eventapp.example/files/guide.PDF", external.getDataString());

        // HTML content is loaded as data rather than as a URL, and the sync action is hidden
        // because there is no URL to hand off.
        InAppWebBrowserActivity.openWithHtml(activity, "<p>Hello</p>");
        InAppWebBrowserActivity html = Robolectric.buildActivity(InAppWebBrowserActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
        assertEquals("<p>Hello</p>", shadowOf((WebView) html.findViewById(R.id.webView_activity_webView)).getLastLoadDataWithBaseURL().data);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!((androidx.appcompat.widget.Toolbar) html.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync).isVisible());

        // A URL plus POST_DATA starts the browser in post mode; for this case the test only checks
        // that the static isActive flag is set once the activity is set up.
        Intent post = new Intent(context, InAppWebBrowserActivity.class)
                .putExtra(InAppWebBrowserActivity.URL, "https://www.eventapp.example/estream.cfm?xtemplate&mode=chat")
                .putExtra(InAppWebBrowserActivity.POST_DATA, "appkey=A77E&appsecret=APP_SECRET_PLACEHOLDER");
        Robolectric.buildActivity(InAppWebBrowserActivity.class, post).setup();
        assertTrue(InAppWebBrowserActivity.isActive());
    }

    /**
     * Binds the sample show id as the only argument, so each SQL string passed here carries
     * exactly one ? placeholder for it.
     */
    private void exec(String sql) {
        DatabaseHelper.getInstance(context).db.execSQL(sql, new Object[]{TestShows.SAMPLE_SHOW});
    }

    /**
     * Each call builds a new, fully set up bare AppCompatActivity to host views that are made in
     * the test.
     */
    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Builds a one-document list on the given activity and sets it as the content view; the looper
     * is idled so that layout binds row 0 before the caller asks for getChildAt(0).
     */
    private static RecyclerView docList(AppCompatActivity activity, Doc doc) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DocumentAdapter adapter = new DocumentAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.updateData(Arrays.asList(doc));
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView;
    }

    /**
     * Returns the message text of the most recent dialog and dismisses that dialog, so that it is
     * not left open when a later tap shows another one.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /**
     * Covers only the rows that are currently attached, and casts each row itself to TextView, so
     * it fits lists whose item view is a single TextView.
     */
    private static java.util.List<String> texts(RecyclerView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
