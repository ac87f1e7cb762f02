/*
 * Handles a document: depending on its subtype and flag, it either opens a web link in another app
 * or downloads a file into the app's external downloads directory from a URL supplied by
 * DocumentWebservices. getDocsFilePath builds the target path and isInsideDownloadsDir vets it.
 * The path check comes first, then the connectivity check, and only then does
 * v6DocumentDownloadFragment's DownloadDocAsyncTask start.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.ui1.documentdownload.v6DocumentDownloadFragment;
import com.jalralor.showcase.webservices.type.DocumentWebservices;

import java.io.File;
import java.io.IOException;

public class DetailDoc {


    /**
     * Subtype 310 with flag "1" downloads the session document, named by its title. Subtype 310
     * with any other flag opens a link. Every other subtype downloads an answer document. A null
     * URL from the web service means nothing happens and no message is shown.
     */
    public static void downloadMyDoc(Doc doc, Activity activity) {
        switch (doc.getDocSubType()) {
            case 310:
                if (doc.getDocFlag().equals("1")) {
                    String docsFilePath = getDocsFilePath(activity, doc.getDocTitle());
                    String sessionDocumentUrl = DocumentWebservices.getInstance(activity.getApplicationContext()).getSessionDocumentUrl(doc.getDocKeyId());
                    if (sessionDocumentUrl != null) {
                        requestPermissionForDownloading(sessionDocumentUrl, new File(docsFilePath), true, doc.getDocKeyId(), activity, doc.getDocSubType());
                    }
                } else {
                    Uri data = null;
                    // The description is preferred. The title is used only when the description is
                    // absent or does not match Patterns.WEB_URL.
                    if (doc.getDocDescription() != null && Patterns.WEB_URL.matcher(doc.getDocDescription()).matches()) {
                        data = Uri.parse(doc.getDocDescription());
                    } else if (doc.getDocTitle() != null && Patterns.WEB_URL.matcher(doc.getDocTitle()).matches()) {
                        data = Uri.parse(doc.getDocTitle());
                    }

                    if (data != null) {
                        try {
                            // This is an implicit VIEW intent. If no activity can be started for
                            // it, a toast is shown instead of the exception escaping.
                            Intent viewIntent = new Intent("android.intent.action.VIEW", data);
                            activity.startActivity(viewIntent);
                        } catch (Exception e) {
                            Toast.makeText(activity, "There was a problem opening URL", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Page could not be opened (Invalid URL)", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                String sessionAnswerDocumentUrl = DocumentWebservices.getInstance(activity).getSessionAnswerDocumentUrl(doc.getDocKeyId());
                if (sessionAnswerDocumentUrl != null) {
                    // The file name is the key id with the description appended directly. For
                    // example, key "42" and description "report.pdf" give ".../42report.pdf".
                    String docFilePath = getDocsFilePath(activity, doc.getDocKeyId());
                    docFilePath += doc.getDocDescription();
                    requestPermissionForDownloading(sessionAnswerDocumentUrl, new File(docFilePath), true, doc.getDocKeyId(), activity, doc.getDocSubType());
                }
                break;
        }
    }

    /**
     * Shows an error dialog when there is no internet access, otherwise starts the document download.
     */
    private static void requestPermissionForDownloading(String url, File outputFile, Boolean overwrite, String docKeyId, Activity activity, int subtype) {

        // This check runs before the connectivity check, so a rejected name never starts a network
        // task. Both callers pass overwrite as true.
        if (!isInsideDownloadsDir(activity, outputFile)) {
            Toast.makeText(activity, "Document could not be saved (Invalid file name)", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!InternetHelper.isInternetAccessible(activity)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle("Error")
                    .setMessage("No internet connectivity detected. Please make sure you have internet access and try again")
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            v6DocumentDownloadFragment.DownloadDocAsyncTask downloadDocAsyncTask = new v6DocumentDownloadFragment.DownloadDocAsyncTask(activity, url, outputFile, overwrite, docKeyId);
            downloadDocAsyncTask.execute();
        }

    }

    private static boolean isInsideDownloadsDir(Activity activity, File file) {
        try {
            File baseDir = activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (baseDir == null) {
                return false;
            }
            String basePath = baseDir.getCanonicalPath();
            // Canonical paths resolve "..", so a title such as "../x" lands outside the directory
            // and is rejected. The trailing separator also rejects the base directory itself and
            // any sibling whose name merely starts with the same text.
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The argument is appended after a separator as the file name; callers pass either a title or
     * a key id.
     */
    private static String getDocsFilePath(Activity activity, String docDescription) {
        // getExternalFilesDir can return null when external storage is unavailable; the path built
        // then fails the downloads directory check and an error is shown.
        String filePath = String.valueOf(activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        filePath += File.separator + docDescription;
        return filePath;
    }
}
