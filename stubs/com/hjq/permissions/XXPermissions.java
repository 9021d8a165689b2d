/*
 * Checks each named permission with ContextCompat and, if all are already granted, calls onGranted
 * at once with allGranted true; otherwise registers a RequestMultiplePermissions launcher on the
 * activity's result registry under a key numbered by a static counter, launches it, and on the
 * answer unregisters it and calls onGranted for the granted names and onDenied for the rest.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves. It keeps the
 * calls the app makes: with(activity).permission(name).request(callback) answers at once when
 * everything is granted, otherwise asks the platform through the activity's result registry and
 * reports its answer; startPermissionActivity opens the app's settings page. The context given to
 * with() must be an androidx ComponentActivity (AppCompatActivity is one).
 */
public final class XXPermissions {
    private static int requestCount;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        ComponentActivity activity = (ComponentActivity) context;
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onGranted(permissions, true);
            return;
        }
        new PermissionRequest(activity, permissions, callback).launch();
    }

    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** One platform request; it unregisters itself when the answer arrives. */
    private static final class PermissionRequest implements ActivityResultCallback<Map<String, Boolean>> {
        private final ComponentActivity activity;
        private final List<String> permissions;
        private final OnPermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher;

        PermissionRequest(ComponentActivity activity, List<String> permissions, OnPermissionCallback callback) {
            this.activity = activity;
            this.permissions = permissions;
            this.callback = callback;
            launcher = activity.getActivityResultRegistry().register("XXPermissions#" + requestCount++,
                    new ActivityResultContracts.RequestMultiplePermissions(), this);
        }

        void launch() {
            launcher.launch(permissions.toArray(new String[0]));
        }

        @Override
        public void onActivityResult(Map<String, Boolean> answer) {
            launcher.unregister();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean doNotAskAgain = false;
            for (String permission : permissions) {
                if (Boolean.TRUE.equals(answer.get(permission))) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    doNotAskAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (!granted.isEmpty()) {
                callback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.onDenied(denied, doNotAskAgain);
            }
        }
    }
}
