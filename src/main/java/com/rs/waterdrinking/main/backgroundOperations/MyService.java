package com.rs.waterdrinking.main.backgroundOperations;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.rs.waterdrinking.R;
import com.rs.waterdrinking.SplashActivity;
import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.database.DatabaseHelper;
import com.rs.waterdrinking.main.backgroundOperations.database.DrinkLog;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetFragment;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel;
import com.rs.waterdrinking.main.notification.NotificationFragment;

import java.util.Calendar;

/*
 * Schedules notifications neglecting sleeping time between the specified interval.
 */
public class MyService extends Service{

    /**
     * Converts the interval setting, given in minutes, to milliseconds.
     */
    private static final int MILLISECONDS_IN_SEC = 1000;
    private static final int SECONDS_IN_MINUTE = 60;
    /**
     * PingService.clearNotification cancels the notification by this id.
     */
    static final int NOTIFICATION_ID = 1001;
 
    /*
     * Receives the time in the "HH:mm" string format
     * and returns the hour in int
     *
     * time : HH:mm
     * return : HH
     */
    public static int getHour(String time) {
    	// "07:30" gives 7. The text must contain a number before the first colon, or parseInt
    	// throws.
    	return Integer.parseInt(time.split(":")[0]);
    }

    /*
     * Receives the time in the "HH:mm" string format
     * and returns the minute in int
     *
     * time : HH:mm
     * return : mm
     */
    public static int getMinute(String time) {
    	// "07:30" gives 30. Input without a colon throws ArrayIndexOutOfBoundsException.
    	return Integer.parseInt(time.split(":")[1]);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Only started through alarms, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        /* Reads settings from SharedPreferences */
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults apply until the user saves a setting: window 07:00-22:30, noon sleep
    	// 13:00-14:00, a 60 minute interval, both flags on.
    	String notifyStartConnPref = sharedPref.getString(NotificationFragment.KEY_NOTIFICATION_START_TIME, "07:00");
    	String notifyEndConnPref = sharedPref.getString(NotificationFragment.KEY_NOTIFICATION_END_TIME, "22:30");
        String noonStartConnPref = sharedPref.getString(NotificationFragment.KEY_NOON_SLEEP_START_TIME, "13:00");
        String noonEndConnPref = sharedPref.getString(NotificationFragment.KEY_NOON_SLEEP_END_TIME, "14:00");
        String notifyIntervalConnPref = sharedPref.getString(NotificationFragment.KEY_NOTIFICATION_INTERVAL_TIME, "60");
        boolean noonSleepFlagConnPref = sharedPref.getBoolean(NotificationFragment.KEY_NOON_SLEEP_ENABLED, true);
        boolean isNotifyEnabled = sharedPref.getBoolean(NotificationFragment.KEY_NOTIFICATION_ENABLED, true);

        //To get user targets
        mPreferences = getSharedPreferences(MainActivity.preferencesName, 0);

        // Read before any branch, so onDestroy always re-arms one interval later.
        // The default "60" gives 60 * 1000 * 60 = 3,600,000 ms.
        INTERVAL = Integer.parseInt(notifyIntervalConnPref) * MILLISECONDS_IN_SEC * SECONDS_IN_MINUTE;

        /* Notify if user enabled alarm and has not reached his goal */
        if(isNotifyEnabled && !isDailyGoalReached()){
	        // Each bound falls on today's date, so a window whose end is earlier than its start
	        // never contains the current time.
	        Calendar mNotificationStartTime = getCalendarTime(notifyStartConnPref);
	        Calendar mNotificationEndTime = getCalendarTime(notifyEndConnPref);
	        Calendar mNoonSleepStartTime = getCalendarTime(noonStartConnPref);
	        Calendar mNoonSleepEndTime = getCalendarTime(noonEndConnPref);
	        
	        Calendar mCurrentTime = Calendar.getInstance();
        	
	        try{
				// The constructor copies the bundled database from the assets on first use.
				mDbHelper = new DatabaseHelper(this);
		    }
			catch(Exception e){
				e.printStackTrace();
	    	}

	        /* Notification at noon sleep time check */
	        if(noonSleepFlagConnPref && mCurrentTime.after(mNoonSleepStartTime) && mCurrentTime.before(mNoonSleepEndTime)){
	            // stopSelf leads to onDestroy, which schedules the next run, so this early exit
	            // still keeps the chain going.
	            stopSelf();
	            return START_NOT_STICKY;
	        }
	        /* Notification time check */
	        if(mCurrentTime.after(mNotificationStartTime) && mCurrentTime.before(mNotificationEndTime)){
	            notifyUser();
	        }
        }
        // Every path ends here or at the noon return, so onDestroy always re-arms the alarm.
        stopSelf();
        return START_NOT_STICKY;
	}

