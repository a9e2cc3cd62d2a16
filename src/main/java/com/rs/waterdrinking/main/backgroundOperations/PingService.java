/*
 * Handles the Drink and Dismiss buttons on the reminder that MyService posts. Drink stores one log
 * row for the user's default drink type on a background thread, then cancels the reminder and
 * restarts the reminder alarm one interval from now. Dismiss only cancels the reminder. The
 * database helper is created in onStartCommand before the insert task runs, because the task opens
 * its connection from that helper.
 */
package com.rs.waterdrinking.main.backgroundOperations;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.database.DatabaseHelper;
import com.rs.waterdrinking.main.backgroundOperations.database.DrinkLog;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel;
import com.rs.waterdrinking.main.notification.NotificationFragment;

/*
 * Service for "Drink" and "Dismiss" action called, which interact with database
 */
public class PingService extends Service{

    private static final int MILLISECONDS_IN_SEC = 1000;
    private static final int SECONDS_IN_MINUTE = 60;
	
    /**
     * onPreExecute opens the writable database on the main thread, doInBackground inserts and
     * closes it, and onPostExecute runs back on the main thread. So the notification is cleared
     * and the alarm reset only after the insert returns.
     */
    private class InsertAsyncTask extends AsyncTask<DrinkTargetModel, Void, Long>{
        SQLiteDatabase db;
        DrinkTargetModel drinkTargetModel;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            db = mDbHelper.getWritableDatabase();
        }

        @Override
        protected Long doInBackground(DrinkTargetModel... params) {
            drinkTargetModel = params[0];
            ContentValues values = new ContentValues();
            // Both quantity columns index the static arrays by the drink type's ordinal, so those
            // arrays must stay in the enum's order.
            values.put(DrinkLog.DrinkEntry.COLUMN_NAME_QUANTITY, DrinkTargetModel.quantities[drinkTargetModel.getDrink_type().ordinal()]);
            values.put(DrinkLog.DrinkEntry.COLUMN_NAME_TIME, drinkTargetModel.getTime());
            values.put(DrinkLog.DrinkEntry.COLUMN_NAME_DATE, drinkTargetModel.getDate());
            values.put(DrinkLog.DrinkEntry.COLUMN_NAME_TIME_STAMP, drinkTargetModel.getTimeStamp());
            values.put(DrinkLog.DrinkEntry.COLUMN_NAME_QUANTITY_VALUE, DrinkTargetModel.quantityValues[drinkTargetModel.getDrink_type().ordinal()]);
            long newRowId = db.insert (DrinkLog.DrinkEntry.TABLE_NAME, DrinkLog.DrinkEntry.COLUMN_NAME_NULLABLE, values);
            db.close();
            return newRowId;
        }

        @Override
        protected void onPostExecute(Long newRowId){
            super.onPostExecute(newRowId);
            clearNotification();
            updateAlarm();
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The action strings match the ones set on the PendingIntents in MyService's notification
		// actions; any other action just stops the service.
		if (intent.getAction().equals(Utilities.ACTION_DRINK)) {
			MainActivity.defaultDrinkType = Utilities.getDefaultDrinkType(this);
			DrinkTargetModel drinkTargetModel = new DrinkTargetModel(MainActivity.defaultDrinkType);
			try{
				mDbHelper = new DatabaseHelper(this);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			new InsertAsyncTask().execute(drinkTargetModel);
		 }
		 else if(intent.getAction().equals(Utilities.ACTION_DISMISS)){
            // Dismiss leaves the alarm that MyService's onDestroy already set untouched.
            clearNotification();
		 }
		 // This runs right after the task is started, so the service is asked to stop before the
		 // insert finishes.
		 stopSelf();
		 return START_NOT_STICKY;
	}
	
	public void clearNotification(){
	    NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // This is the same id MyService posts under, so it removes exactly that reminder.
	    nMgr.cancel(MyService.NOTIFICATION_ID);
	}
	
	/*
	 * Re-reads the timer interval, and restart the timer so that
	 * it will interval properly
	 */
	private void updateAlarm(){
        /* Reads settings from SharedPreferences */
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String notifyIntervalConnPref = sharedPref.getString(NotificationFragment.KEY_NOTIFICATION_INTERVAL_TIME, "60");
        // For the default "60", this gives 60 * 1000 * 60 = 3,600,000 ms, computed in int and then
        // widened to long.
        long INTERVAL = Integer.parseInt(notifyIntervalConnPref) * MILLISECONDS_IN_SEC * SECONDS_IN_MINUTE;
	    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
	    // The intent and request code 0 match MyService.onDestroy, so this replaces the pending
	    // alarm rather than adding a second one.
	    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, PendingIntent.getService(this, 0, new Intent(this, MyService.class), 0));
	}
	
    private DatabaseHelper mDbHelper;
}
