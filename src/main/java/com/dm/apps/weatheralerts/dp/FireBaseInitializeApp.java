/*
 * Application subclass that stores itself in a static field and initializes FastSave, which the ad
 * classes read REMOVE_ADS from. The static helpers go through that field, so they only work after
 * onCreate has run.
 */
package com.dm.apps.weatheralerts.dp;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class FireBaseInitializeApp extends Application {

    static FireBaseInitializeApp app;
    /**
     * The remove-ads purchase. There is no billing here, so it stays unpaid; only a test sets it.
     */
    static boolean is_ad_purchased = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before anything calls IsGooglePlayUser, which dereferences app.
        app = this;
        FastSave.init(getApplicationContext());
    }

    public static boolean IsAdPurchased() {
        return is_ad_purchased;
    }

    /**
     * True when the app was installed from the Play Store; saved for the splash's ad step.
     */
    public static boolean IsGooglePlayUser() {
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        // Calling equals on the constant means a null installer name gives false instead of
        // throwing.
        boolean is_play_user = "com.android.vending".equals(installer);
        // The flag is written on every call, so the stored value always follows the latest check.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", is_play_user);
        return is_play_user;
    }
}
