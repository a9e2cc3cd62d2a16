package com.rs.waterdrinking.main.notification.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.rs.waterdrinking.main.notification.NotificationFragment;

import java.util.Locale;

/**
 * A preference whose dialog picks a time of day, saved as "HH:mm". The new value goes through the
 * change listener first, so a bound summary follows it.
 */
public class TimePreference extends DialogPreference {
	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Opens at the saved time, or at the current time when none is saved yet.
		String time = getPersistedString(null);
		if (time != null) {
			picker.setCurrentHour(NotificationFragment.getHour(time));
			picker.setCurrentMinute(NotificationFragment.getMinute(time));
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			String time = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
			if (callChangeListener(time)) {
				persistString(time);
			}
		}
	}
}
