/*
 * Shows one document row as either its question or its answer and decides what a tap does:
 * download the document, or explain why it cannot be downloaded. bind picks the text, then reads a
 * show-level flag from the local database to choose the click handler for both text views. A
 * download tap first checks a second database flag that requires login, together with the saved
 * login state, before handing the document to the download helper. A blocked tap reads a custom
 * message from the database and falls back to a fixed one. Each flag query opens, scans and closes
 * its own cursor, so the database is read again on every bind and every tap.
 */
package com.jalralor.showcase.ui1.viewHolder;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.obj.Doc;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.dialogs.CustomErrorDialog;
import com.jalralor.showcase.utils.DetailDoc;

public class DetailDocViewHolder extends RecyclerView.ViewHolder {

    private final TextView docQuestionTextView, docAnswerTextView;
    private final ImageView bookmarkIcon;

    public static View easyInflater(LayoutInflater layoutInflater, ViewGroup parent) {
        return layoutInflater.inflate(R.layout.view_holder_v6_detail_doc, parent, false);
    }

    public DetailDocViewHolder(@NonNull View itemView) {
        super(itemView);
        docQuestionTextView = itemView.findViewById(R.id.textView_view_doc_question);
        docAnswerTextView = itemView.findViewById(R.id.textView_view_doc);
        bookmarkIcon = itemView.findViewById(R.id.imageView_view_doc);
    }

    public void bind(final Doc doc, final Activity activity) {
        // The question takes precedence: when it is non-empty the answer view is hidden, and when
        // both are empty neither view is touched, so a recycled row keeps earlier text.
        if (!TextUtils.isEmpty(doc.getDocQuestion())) {
            docQuestionTextView.setVisibility(View.VISIBLE);
            docQuestionTextView.setText(doc.getDocQuestion());
            // Only the question's color is set here; the answer's color is set by the download
            // check below, whichever branch ran.
            docQuestionTextView.setTextColor(Color.parseColor("#ff0099cc"));
            docAnswerTextView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(doc.getDisplayDocumentText())) {
            docAnswerTextView.setVisibility(View.VISIBLE);
            docAnswerTextView.setText(doc.getDisplayDocumentText());
            docQuestionTextView.setVisibility(View.GONE);
        }

        // The text color and both click handlers are replaced in each branch, so a recycled row
        // never keeps the listener from the other state.
        if (shouldDisableHandoutDownload(activity)) {
            docAnswerTextView.setTextColor(activity.getResources().getColor(R.color.black));
            docQuestionTextView.setOnClickListener(v -> displayDocumentDownloadDisabledMessage(activity));
            docAnswerTextView.setOnClickListener(v -> displayDocumentDownloadDisabledMessage(activity));
        } else {
            docAnswerTextView.setTextColor(activity.getResources().getColor(R.color.blue));
            docQuestionTextView.setOnClickListener(v -> documentClick(activity, doc));
            docAnswerTextView.setOnClickListener(v -> documentClick(activity, doc));
        }
        // The bookmark icon is hidden for every document row.
        bookmarkIcon.setVisibility(View.GONE);
    }

    /**
     * Login is checked only when the database flag requires it; otherwise every tap goes straight
     * to the download.
     */
    private void documentClick(Activity activity, Doc doc) {
        KeyKeeper keeper = KeyKeeper.getInstance(activity.getApplicationContext());
        if (isLoginRequiredForDocumentDownload(activity)) {
            if (keeper.isUserLoggedIn()) {
                downloadDoc(activity, doc);
            } else {
                new CustomErrorDialog(activity, "Error", "You must be logged in to access").show();
            }
        } else {
            downloadDoc(activity, doc);
        }
    }

    /**
     * Scans every returned row and returns true as soon as one custom_text2 value contains the
     * disable marker. No rows, a null cursor or any exception leave the result false, so downloads
     * stay enabled by default. Example: rows "a", null and "x disable_handout_download" give true
     * at the third row.
     */
    private boolean shouldDisableHandoutDownload(Activity activity) {
        Cursor cursor = null;
        boolean shouldDisableHandoutDownload = false;
        String shouldDisableHandoutDownloadQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).shouldDisableSessionHandoutDownloadQuery();
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(shouldDisableHandoutDownloadQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String customText2 = cursor.getString(cursor.getColumnIndex("custom_text2"));
                        if (customText2 != null && customText2.contains("disable_handout_download")) {
                            shouldDisableHandoutDownload = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            if (cursor == null) {
                return shouldDisableHandoutDownload;
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and the method then returns whatever was found
            // before the failure.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including the early return
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return shouldDisableHandoutDownload;
    }

    /**
     * Download errors are only logged, so a failed download shows nothing to the user.
     */
    private void downloadDoc(Activity activity, Doc doc) {
        try {
            DetailDoc.downloadMyDoc(doc, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads section_text5 from the first row only. An empty or null value, no rows or a query
     * error all fall back to the fixed message. Example: a first row whose section_text5 is empty
     * shows "Sorry this document is not accessible".
     */
    private void displayDocumentDownloadDisabledMessage(Activity activity) {
        Cursor cursor = null;
        String message = "";
        String noDocumentDownloadMessageByid = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getNoDocumentDownloadMessageQuery();
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(noDocumentDownloadMessageByid, null);

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    message = cursor.getString(cursor.getColumnIndex("section_text5"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(message)) {
            message = "Sorry this document is not accessible";
        }
        new CustomErrorDialog(activity, "Error", message).show();
    }

    /**
     * Same scan as shouldDisableHandoutDownload, but over section_text7 and the login marker. It
     * defaults to false, so login is required only when some row says so.
     */
    private boolean isLoginRequiredForDocumentDownload(Activity activity) {
        Cursor cursor = null;
        boolean isLoginRequired = false;
        String isLoginRequiredQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).isLoginRequiredForDocumentDownloadQuery();
        try {
            cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(isLoginRequiredQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        String sectionText7 = cursor.getString(cursor.getColumnIndex("section_text7"));
                        if (sectionText7 != null && sectionText7.contains("require_login_access_handouts")) {
                            isLoginRequired = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            if (cursor == null) {
                return isLoginRequired;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isLoginRequired;
    }
}
