/*
 * Robolectric tests that drive the permission screen, home, the alarm-clock entry and the two list
 * screens by clicking their views, then read what each screen started from the shadow's queue of
 * started intents. tapAllowAndAnswer plays the part of the system's permission dialog.
 * grantLocationAndGps sets the permission and GPS state before a screen is built, because the
 * screens read that state when they start.
 */
package com.dm.apps.weatheralerts.dp;

import static com.dm.apps.weatheralerts.dp.TestSupport.app;
import static com.dm.apps.weatheralerts.dp.TestSupport.grantLocationAndGps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;

import com.dm.apps.weatheralerts.dp.alert.AlarmListActivity;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.model.ScheduleAlarm;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The location permission screen, home and the ads on the screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Answers the screen's location request with the same result for every permission it asked
     * for. For a grant it grants at app level first, so any later permission check by the screen
     * agrees with the result it is handed.
     */
    private static void tapAllowAndAnswer(PermissionAlertActivity screen, int answer) {
        screen.findViewById(R.id.txt_allow).performClick();
        // Taking that intent off the queue means the callers' next getNextStartedActivity sees
        // only what the screen itself starts after the answer.
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void permissionScreenAsksUntilGrantedThenOpensHome() {
        // Permission denied and GPS on, so the permission is the only thing holding the screen
        // back.
        grantLocationAndGps(false, true);
        PermissionAlertActivity screen = Robolectric.buildActivity(PermissionAlertActivity.class).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);

        tapAllowAndAnswer(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(app().getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        // A denial leaves the screen open with nothing started, which lets the second tap below
        // ask again on the same screen.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        tapAllowAndAnswer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(StartActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionScreenSendsToLocationSettingsWhileGpsIsOff() {
        // The permission is granted but GPS is off: the grant sends the user to the location
        // settings, and the screen stays open to be tried again.
        grantLocationAndGps(false, false);
        PermissionAlertActivity screen = Robolectric.buildActivity(PermissionAlertActivity.class).setup().get();
        tapAllowAndAnswer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void homeOpensCurrentWeatherCitiesAndAlerts() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(((ViewGroup) home.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);

        home.findViewById(R.id.txt_current_weather).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening current weather from home sets the static is_come_from_start flag. WeatherTest
        // sets the same flag to make the weather screen load the device location.
        assertTrue(EUGeneralHelper.is_come_from_start);
        home.findViewById(R.id.txt_city_list).performClick();
        assertEquals(WeatherCityListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.txt_alerts).performClick();
        assertEquals(AlarmListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scheduledAlertsAlarmClockEntryOpensHome() throws Exception {
        // Alarm id 7, one hour ahead, on Mondays. The broadcast passed below only fills schedule's
        // signature; the assertion reads the alarm clock's show intent, which must lead to home.
        Alarm alarm = new Alarm(7, System.currentTimeMillis() + 3600000, Alarm.MON);
        AlarmManager manager = app().getSystemService(AlarmManager.class);
        ScheduleAlarm.with(app()).schedule(alarm, android.app.PendingIntent.getBroadcast(app(), 7, new Intent("x"),
                android.app.PendingIntent.FLAG_IMMUTABLE));
        Intent shown = shadowOf(manager.getNextAlarmClock().getShowIntent()).getSavedIntent();
        assertEquals(StartActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void listsCloseOnBackWhenTheInterstitialFindsNoAd() {
        WeatherCityListActivity cities = Robolectric.buildActivity(WeatherCityListActivity.class).setup().get();
        // pDialog is a static of the list screen. Waiting until it exists and is no longer showing
        // means loading has ended before back is pressed, so back finishes the screen at once.
        TestSupport.waitUntil(() -> WeatherCityListActivity.pDialog != null && !WeatherCityListActivity.pDialog.isShowing());
        cities.onBackPressed();
        assertTrue(cities.isFinishing());

        AlarmListActivity alerts = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        alerts.onBackPressed();
        assertTrue(alerts.isFinishing());
    }
}
