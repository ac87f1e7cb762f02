// Stand-in for the device camera: the shutter writes a plain picture and returns its path.
package com.jalralor.showcase.ui1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture for the caller and returns RESULT_OK with the picture file's path in
 * PICTURE_PATH.
 */
public class CameraPreviewActivity extends AppCompatActivity {
    public static final String PICTURE_PATH = "PICTURE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        findViewById(R.id.camera_preview_shutter).setOnClickListener(v -> takePicture());
        // Cancel finishes without a result, which the caller receives as RESULT_CANCELED.
        findViewById(R.id.camera_preview_cancel).setOnClickListener(v -> finish());
    }

    private void takePicture() {
        // The cache file name is fixed, so each shot overwrites the previous picture; a caller
        // that still needs an earlier picture has to copy it first.
        File file = new File(getCacheDir(), "camera_picture.jpg");
        // What gets saved is a 480x480 bitmap filled with one solid grey-blue colour.
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(96, 125, 139));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream before the path is
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // After a write failure the activity finishes without setResult, so the caller sees
            // RESULT_CANCELED.
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PICTURE_PATH, file.getPath()));
        finish();
    }
}
