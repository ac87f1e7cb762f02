/*
 * Shows a downloaded PDF or image full screen, using intent extras to choose which view to use.
 * The caller passes a file path, a type tag (PDF_TYPE or IMAGE_TYPE) and an optional title.
 * onCreate reads the extras, shows the matching view and hides the other. The toolbar's home
 * button closes the screen.
 */
package com.jalralor.showcase.ui1.documentdownload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.StatusBarUtilsKt;
import com.jalralor.showcase.utils.ToolBarUtilsKt;
import com.ortiz.touchview.TouchImageView;

import java.io.File;

public class DocumentViewerActivity extends AppCompatActivity {


    /**
     * Intent extra keys; DownloadDocAsyncTask.openDoc fills all three when it starts this screen.
     */
    public static final String DOC_FILE_LOCATION = "DOC_FILE_LOCATION";
    public static final String DOC_FILE_TYPE = "DOC_FILE_TYPE";
    public static final String DOC_NAME = "DOC_NAME";


    /**
     * Values expected under DOC_FILE_TYPE; any other value matches neither branch in onCreate, so
     * nothing is loaded.
     */
    public static final String PDF_TYPE = "PDF_TYPE";
    public static final String IMAGE_TYPE = "IMAGE_TYPE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_viewer);

        StatusBarUtilsKt.setTransparentStatusBar(this, Theme.getInstance(this).getThemeColorTop());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ToolBarUtilsKt.setToolBarForDetail(getSupportActionBar(), this, Theme.getInstance(this).getThemeColorTop());
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));

        //find pdf and image views
        PDFView pdfView = findViewById(R.id.document_pdf_view);
        TouchImageView imageView = findViewById(R.id.document_image_view);

        //find extras from intent and load pdf/image
        Intent intent = getIntent();

        // Empty defaults mean a missing type extra falls through both branches instead of failing
        // on equals.
        String filePath = "";
        String fileType = "";
        if (intent.hasExtra(DOC_FILE_TYPE)) {
            fileType = intent.getStringExtra(DOC_FILE_TYPE);
        }

        if (intent.hasExtra(DOC_FILE_LOCATION)) {
            filePath = intent.getStringExtra(DOC_FILE_LOCATION);
        }

        if (intent.hasExtra(DOC_NAME)) {
            toolbar.setTitle(intent.getStringExtra(DOC_NAME));
        }

        if (fileType.equals(PDF_TYPE)) {

            pdfView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            File pdfFile = new File(filePath);

            // A missing file leaves the PDF view visible but empty rather than raising an error.
            if (pdfFile.exists()) {
                pdfView.fromFile(pdfFile).load();
            }


        } else if (fileType.equals(IMAGE_TYPE)) {
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            // BitmapFactory.decodeFile returns null for a file it cannot read or decode, which
            // leaves the image view blank.
            Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
            imageView.setImageBitmap(myBitmap);

        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up arrow, so finishing returns to the screen that opened the
        // viewer.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
