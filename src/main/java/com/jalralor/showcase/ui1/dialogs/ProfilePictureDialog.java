/*
 * Builds a non-cancelable chooser dialog offering two sources for a profile picture: the camera
 * through CameraPreviewActivity, or the system image picker. Each option first requests the
 * matching runtime permission through RxPermissions and, only if it is granted, starts an activity
 * for a result with request code TAKE_PICTURE or PICK_PHOTO. The result goes to the fragment when
 * one is given and to the activity otherwise, so that receiver's onActivityResult must handle
 * these codes. Choosing an option does not close the dialog; callers do that with dismiss.
 */
package com.jalralor.showcase.ui1.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.ui1.CameraPreviewActivity;
import com.tbruyelle.rxpermissions3.RxPermissions;

public class ProfilePictureDialog {

    /**
     * Request codes that come back in onActivityResult to tell a camera result from a gallery
     * result.
     */
    public static final int TAKE_PICTURE = 0;
    public static final int PICK_PHOTO = 1;

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    @SuppressLint("ClickableViewAccessibility")
    public ProfilePictureDialog(Activity activity, Context mContext, Fragment fragment) {
        builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.custom_dialog_profile_picture,null);
        getBuilder().setView(view);

        // Throws ClassCastException unless the activity is a FragmentActivity.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);


        RelativeLayout cameraRelativeLayout = view.findViewById(R.id.camera_relative_layout);
        cameraRelativeLayout.setOnClickListener(v -> {
            // Each tap issues a fresh permission request; a false result does nothing.
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            // A null fragment sends the result to the activity; otherwise the
                            // fragment's onActivityResult receives it.
                            if(fragment == null){
                                activity.startActivityForResult(new Intent(activity.getApplicationContext(), CameraPreviewActivity.class), TAKE_PICTURE);
                            }else{
                                fragment.startActivityForResult(new Intent(fragment.getContext(), CameraPreviewActivity.class), TAKE_PICTURE);
                            }
                        }
                    });
        });

        RelativeLayout galleryRelativeLayout = view.findViewById(R.id.gallery_relative_layout);
        String permission;
        // From Android 13 (API 33), image reads need READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU){
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }else{
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        galleryRelativeLayout.setOnClickListener(v -> {
            rxPermissions.request(permission).subscribe(granted -> {
                if (granted) {
                    // ACTION_PICK on the external images collection lets the user choose one
                    // image, whose content URI comes back in the result Intent.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if(fragment == null){
                        activity.startActivityForResult(intent, PICK_PHOTO);
                    }else{
                        fragment.startActivityForResult(intent, PICK_PHOTO);
                    }
                }
            });
        });
    }




    public AlertDialog.Builder getBuilder() {
        return builder;
    }

    /**
     * Creates the dialog that dismiss closes; back presses and outside touches will not close it.
     */
    public AlertDialog build(){
        dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    public void dismiss(){dialog.dismiss();}




}
