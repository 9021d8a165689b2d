package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions), the answer to
 * XXPermissions.request.
 */
public interface OnPermissionCallback {

    /** allGranted is false when only some of the asked permissions were granted. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain is true when the platform will no longer ask for one of them. */
    void onDenied(List<String> permissions, boolean doNotAskAgain);
}
