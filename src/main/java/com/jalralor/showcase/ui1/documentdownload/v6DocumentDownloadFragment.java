/*
 * Lists the current show's published documents for one sub type, then downloads the one the user
 * taps and opens it. The sub type comes from a net code argument. getDocumentList reads matching
 * rows from the local database into the adapter. A tap runs preProcessDocObject, which adds the
 * download URL, local path and extension, and then starts a DownloadDocAsyncTask. The task skips
 * the network when the file is already on disk and otherwise streams the body to disk. It opens
 * PDFs and images in DocumentViewerActivity and any other type through an app chooser.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.DocumentDownload;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.User;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.Domain;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.utils.StringHelper;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;

public class v6DocumentDownloadFragment extends BottomNavLinkedFragment implements v6DocumentDownloadAdapter.onItemClickCallBack {

    private Activity activity;
    private RecyclerView documentsRecyclerView;
    /**
     * Sub type filter for the query. onCreateView sets it before onViewCreated calls
     * getDocumentList, and it stays 0 for net codes the switch does not map.
     */
    int subtype;
    private static String currentDocName = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Keeps the host activity for database, web service and dialog calls; onCreate falls back
        // to getActivity if the context was not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_v6_document_download, container, false);
        documentsRecyclerView=rootView.findViewById(R.id.rv_documents);


        // Arguments must be set with this key, or getArguments returns null and this line throws.
        int netCode=getArguments().getInt("EXTAR_NETCODE");

        // map the net code to the document sub type
        switch (netCode) {
            case 22:
                subtype=3;
                break;

            case 44:
                subtype=10;
                break;

            case 23:
                subtype=9;
                break;

            default:
            	break;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Documents are loaded synchronously on the main thread after the adapter and click
        // callback are attached.
        documentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        documentsRecyclerView.addItemDecoration(new DividerItemDecoration(documentsRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        v6DocumentDownloadAdapter documentDownloadAdapter=new v6DocumentDownloadAdapter(activity);
        documentDownloadAdapter.setOnItemClickCallBack(this);
        documentsRecyclerView.setAdapter(documentDownloadAdapter);

        List<DocumentDownload> documentDownloads= getDocumentList();
        documentDownloadAdapter.updateData(documentDownloads);

    }

    /**
     * Builds one DocumentDownload per row, ordered by display_order, with the key, title,
     * custom_text3 file info (which carries the extension) and updated date. The show key and sub
     * type are concatenated into the SQL text. Any exception is printed and the rows read so far
     * are returned, so callers get an empty or partial list, never null.
     */
    public List<DocumentDownload> getDocumentList() {
        List<DocumentDownload> documentDownloadList = new ArrayList<>();

        Cursor cursor = null;

        String sql = "select " +
                "sup_mast.key_id, " +
                "sup_mast.title, " +
                "sup_mast.custom_text3, " +
				"sup_mast.updated " +
				"from SHOW_DB.sup_mast " +

                "Where " +
                "sup_mast.show_id = '" + KeyKeeper.getInstance(activity.getApplicationContext()).getShowKey() + "' " +
                "and sup_mast.active = 1 " +
                "and sup_mast.type = 991 " +
				"and status = 3 " +
				"and sup_mast.sub_type = " + subtype + " " +

                "Order by sup_mast.display_order";


        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(sql, null);

            // moveToFirst is only reached for a non-empty cursor, and the loop advances one row
            // per pass until it is past the last row.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {

                while (cursor.isAfterLast() == false) {

                    String docsKey = cursor.getString(cursor.getColumnIndexOrThrow("key_id"));
                    String docsTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String docFileInfoWithExtension = cursor.getString(cursor.getColumnIndexOrThrow("custom_text3"));
					String docsDate = cursor.getString(cursor.getColumnIndexOrThrow("updated"));

                    DocumentDownload document = new DocumentDownload();
                    document.setDocsKey(docsKey);
                    document.setDocsTitle(docsTitle);
					document.setDocsFileInfo(docFileInfoWithExtension);
                    document.setDocsDate(docsDate);
                    documentDownloadList.add(document);

                    cursor.moveToNext();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the read finished or threw.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return documentDownloadList;
    }

    @Override
    public void onItemClick(DocumentDownload documentDownload) {
        // preProcessDocObject fills in and returns the same object, or returns null when the key
        // is empty, in which case the tap does nothing.
        DocumentDownload document = preProcessDocObject(documentDownload);
        currentDocName = documentDownload.getDocsTitle();
        if (document != null) {
            if (!InternetHelper.isInternetAccessible(activity)) {
                new CustomErrorDialog(activity, "Error", "No internet connectivity detected. Please make sure you have internet access and try again").show();
            } else {
                // Both the URL and the path must be present, which fails when preProcessDocObject
                // hit an exception before setting them.
                if (!TextUtils.isEmpty(document.getDocsUrl()) && !TextUtils.isEmpty(document.getDocsFilePath())) {
                    // The task runs the download off the main thread and shows its own progress
                    // dialog.
                    DownloadDocAsyncTask downloadDocAsyncTask = new DownloadDocAsyncTask(activity, document, false);
                    downloadDocAsyncTask.execute();
                } else {
                    //Error
                    new CustomErrorDialog(activity, "Error", "Unable to retrieve the document").show();
                }
            }
        }
    }

    /**
     * Fills in the given object and returns it. The extension comes from the stored file info, the
     * URL from the web service for the key, and the path lies in the app's external Downloads
     * folder. An exception is printed and the object is returned with only the fields set before
     * the failure.
     */
    public DocumentDownload preProcessDocObject( DocumentDownload document) {
        if (TextUtils.isEmpty(document.getDocsKey())) {
            //Error
            return null;
        }
        try {

            String fileExtension = StringHelper.getExtension(document.getDocsFileInfo());
            String docUrl = DocumentWebservices.getInstance(this.activity.getApplicationContext()).getDocumentUrl(document.getDocsKey());
            // The local name ends in the extension, for example .pdf, so openDoc can later derive
            // the MIME type from the path alone.
            String filePath = getDocsFilePath(document + "." + fileExtension);
            document.setDocsFilePath(filePath);
            document.setDocsExtension(fileExtension);
            document.setDocsUrl(docUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Uses app-specific external storage; getExternalFilesDir returns null when that storage is
     * unavailable, so toString throws and preProcessDocObject catches the exception.
     */
    private String getDocsFilePath(String name) {

        return getActivity().

                getApplicationContext().

                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).

                toString()
                    +

                                    File.separator +

                                    name;
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps the activity for dialogs and for
     * starting the viewer. onPreExecute shows a cancelable progress dialog and doInBackground
     * fetches the file. onPostExecute dismisses the dialog, then opens the file or shows an error.
     */
    public static class DownloadDocAsyncTask extends AsyncTask<String, String, Boolean> {

        private final String url;
        private final File fileLocation;
        private final Context context;
        private ProgressDialog progressDialog;
        private Activity activity;
        private boolean addToMyDoc;
        private String docKey;
        private String docName;
        private int subtype = 1;

        public DownloadDocAsyncTask(Activity activity, String docURL, File fileLocation, boolean addToMyDoc, String docKey) {

            // The URL goes through Domain.prefixHTTPS here and again in doInBackground, once it
            // has been passed through InternetHelper.getFinalUrl.
            url = Domain.prefixHTTPS(docURL);

            this.fileLocation = fileLocation;
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.addToMyDoc = addToMyDoc;
            this.docKey = docKey;

        }

        /**
         * Takes the URL, path and key from a document already prepared by preProcessDocObject;
         * docName becomes the viewer's title.
         */
        public DownloadDocAsyncTask(Activity activity, DocumentDownload document, boolean addToMyDoc) {
            this(activity, document.getDocsUrl(), new File(document.getDocsFilePath()), addToMyDoc, document.getDocsKey());
            docName = document.getDocsTitle();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage("Downloading Document");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... f_url) {

            // A file already at the target path is treated as a finished download and opened
            // without a request; this task only writes the target through the rename below.
            if (fileLocation.exists()) {
                return true;
            }
            okhttp3.ResponseBody body = null;

            try {
                final okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
                // The local url declared next shadows the field for the rest of this method.
                String finalUrl = InternetHelper.getFinalUrl(url);
                String url = Domain.prefixHTTPS(Domain.prefixHTTPS(finalUrl));
                final okhttp3.Request request = new okhttp3.Request.Builder()
                        .url(new URL(url))
                        .build();

                okhttp3.Response response = httpClient.newCall(request).execute();
                body = response.body();
                // A non-success status shows the error dialog; the body is still closed in
                // finally.
                if (!response.isSuccessful()) {
                    return false;
                }

                // The body goes to a temporary file that replaces the target only once complete.
                File partFile = new File(fileLocation.getPath() + ".part");
                BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(partFile));

                // writeAll copies the whole body before close flushes it, so an I/O failure leaves
                // at most a partial .part file and never a partial target.
                sink.writeAll(body.source());
                sink.close();
                // If the rename fails, the leftover part file is deleted and the download is
                // reported as failed.
                if (!partFile.renameTo(fileLocation)) {
                    partFile.delete();
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Closing the body releases the connection on every path, including the early
                // false returns.
                if (body != null) {
                    body.close();
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setMessage("downloading.....");
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            progressDialog.dismiss();

            // True covers both a fresh download and a file that was already on disk.
            if (aBoolean) {
                User user = new User(context);
                user.isLoggedIn();
                openDoc();

            } else {
                // The error dialog is shown only while the activity can still host a window,
                // because the user may have left during the download.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("Error")
                            .setMessage("Error occurred while downloading... " + "\n" + "Please try again later")
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
        }

        private void openDoc() {
                // The extension comes from the file URI; for example, a path ending in .pdf gives
                // pdf and then application/pdf, which goes to the built-in viewer, and any image/
                // type goes there as IMAGE_TYPE.
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fileLocation).toString());
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (mime != null && (mime.equals("application/pdf") || mime.startsWith("image/"))) {
                    Intent viewer = new Intent(activity, DocumentViewerActivity.class);
                    viewer.putExtra(DocumentViewerActivity.DOC_FILE_LOCATION, fileLocation.getPath());
                    viewer.putExtra(DocumentViewerActivity.DOC_NAME, docName);
                    viewer.putExtra(DocumentViewerActivity.DOC_FILE_TYPE, mime.startsWith("image/") ? DocumentViewerActivity.IMAGE_TYPE : DocumentViewerActivity.PDF_TYPE);
                    activity.startActivity(viewer);
                    return;
                }
                // Other types, including an unknown extension that gives a null MIME type, are
                // handed to an external app through a FileProvider content URI with temporary read
                // permission.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority must match a provider declared in the app manifest, or
                // getUriForFile throws.
                Uri uriFile = FileProvider.getUriForFile(activity, "com.jalralor.AO.provider", fileLocation);
                intent.setDataAndType(uriFile, mime);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                Intent chooser = Intent.createChooser(intent, "Choose an application to open with:");
                activity.startActivity(chooser);
            }

    }



}
