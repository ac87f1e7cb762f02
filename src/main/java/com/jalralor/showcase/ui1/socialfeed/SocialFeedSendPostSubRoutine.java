/*
 * Uploads a new post as a multipart form to the create-post URL and parses the server's reply into
 * a Post. If the pending post has an image path, the image is decoded at a reduced size, rotated
 * by the pending post's rotation, and written as a PNG to a new temp file in the app's external
 * pictures directory, which is sent as the "file" part; otherwise only the text fields are sent. A
 * non-success HTTP status, an empty body or unparseable JSON gives null, while IO errors are
 * thrown to the caller, which supplies the bearer token.
 */
package com.jalralor.showcase.ui1.socialfeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import com.jalralor.showcase.feed.FeedAddPostActivity;
import com.jalralor.showcase.feed.obj.Post;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SocialFeedSendPostSubRoutine {

    /**
     * Used only to pick a subsampling factor, so decoded images can still be larger than this in
     * both dimensions.
     */
    private static final int MAX_PIXELS = 500;

    public static Post socialFeedSendPostSubRoutine(final Context context,
                                                    final String socialFeedToken,
                                                    final FeedAddPostActivity.PendingPost pendingPost)
            throws IOException {
        Post returnPost = null;
        final String targetUrl = new SocialFeedsUrlBuilder(context)
                .socialFeedsFeature().createPost()
                .build();

        final OkHttpClient client = new OkHttpClient().newBuilder().build();

        File imageFile;
        // A null path means a text-only post.
        if (pendingPost.getPath() != null) {
            imageFile = new File(pendingPost.getPath());
        } else {
            imageFile = null;
        }

        MultipartBody requestBodyBuilder;

        if (imageFile != null) {
            // Each call creates a new temp file for the processed image.
            final File finalImage = createImageFile(context);
            final String imageFilePath = finalImage.getAbsolutePath();
            Bitmap myBitmap = getResizedBitmap(imageFile.getAbsolutePath());
            Bitmap rotatedBitmap = rotateImage(myBitmap, pendingPost.getRotation());
            FileOutputStream fileOutputStream = new FileOutputStream(imageFilePath);
            // PNG is lossless, so the quality value of 100 is ignored by the compressor.
            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("first_name", pendingPost.getFirstName())
                    .addFormDataPart("last_name", pendingPost.getLastName())
                    .addFormDataPart("badge_id", pendingPost.getBadgeId())
                    .addFormDataPart("message", pendingPost.getMessage())
                    .addFormDataPart("file_enabled", String.valueOf(pendingPost.getPath() != null))
                    .addFormDataPart("file", finalImage.toString(), RequestBody.create(MediaType.parse("image/png"), finalImage))
                    .build();

        } else {
            requestBodyBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("first_name", pendingPost.getFirstName())
                    .addFormDataPart("last_name", pendingPost.getLastName())
                    .addFormDataPart("badge_id", pendingPost.getBadgeId())
                    .addFormDataPart("message", pendingPost.getMessage())
                    .addFormDataPart("file_enabled", String.valueOf(pendingPost.getPath() != null))
                    .build();
        }

        final Request request = new Request.Builder().url(targetUrl)
                .method("POST", requestBodyBuilder)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Authorization", "Bearer " + socialFeedToken)
                .build();
        final Response response = client.newCall(request).execute();
        // A non-success status closes the response and returns null without throwing.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        final ResponseBody resBody = response.body();
        // string() reads the whole body and closes it.
        final String bodyString = resBody.string();
        if (bodyString != null) {
                if (!bodyString.isEmpty()) {
                    try {
                        // A parse failure is printed and caught, and the method then returns null.
                        returnPost = new Gson().fromJson(bodyString, Post.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
        return returnPost;
    }

    /**
     * Rotates about the origin by the given degrees, and createBitmap sizes the result to the
     * rotated bounds; for example, 1000x750 turned by 90 degrees gives 750x1000, with filtering
     * on.
     */
    private static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    private static File createImageFile(final Context context) throws IOException {
        // Create an image file name
        String imageFileName = "final_image";
        // createTempFile puts generated characters between the prefix and the suffix, so earlier
        // files are not overwritten.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        return image;
    }

    // maintaining the aspect ratio of an image
    // when maximum size is specified
    private static Bitmap getResizedBitmap(String imagePath) {
        BitmapFactory.Options bitmapOptions = new  BitmapFactory.Options();
        // The first pass reads only the image size into the options, without decoding pixels.
        bitmapOptions.inJustDecodeBounds = true;

        // Returns null, sizes are in the options variable
        BitmapFactory.decodeFile(imagePath, bitmapOptions);
        int width = bitmapOptions.outWidth;
        int height = bitmapOptions.outHeight;
        // The factor is at least 1; for 2000x1500 it is min(4, 3) = 3, and for 400x3000 it is
        // min(0, 6) = 0, which becomes 1 so the image is decoded at full size.
        int sampleFactor =
                Math.max(1,
                        Math.min(width / MAX_PIXELS, height / MAX_PIXELS));

        bitmapOptions.inJustDecodeBounds = false;
        // The decoder rounds inSampleSize down to a power of two, so a factor of 3 decodes
        // 2000x1500 as 1000x750.
        bitmapOptions.inSampleSize = sampleFactor;
        bitmapOptions.inPurgeable = true;

        // The second pass decodes the pixels, using the same options object with bounds-only mode
        // now off.
        return BitmapFactory.decodeFile(imagePath, bitmapOptions);
    }
}
