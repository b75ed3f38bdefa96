/*
 * Checks the fine-location permission against an application context held in a static field. The
 * constructor must run first, or HasPermission works with a null context.
 */
package com.dm.apps.weatheralerts.dp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionClass {

    static Context mContext;

    public PermissionClass(Activity activity) {
        // The application context is stored rather than the activity, so the static field does not
        // keep the activity alive after it finishes.
        mContext = activity.getApplicationContext();
    }

    public static boolean HasPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
