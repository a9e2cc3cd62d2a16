/*
 * Runs the reminder service MyService and its notification actions under Robolectric, with the
 * default time zone moved so local time is noon. remind() starts the service as its alarm would,
 * requires it to stop itself, and returns how far ahead it re-armed its own alarm. start() fires a
 * notification action, which must target PingService, and lets its work finish. The tests check
 * the notification text and actions, the cases where it is withheld (goal reached, outside the
 * window, noon sleep), and what Drink and Dismiss each do to the log, the notification and the
 * alarms.
 */
package com.rs.waterdrinking.main.backgroundOperations;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.rs.waterdrinking.AppTest;
import com.rs.waterdrinking.R;
import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyServiceTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowNotificationManager notifications;
    private ShadowAlarmManager alarms;

    /** Moves the clock's zone so that it is just past noon here, inside the default window. */
    @Before
    public void itIsNoon() {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes from the current UTC time to 12:00, used as the zone offset: at 09:30 UTC it is
        // 720 - 570 = 150, giving "GMT+02:30"; at 18:45 UTC it is 720 - 1125 = -405, giving
        // "GMT-06:45". The result always lies between -12 and +12 hours.
        int offset = 12 * 60 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void restoreZone() {
        // The default zone is process-wide, so it is restored for the tests that follow.
        TimeZone.setDefault(zone);
    }

    /** Runs the reminder as its alarm does, to the end of its life; returns when it re-arms. */
    private long remind() {
        long before = System.currentTimeMillis();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class))
                .create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // peek leaves the alarm scheduled, so later checks still see it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(MyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.triggerAtTime - before;
    }

    private void start(Notification.Action action) {
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(PingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(PingService.class, intent).create().startCommand(0, 2);
        settle();
    }

    @Test
    public void remindsInsideTheWindowWithDrinkAndDismiss() {
        long delay = remind();

        Notification notification = notifications.getNotification(MyService.NOTIFICATION_ID);
        assertEquals("Drink Water...", notification.extras.getString(Notification.EXTRA_TITLE));
        // Nothing logged and no goal saved, so the text shows 0 against 100 ml.
        assertEquals("Today: 0 of 100 ml", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Drink", notification.actions[0].title.toString());
        assertEquals("Dismiss", notification.actions[1].title.toString());
        // About one hour ahead, the interval when none is saved.
        assertTrue(delay >= 60 * 60 * 1000L && delay < 61 * 60 * 1000L);
    }

    @Test
    public void withholdsTheReminderWhenGoalReachedOutsideTheWindowOrAtNoonSleepAndStillReArms() {
        // Saving today's date as the reached day makes the goal count as met, so no notification
        // is shown, yet the alarm is still set an hour on.
        app.getSharedPreferences(MainActivity.preferencesName, 0).edit()
                .putString(DrinkTargetFragment.KEY_DAILY_GOAL, Utilities.getCurrentFormattedDate()).commit();
        assertTrue(remind() >= 60 * 60 * 1000L);
        assertNull(notifications.getNotification(MyService.NOTIFICATION_ID));

        // Saved under the keys of the settings screen's XML, as the screen saves them.
        app.getSharedPreferences(MainActivity.preferencesName, 0).edit().clear().commit();
        // An end time of 11:00 puts noon outside the window, and the 30-minute interval sets the
        // next alarm.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.keyNotificationEndTime), "11:00")
                .putString(app.getString(R.string.keyNotificationIntervalTime), "30").commit();
        assertTrue(remind() >= 30 * 60 * 1000L);
        assertNull(notifications.getNotification(MyService.NOTIFICATION_ID));

        // clear() drops the earlier end time and interval, so only the 11:00 to 13:00 noon sleep,
        // which covers noon, withholds the reminder.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putString(app.getString(R.string.keyNoonSleepStart), "11:00")
                .putString(app.getString(R.string.keyNoonSleepEnd), "13:00").commit();
        assertTrue(remind() >= 60 * 60 * 1000L);
        assertNull(notifications.getNotification(MyService.NOTIFICATION_ID));
    }

    @Test
    public void drinkActionLogsAGlassClearsAndReTimes() {
        remind();
        alarms.getNextScheduledAlarm(); // the reminder's own alarm: the one left must be the drink's
        // actions[0] is Drink, as asserted in remindsInsideTheWindowWithDrinkAndDismiss.
        start(notifications.getNotification(MyService.NOTIFICATION_ID).actions[0]);

        // One row of 160, the glass used when none has been picked.
        assertEquals(Arrays.asList(160), loggedQuantities());
        assertNull(notifications.getNotification(MyService.NOTIFICATION_ID));
        // The drink leaves an alarm of its own after the reminder's was taken off.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void dismissActionOnlyClears() {
        remind();
        start(notifications.getNotification(MyService.NOTIFICATION_ID).actions[1]);

        // Dismiss logs nothing and only removes the notification.
        assertEquals(Arrays.asList(), loggedQuantities());
        assertNull(notifications.getNotification(MyService.NOTIFICATION_ID));
    }
}
