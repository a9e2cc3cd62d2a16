package com.rs.waterdrinking.main.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.rs.waterdrinking.R;
import com.rs.waterdrinking.main.backgroundOperations.MyService;
import com.rs.waterdrinking.main.notification.preferences.TimePreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Settings screen for reminder times and interval. Each summary mirrors its stored value, and a
 * switch in the menu turns the whole screen and the notifications on or off.
 */
public class NotificationFragment extends PreferenceFragment {
	/**
	 * WaterDrinking.onCreate fills these keys from string resources when the process starts, so
	 * they are set before any preference is bound or any service reads the settings.
	 */
	public static String KEY_NOTIFICATION_START_TIME;
	public static String KEY_NOTIFICATION_END_TIME;
	public static String KEY_NOTIFICATION_INTERVAL_TIME;
	public static String KEY_NOON_SLEEP_START_TIME;
	public static String KEY_NOON_SLEEP_END_TIME;
	public static String KEY_NOON_SLEEP_ENABLED;
	public static String KEY_NOTIFICATION_ENABLED;
	private boolean isNotifyEnabled;
	SharedPreferences sharedPref;

	/**
	 * A preference value change listener that updates the preference's summary
	 * to reflect its new value.
	 */
	private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {

			// Expects a non-null value, because every branch starts from its string form.
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue returns -1 when the value is not among entryValues, and the
				// summary is then cleared to null.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
			} else if (preference instanceof TimePreference) {
				// Times are stored as 24-hour "HH:mm", for example "13:00", which is shown as
				// "01:00 PM". A time preference with any other key keeps its old summary.
				if (preference.getKey().equals(KEY_NOTIFICATION_START_TIME)) {
					preference.setSummary(getString(R.string.summaryNotificationStartTime, get12HourFormat(stringValue)));
				} else if (preference.getKey().equals(KEY_NOTIFICATION_END_TIME)) {
					preference.setSummary(getString(R.string.summaryNotificationEndTime, get12HourFormat(stringValue)));
				} else if (preference.getKey().equals(KEY_NOON_SLEEP_START_TIME)) {
					preference.setSummary(getString(R.string.summaryNoonSleepStart, get12HourFormat(stringValue)));
				} else if (preference.getKey().equals(KEY_NOON_SLEEP_END_TIME)) {
					preference.setSummary(getString(R.string.summaryNoonSleepEnd, get12HourFormat(stringValue)));
				}
			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true lets the preference save the new value.
			return true;
		}
	};

	/**
	 * Takes the text before the first colon, so "07:30" gives 7. Non-digit text throws
	 * NumberFormatException.
	 */
	public static int getHour(String time) {
		String parts[] = time.split(":");
		return Integer.parseInt(parts[0]);
	}

	/**
	 * "07:30" gives 30. A string with no colon throws ArrayIndexOutOfBoundsException.
	 */
	public static int getMinute(String time) {
		String parts[] = time.split(":");
		return Integer.parseInt(parts[1]);
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the
	 * preference's value is changed, its summary (line of text below the
	 * preference title) is updated to reflect the value. The summary is also
	 * immediately updated upon calling this method. The exact display format is
	 * dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's
		// current value.

		if (preference instanceof TimePreference) {
			// These fallbacks apply only when nothing is stored yet. They set the summary shown
			// and are not written to preferences.
			if (preference.getKey().equals(KEY_NOTIFICATION_START_TIME)) {
				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "07:30"));
			} else if (preference.getKey().equals(KEY_NOTIFICATION_END_TIME)) {
				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "22:30"));
			} else if (preference.getKey().equals(KEY_NOON_SLEEP_START_TIME)) {
				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "13:00"));
			} else if (preference.getKey().equals(KEY_NOON_SLEEP_END_TIME)) {
				sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
						PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "14:00"));
			}
		} else if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// With no stored interval, the fallback is the value "60", whose display entry then
			// shows, or null if "60" is not an entry value.
			int index = listPreference.findIndexOfValue("60");

			sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getString(
                            preference.getKey(),
                            index >= 0 ? String.valueOf(listPreference.getEntryValues()[index]) : null));
		} else {
			// Any other preference type falls back to an empty string.
			sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager.getDefaultSharedPreferences(
                            preference.getContext()).getString(
                            preference.getKey(), ""));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The XML must be inflated before findPreference can return anything.
		addPreferencesFromResource(R.xml.preferences);

		// findPreference returns null for a key missing from the XML, and binding would then
		// throw.
		bindPreferenceSummaryToValue(findPreference(KEY_NOTIFICATION_START_TIME));
		bindPreferenceSummaryToValue(findPreference(KEY_NOTIFICATION_END_TIME));
		bindPreferenceSummaryToValue(findPreference(KEY_NOTIFICATION_INTERVAL_TIME));
		bindPreferenceSummaryToValue(findPreference(KEY_NOON_SLEEP_START_TIME));
		bindPreferenceSummaryToValue(findPreference(KEY_NOON_SLEEP_END_TIME));

		// Read once per creation. The default of true means notifications count as on until the
		// switch turns them off.
		isNotifyEnabled = sharedPref.getBoolean(KEY_NOTIFICATION_ENABLED, true);
	}

	/**
	 * For example, "22:30" becomes "10:30 PM". The date part is today, and the AM/PM text follows
	 * the default locale.
	 */
	protected String get12HourFormat(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, getHour(time));
		cal.set(Calendar.MINUTE, getMinute(time));
		return sdf.format(cal.getTime());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_notification, menu);
		MenuItem switchItem = menu.findItem(R.id.mySwitch);
		View switchLayout = switchItem.getActionView();
		final PreferenceScreen preferenceScreen = getPreferenceScreen();
		// Only a SwitchCompat action view is wired. With any other view, the screen keeps its
		// default enabled state.
		if (switchLayout instanceof SwitchCompat) {
			SwitchCompat switchToggle = (SwitchCompat) switchLayout;
			switchToggle.setChecked(isNotifyEnabled);

			// Greys out every preference while notifications are off.
			preferenceScreen.setEnabled(isNotifyEnabled);

			switchToggle.setThumbResource(R.drawable.switch_thumb);
			switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					preferenceScreen.setEnabled(isChecked);
					// apply() writes in the background, and later reads in this process already
					// see the new value.
					sharedPref.edit().putBoolean(KEY_NOTIFICATION_ENABLED, isChecked).apply();

					// Turning the switch on starts MyService about 180 ms later through an
					// RTC_WAKEUP alarm. Turning it off schedules nothing and only saves the flag.
					if (isChecked) {
						AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Activity.ALARM_SERVICE);
						alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 180L, PendingIntent.getService(getActivity(), 0,
								new Intent(getActivity(), MyService.class), 0));
					}
				}
			});
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

}
