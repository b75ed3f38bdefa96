/*
 * Static helpers for the Robolectric tests: the application, steps of the paused main looper's
 * fake clock, a bounded wait for work on real threads, laying out a RecyclerView row, and the
 * location permission and GPS state that the screens check.
 */
package com.dm.apps.weatheralerts.dp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Clock and looper steps shared by the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's tasks due within the next ms milliseconds of the fake clock. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper until the condition holds: for Volley, AsyncTask and other threads. */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds of a looper idle plus a 20 ms sleep, about 8 seconds of real time.
        // Each idle runs whatever background threads have posted back to the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check, so a condition reached during the final sleep still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }

    /** Lays the list out on a 720x1280 screen and returns its row at position. */
    public static View row(RecyclerView list, int position) {
        // View holders exist only after measure and layout, and only for rows that fit in the 720
        // by 1280 pixels. A position off screen gets a null holder, and reading its itemView then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void grantLocationAndGps(boolean permission, boolean gps) {
        if (permission) {
            shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // GPS is set apart from the permission, so a test can build any of the four combinations.
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }
}
