/*
 * Keeps the app's saved flags and chosen glass in its private preferences, and builds the
 * day/month/year text for today or tomorrow that the daily goal is stored and compared as.
 * isTargetAchieved compares a saved date text with today's, so a goal reached on an earlier day
 * counts as not reached.
 */
package com.rs.waterdrinking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel.DRINK_TYPE;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared helpers: the notification actions, saved flags, the default glass and the daily goal
 * dates.
 */
public class Utilities {
    public static final String ACTION_DRINK = "com.rs.waterdrinking.ACTION_DRINK";
    public static final String ACTION_DISMISS = "com.rs.waterdrinking.ACTION_DISMISS";
    public static final String KEY_DEFAULT_DRINK_TYPE = "defaultDrinkType";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(MainActivity.preferencesName, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // commit() writes synchronously and returns once saved, unlike the apply() used when a
        // glass is picked.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getSavedBoolean(Context context, String key) {
        // A key never saved reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * The glass picked in MainActivity.showBuilderDialog, GLASS_160 until one is picked.
     */
    public static DRINK_TYPE getDefaultDrinkType(Context context) {
        // The glass is stored by its enum name, so renaming a DRINK_TYPE constant orphans a saved
        // choice.
        return DRINK_TYPE.toDrinkType(getPreferences(context).getString(KEY_DEFAULT_DRINK_TYPE, DRINK_TYPE.GLASS_160.name()));
    }

    /**
     * True only when date is today's getCurrentFormattedDate.
     */
    public static boolean isTargetAchieved(String date) {
        // A null date gives false, since equals on the non-null today text never matches null.
        return getCurrentFormattedDate().equals(date);
    }

    public static String getCurrentFormattedDate() {
        return getFormattedDate(0);
    }

    public static String getFormattedTomorrowDate() {
        return getFormattedDate(1);
    }

    private static String getFormattedDate(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_YEAR addition rolls over month and year ends, so tomorrow after the last day of a
        // month is the first of the next.
        cal.add(Calendar.DAY_OF_YEAR, daysFromToday);
        // The text depends on the device's time zone and default locale, and SimpleDateFormat is
        // not thread-safe, so each call builds its own.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
    }

    public static void printJSON(String title, Object object) {
        Log.v(title, new Gson().toJson(object));
    }
}