	/*
     * Notifies user to drink water
     * Action buttons added to the notification.
     */
    private void notifyUser(){
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String[] selectionArgsDate = {
                DrinkTargetModel.getCurrentDate()
        };

        // The aggregate always returns exactly one row, so moveToFirst has a row even when nothing
        // was logged today. LIKE without wildcards compares against the date string alone.
        Cursor cursor = db.rawQuery("SELECT sum(quantityValue) total from "+ DrinkLog.DrinkEntry.TABLE_NAME + " WHERE date LIKE ?", selectionArgsDate);
        cursor.moveToFirst();
        int totalDrink = cursor.getInt(0); //0 is index of that column
        cursor.close();
        db.close();

        // Shows the target as 100 when no "def_goal" is stored.
        String contentText = getString(R.string.notificationSubText, String.valueOf(totalDrink), String.valueOf(mPreferences.getInt("def_goal", 100)));
        Intent resultIntent = new Intent(this,MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with an activity intent does not clash with the service PendingIntent
        // that also uses 0, because the target component differs.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Creates an Intent for the Service
        Intent drinkIntent = new Intent(this, PingService.class);
        drinkIntent.setAction(Utilities.ACTION_DRINK);
        final PendingIntent piDrink = PendingIntent.getService(this, 579, drinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Creates an Intent for the Service
        Intent dismissIntent = new Intent(this, PingService.class);
        dismissIntent.setAction(Utilities.ACTION_DISMISS);
        final PendingIntent piDismiss = PendingIntent.getService(this, 579, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_stat_notification_icon)
			.setContentTitle("Drink Water...")
			.setContentText(contentText)
                .setDefaults(Notification.DEFAULT_ALL)
			.addAction(R.drawable.ic_stat_notify_drink, getString(R.string.drink),
                        piDrink)
			.addAction(R.drawable.ic_stat_notify_dismiss, getString(R.string.dismiss),
                        piDismiss)
                .setContentIntent(resultPendingIntent);

        Notification mNotification = builder.build();
        // Tapping the notification removes it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Get an instance of the NotificationManager service
		NotificationManager mNotificationManager = 
		(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Post the notification 
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}
	
	/*
	 * After the service is stopped, we need to re-schedule the alarm for the next notification
	 * to occur
	 */
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
	    // Matches the PendingIntent in PingService.updateAlarm (same component, request code 0, no
	    // action), so either call replaces the pending alarm instead of adding a second one.
	    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, PendingIntent.getService(this, 0, new Intent(this, MyService.class), 0));
	}

	/*
	 * Returns calendar time object from date string time
	 * 
	 * time : HH:mm
	 * return calendar time object
	 */
	private Calendar getCalendarTime(String time){
		// Keeps today's date and the current seconds and milliseconds. Only the hour and minute
		// are replaced.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, getHour(time));
		cal.set(Calendar.MINUTE, getMinute(time));
		return cal;
	}

	/*
	 * Checks whether the user already reached the target set for the stored goal date
	 */
	private boolean isDailyGoalReached(){
		// With no stored goal date, tomorrow's date is checked instead.
		return Utilities.isTargetAchieved(mPreferences.getString(DrinkTargetFragment.KEY_DAILY_GOAL, Utilities.getFormattedTomorrowDate()));
	}
	
	/**
	 * Milliseconds until the next run. Set in onStartCommand before onDestroy reads it.
	 */
	private long INTERVAL;
    private DatabaseHelper mDbHelper;
    private SharedPreferences mPreferences;
}
