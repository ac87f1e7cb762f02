/*
 * Lets the user compose a feed post from text, an optional picture and a quarter-turn rotation,
 * then returns the post to the caller instead of sending it. The picked image is decoded and
 * written as a PNG to a fixed file in the cache directory. Only its path is kept, together with
 * the rotation the preview shows. Send packs the path, the rotation, the user's name and badge
 * from KeyKeeper and the trimmed message into a PendingPost, then finishes with RESULT_OK. Cancel
 * finishes without setting a result.
 */
package com.jalralor.showcase.feed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a new post (text, optional picture). The post is not sent from here: the result carries
 * it as PENDING_POST (Gson PendingPost) for the feed to send.
 */
public class FeedAddPostActivity extends AppCompatActivity {

    public static final String PENDING_POST = "PENDING_POST";
    /**
     * Request code for the image picker; onActivityResult ignores results with any other code.
     */
    private static final int PICK_IMAGE = 1;

    private EditText editTextMessage;
    private ImageView imageViewPreview;
    private String imagePath;
    /**
     * Held in degrees and always 0, 90, 180 or 270. The rotate button adds 90 modulo 360, and a
     * newly picked picture resets it to 0.
     */
    private float rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_add_post);
        editTextMessage = findViewById(R.id.editText_post_message);
        imageViewPreview = findViewById(R.id.imageView_post_preview);
        Button rotate = findViewById(R.id.button_rotate_image);

        findViewById(R.id.button_add_image).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE));
        rotate.setOnClickListener(v -> {
            // Example: 270 + 90 = 360, and 360 % 360 wraps back to 0.
            rotation = (rotation + 90) % 360;
            imageViewPreview.setRotation(rotation);
        });
        findViewById(R.id.button_cancel_post).setOnClickListener(v -> finish());
        findViewById(R.id.button_send_post).setOnClickListener(v -> {
            String message = editTextMessage.getText().toString().trim();
            // The post is refused only when both the trimmed text and the picture are missing, so
            // a picture alone is enough.
            if (TextUtils.isEmpty(message) && imagePath == null) {
                editTextMessage.setError(getString(R.string.feed_empty_post));
                return;
            }
            KeyKeeper keyKeeper = KeyKeeper.getInstance(getApplicationContext());
            PendingPost pendingPost = new PendingPost(imagePath, rotation, keyKeeper.getUserFirstName(),
                    keyKeeper.getUserLastName(), keyKeeper.getUserBadgeID(), message);
            setResult(RESULT_OK, new Intent().putExtra(PENDING_POST, new Gson().toJson(pendingPost)));
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK) return;
        Bitmap bitmap = ImageUtils.getBitmapFromIntent(this, data);
        if (bitmap == null) return;
        // The same file name is used every time, so a new pick overwrites the previous image.
        File file = new File(getCacheDir(), "feed_post_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Path, rotation and preview change only after the PNG has been written without an
            // IOException.
            imagePath = file.getPath();
            rotation = 0;
            imageViewPreview.setRotation(0);
            imageViewPreview.setImageBitmap(bitmap);
            findViewById(R.id.layout_post_image).setVisibility(android.view.View.VISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson form of the finished post that the caller receives. path is null for a text-only post,
     * and rotation is in degrees.
     */
    public static class PendingPost {
        private final String path;
        private final float rotation;
        private final String firstName;
        private final String lastName;
        private final String badgeId;
        private final String message;

        public PendingPost(String path, float rotation, String firstName, String lastName, String badgeId, String message) {
            this.path = path;
            this.rotation = rotation;
            this.firstName = firstName;
            this.lastName = lastName;
            this.badgeId = badgeId;
            this.message = message;
        }

        public String getPath() {
            return path;
        }

        public float getRotation() {
            return rotation;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getBadgeId() {
            return badgeId;
        }

        public String getMessage() {
            return message;
        }
    }
}
