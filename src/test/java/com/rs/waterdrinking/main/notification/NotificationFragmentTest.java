/*
 * Drives the notification settings screen through the real main activity under Robolectric. Each
 * test launches the main screen and opens the settings from the options menu. It then checks one
 * of three things: the preference summaries, the values saved back to the default shared
 * preferences, or what the on/off switch does to the screen, the background service and the
 * scheduled alarms. Tests read and write those preferences directly, so a value stored before
 * open() is what the screen shows.
 */
package com.rs.waterdrinking.main.notification;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.rs.waterdrinking.AppTest;
import com.rs.waterdrinking.R;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationFragmentTest extends AppTest {
    /**
     * The test writes here before opening the screen to seed what it displays, and reads here
     * afterwards to check what the screen saved.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * settle() runs before the lookup so that the work started by the menu click has finished; the
     * cast expects the settings fragment to fill android.R.id.content.
     */
    private NotificationFragment open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_notification);
        settle();
        return (NotificationFragment) main.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * This throws NullPointerException if the key has no preference or the preference has no
     * summary.
     */
    private String summary(NotificationFragment fragment, String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    @Test
    public void settingsOpenFromTheMainScreenAndBackListsEachDrinkOnce() {
        // One glass is added before the settings are opened and closed, so a grid count of 1 shows
        // that coming back did not add the entry a second time.
        MainActivity main = launchMain();
        main.findViewById(R.id.addGlass).performClick();
        settle();

        assertTrue(open(main).isVisible());
        main.onBackPressed();
        settle();
        assertEquals(1, ((GridView) main.findViewById(R.id.gridView)).getCount());
    }

    @Test
    public void summariesShowTimesIn12HourFormAndTheIntervalEntry() {
        // Only the end time is seeded: "21:15" must read "Until 09:15 PM", while the other three
        // summaries come from the defaults.
        settings.edit().putString(NotificationFragment.KEY_NOTIFICATION_END_TIME, "21:15").commit();
        NotificationFragment fragment = open(launchMain());

        assertEquals("From 07:30 AM", summary(fragment, NotificationFragment.KEY_NOTIFICATION_START_TIME));
        assertEquals("Until 09:15 PM", summary(fragment, NotificationFragment.KEY_NOTIFICATION_END_TIME));
        assertEquals("From 01:00 PM", summary(fragment, NotificationFragment.KEY_NOON_SLEEP_START_TIME));
        assertEquals("1 hour", summary(fragment, NotificationFragment.KEY_NOTIFICATION_INTERVAL_TIME));
    }

    @Test
    public void pickedTimeIsSavedAndShown() {
        NotificationFragment fragment = open(launchMain());
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Clicking list position 1 opens the end-time preference's dialog, which getDialog() then
        // returns.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ((DialogPreference) fragment.findPreference(NotificationFragment.KEY_NOTIFICATION_END_TIME)).getDialog();
        TimePicker picker = find(dialog.getWindow().getDecorView(), TimePicker.class);
        // Picking 18:05 should be saved as the 24-hour string "18:05" and shown in the summary as
        // "Until 06:05 PM".
        picker.setCurrentHour(18);
        picker.setCurrentMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("18:05", settings.getString(NotificationFragment.KEY_NOTIFICATION_END_TIME, null));
        assertEquals("Until 06:05 PM", summary(fragment, NotificationFragment.KEY_NOTIFICATION_END_TIME));
    }

    @Test
    public void switchTurnsRemindersOffAndOn() {
        MainActivity main = launchMain();
        NotificationFragment fragment = open(main);
        // The switch is searched for in the whole activity window, not in the fragment's own view.
        SwitchCompat onOff = find(main.getWindow().getDecorView(), SwitchCompat.class);
        assertTrue(onOff.isChecked());

        onOff.performClick();
        assertFalse(fragment.getPreferenceScreen().isEnabled());
        // The default passed here is true, so a missing key cannot make this check pass.
        assertFalse(settings.getBoolean(NotificationFragment.KEY_NOTIFICATION_ENABLED, true));
        // Starting the service while reminders are off must not post notification 1001.
        Robolectric.buildService(MyService.class, new Intent(app, MyService.class)).create().startCommand(0, 1);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Alarms are cleared first so the one checked below can only have been scheduled by
        // switching reminders back on.
        alarms.getScheduledAlarms().clear();
        onOff.performClick();
        assertTrue(fragment.getPreferenceScreen().isEnabled());
        assertTrue(settings.getBoolean(NotificationFragment.KEY_NOTIFICATION_ENABLED, false));
        assertEquals(MyService.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
