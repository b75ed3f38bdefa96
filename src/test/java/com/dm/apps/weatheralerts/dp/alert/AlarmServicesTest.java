/*
 * Robolectric tests that fire AlarmReceiver with a stored alert, send the boot broadcast so
 * LoadAlarmsService reschedules alerts, and upgrade the database. Alerts are stored with save,
 * which writes the same fields the add screen writes. Results are read back from the shadows of
 * NotificationManager, AlarmManager and JobScheduler.
 */
package com.dm.apps.weatheralerts.dp.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.alert.service.AlarmReceiver;
import com.dm.apps.weatheralerts.dp.alert.service.LoadAlarmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

/** An alert firing, and the alerts scheduled again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServicesTest {

    /**
     * Kept as a long, so sums such as 4 * 7 * DAY, which is 2,419,200,000, do not overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // JobIntentService caches its enqueuer, with the JobScheduler of the first test that used it
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        db.openToWrite();
    }

    /** An alert stored as AddEditAlarmActivity stores it, for today's weekday. */
    private Alarm save(String label, String status, boolean enabled, long time) {
        // addAlarm inserts a row and returns its id. The setters then hold the type, the threshold
        // text, the hour range and, in setRecordPath, the Active or DeActive status that the
        // receiver checks.
        Alarm alarm = new Alarm(db.addAlarm(), time, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        alarm.setLabel(label);
        alarm.setRingtoneType("Temperature");
        alarm.setSpeechText("More than 10");
        alarm.setRingtonePath("10:00/22:00");
        alarm.setRecordPath(status);
        alarm.setIsEnabled(enabled);
        db.updateAlarm(alarm);
        return alarm;
    }

    /**
     * Wraps the alert the way the receiver unpacks it: the Alarm under ALARM_KEY, inside a bundle
     * stored under BUNDLE_EXTRA.
     */
    private static Intent fire(Alarm alarm) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(AlarmReceiver.ALARM_KEY, alarm);
        return new Intent().putExtra(AlarmReceiver.BUNDLE_EXTRA, bundle);
    }

    @Test
    public void activeAlertPostsItsNotificationAndIsSetForItsNextDay() {
        long firedAt = System.currentTimeMillis() - 60000;
        Alarm alarm = save("Warm", "Active", true, firedAt);
        new AlarmReceiver().onReceive(app, fire(alarm));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification uses custom RemoteViews; applying them inflates real views whose texts
        // can be read.
        View content = posted.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.app_name), ((TextView) content.findViewById(R.id.notif_title)).getText().toString());
        assertEquals("Temperature", ((TextView) content.findViewById(R.id.notif_content)).getText().toString());
        assertEquals("More than 10", ((TextView) content.findViewById(R.id.total_notify)).getText().toString());
        // only today's weekday is chosen: the same time a week on
        assertEquals(firedAt + 7 * DAY, app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime(), 3600000);
    }

    @Test
    public void deactivatedAlertPostsNothing() {
        // A DeActive status posts nothing and schedules no next alarm, even while the alert is
        // enabled.
        Alarm alarm = save("Cold", "DeActive", true, 0);
        new AlarmReceiver().onReceive(app, fire(alarm));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootEnqueuesTheServiceWhichSchedulesEverySavedEnabledAlert() {
        long tomorrow = System.currentTimeMillis() + DAY;
        long weeksAgo = System.currentTimeMillis() - 60000 - 3 * 7 * DAY;
        // Of the four rows only this first one is enabled, Active and has a day, so it is the
        // single alarm expected below.
        save("On", "Active", true, weeksAgo);
        save("Off", "Active", false, tomorrow);
        save("NoMatch", "DeActive", true, 0);
        db.addAlarm(); // an unsaved add, with no day

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the boot broadcast, and its receiver enqueues LoadAlarmsService as a
        // job.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadAlarmsService.JOB_ID, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());

        // Creating the service runs its work here, and that work schedules from the stored rows.
        Robolectric.buildService(LoadAlarmsService.class).create();
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(manager).getScheduledAlarms().size());
        // today's weekday only, stored three weeks ago: the first one after now
        assertEquals(weeksAgo + 4 * 7 * DAY, manager.getNextAlarmClock().getTriggerTime(), 3600000);
    }

    @Test
    public void serviceTakesItsWorkThroughTheJobEngineAndEndsWithoutEnqueuingItselfAgain() {
        ServiceController<LoadAlarmsService> service = Robolectric.buildService(LoadAlarmsService.class).create();
        // The service binds, asks not to be restarted, and leaves no job pending once destroyed,
        // so it does not put itself back in the queue.
        assertNotNull(service.get().onBind(new Intent()));
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(new Intent(), 0, 1));
        service.destroy();
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
    }

    @Test
    public void aRaisedDatabaseVersionUpgradesToEmptyTables() throws Exception {
        save("Warm", "Active", true, 0);
        db.close();
        DatabaseHelper upgraded = new DatabaseHelper(app);
        // DATABASE_VERSION is set to 2 on this instance before its first open. Opening the file
        // written above under the raised version then leaves both tables empty.
        Field version = DatabaseHelper.class.getDeclaredField("DATABASE_VERSION");
        version.setAccessible(true);
        version.setInt(upgraded, 2);
        upgraded.openToWrite();
        assertTrue(upgraded.getAlarms().isEmpty());
        assertTrue(upgraded.getAllCities().isEmpty());
    }
}
