/*
 * Handles a user's profile picture, stored as <user key>.png in the current show folder.
 * getAndDisplayImage loads that file when it exists, otherwise the photo URL from
 * ImageWebservices, always cropped round. saveImageToDisk copies a picked picture into that file,
 * so later loads show it. getBitmapFromIntent decodes the picture that an activity result points
 * to.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.ui1.CameraPreviewActivity;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Profile pictures: the copy in the show folder (<user key>.png, written by the image sync or
 * after an upload), else fetched from the show server by user key.
 */
public class ImageUtils {

    /**
     * Loads the user's photo, round, into the view; placeholder is a drawable id or -1 for none.
     */
    public static void getAndDisplayImage(Context context, ImageView imageView, int placeholder, String userKey) {
        File local = localImage(context, userKey);
        // The file's last-modified time serves as the Glide cache signature, so after
        // saveImageToDisk rewrites the file, the new picture loads instead of the cached one.
        RequestBuilder<Drawable> request = local.exists()
                ? Glide.with(context).load(local).signature(new ObjectKey(local.lastModified()))
                : Glide.with(context).load(ImageWebservices.getInstance(context).getUserPhoto(userKey));
        request = request.apply(RequestOptions.circleCropTransform());
        // Passing -1 skips both the placeholder and the error image.
        if (placeholder != -1) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(imageView);
    }

    /**
     * Keeps the picture at filePath as the user's photo in the show folder.
     */
    public static void saveImageToDisk(Context context, String userKey, String filePath) {
        // Copies the bytes in 8 KB chunks, and both streams close through try-with-resources. On
        // an IOException the stack trace is printed and nothing is thrown.
        try (InputStream in = new FileInputStream(filePath);
             OutputStream out = new FileOutputStream(localImage(context, userKey))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture a camera (CameraPreviewActivity) or gallery result carries, or null.
     */
    public static Bitmap getBitmapFromIntent(Activity activity, Intent data) {
        if (data == null) return null;
        // The file path from a camera result is checked before the gallery content URI.
        String path = data.getStringExtra(CameraPreviewActivity.PICTURE_PATH);
        if (path != null) {
            return BitmapFactory.decodeFile(path);
        }
        if (data.getData() != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                // decodeStream gives null when the data is not a decodable image.
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Shared by loading and saving, so both use the same path.
     */
    private static File localImage(Context context, String userKey) {
        return new File(Folder.getInstance(context).getCurrentShowFolder(), userKey + ".png");
    }
}
