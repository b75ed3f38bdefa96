/*
 * Robolectric tests that start SplashActivity with the launcher intent and move the main looper's
 * fake clock. They then check which screen the splash opened, which FastSave flags it stored, and
 * whether home then shows a banner. The static is_ad_purchased flag is set before a launch and
 * reset after every test.
 */
package com.dm.apps.weatheralerts.dp;

import static com.dm.apps.weatheralerts.dp.TestSupport.advance;
import static com.dm.apps.weatheralerts.dp.TestSupport.app;
import static com.dm.apps.weatheralerts.dp.TestSupport.grantLocationAndGps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch, md5 and the ads on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * is_ad_purchased is static and would otherwise carry into the next test in the same run.
     */
    @After
    public void reset() {
        FireBaseInitializeApp.is_ad_purchased = false;
    }

    /** Launches the app as the launcher does and returns the screen the splash opened. */
    private Intent launch(long waitMs, SplashActivity[] splash) {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // splash is an out-parameter, because the method already returns the started intent;
        // callers read splash[0] to check that the splash finished.
        splash[0] = controller.get();
        // Nothing may start before the last second of waitMs, and a screen must have started by
        // its end. With 11000: nothing by 10000 ms, a started screen by 11000 ms.
        advance(waitMs - 1000);
        assertNull("the splash waits out its timers", shadowOf(app()).peekNextStartedActivity());
        advance(1000);
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void launcherOpensHomeWhenPermissionAndGpsHold() {
        grantLocationAndGps(true, true);
        SplashActivity[] splash = new SplashActivity[1];
        Intent next = launch(11000, splash);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash[0].isFinishing());
        // Reaching home this way also leaves the static is_ad_closed flag set.
        assertTrue(EUGeneralHelper.is_ad_closed);
    }

    @Test
    public void launcherOpensPermissionScreenWithoutPermissionOrGps() {
        grantLocationAndGps(false, true);
        SplashActivity[] splash = new SplashActivity[1];
        assertEquals(PermissionAlertActivity.class.getName(), launch(11000, splash).getComponent().getClassName());
        assertTrue(splash[0].isFinishing());

        // The second launch reuses the array, so splash[0] then holds the new splash.
        grantLocationAndGps(true, false);
        assertEquals(PermissionAlertActivity.class.getName(), launch(11000, splash).getComponent().getClassName());
    }

    @Test
    public void purchaseSavesRemoveAdsAndHomeShowsNoBanner() {
        grantLocationAndGps(true, true);
        // A purchase seen by the splash is stored as REMOVE_ADS in FastSave, and home then leaves
        // ad_layout with no children.
        FireBaseInitializeApp.is_ad_purchased = true;
        launch(11000, new SplashActivity[1]);
        assertTrue(FastSave.getInstance().getBoolean("REMOVE_ADS", false));

        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup ad_layout = home.findViewById(R.id.ad_layout);
        assertEquals(0, ad_layout.getChildCount());
    }

    @Test
    public void playStoreUserPassesConsentAndInterstitialStandInThenHome() {
        grantLocationAndGps(true, true);
        // With the installer set to the Play Store package, the splash goes through consent and
        // the interstitial and reaches home by 9000 ms instead of 11000.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        // consent not required, the interstitial finds no fill: home 3 s after the load fails
        Intent next = launch(9000, new SplashActivity[1]);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The default of true means this assertion passes only if the splash stored false.
        assertFalse(FastSave.getInstance().getBoolean("EEA_USER", true));
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false));
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", false));

        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup ad_layout = home.findViewById(R.id.ad_layout);
        assertTrue(ad_layout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void md5IsLowercaseHex() {
        // Both are the standard MD5 digests as 32 lowercase hex characters, one of them for empty
        // input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SplashActivity.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SplashActivity.md5(""));
    }
}
