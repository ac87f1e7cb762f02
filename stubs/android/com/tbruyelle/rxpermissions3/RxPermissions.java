// Stand-in for com.tbruyelle.rxpermissions3.RxPermissions (com.github.tbruyelle:rxpermissions, RxJava 3), not served by the registry: emits whether a permission is granted now, asking the user nothing.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        this.context = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.context = fragment.requireContext();
    }

    /**
     * Never asks the user, unlike RxPermissions, which shows the permission dialog.
     */
    public Observable<Boolean> request(String permission) {
        return Observable.just(isGranted(permission));
    }

    public Observable<Permission> requestEach(String permission) {
        // Rationale flag fixed false, unlike RxPermissions.
        return Observable.just(new Permission(permission, isGranted(permission), false));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
