// Stand-in for com.tbruyelle.rxpermissions3.Permission (com.github.tbruyelle:rxpermissions), not served by the registry: a permission's name and whether it is granted.
package com.tbruyelle.rxpermissions3;

/**
 * Lacks the library's equals; instances compare by identity.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
