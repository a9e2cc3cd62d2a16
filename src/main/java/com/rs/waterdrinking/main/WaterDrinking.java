package com.rs.waterdrinking.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.rs.waterdrinking.R;

import static com.rs.waterdrinking.main.notification.NotificationFragment.*;

/**
 * The application: holds the app context and the app's preferences with one shared editor, and
 * fills the setting keys that the services and the settings screen read.
 */
public class WaterDrinking extends Application {
    private static Context context;
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        sharedPreferences = getSharedPreferences(MainActivity.preferencesName, MODE_PRIVATE);
        // One editor for the whole process, so a put and a later commit act on the same edit.
        editor = sharedPreferences.edit();

        // Filled on every process start: MyService and PingService read the saved settings under
        // these keys even when the settings screen was never opened.
        KEY_NOTIFICATION_START_TIME = getString(R.string.keyNotificationStartTime);
        KEY_NOTIFICATION_END_TIME = getString(R.string.keyNotificationEndTime);
        KEY_NOTIFICATION_INTERVAL_TIME = getString(R.string.keyNotificationIntervalTime);
        KEY_NOON_SLEEP_START_TIME = getString(R.string.keyNoonSleepStart);
        KEY_NOON_SLEEP_END_TIME = getString(R.string.keyNoonSleepEnd);
        KEY_NOON_SLEEP_ENABLED = getString(R.string.keyNotifyNoonSleep);
        KEY_NOTIFICATION_ENABLED = getString(R.string.keyNotifyEnabled);
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static SharedPreferences.Editor getEditor() {
        return editor;
    }
}
