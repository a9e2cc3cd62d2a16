/*
 * Shows a splash screen and then opens MainActivity, either after a one-second delay or after an
 * update dialog answers through a broadcast. On first run it also schedules a one-shot alarm that
 * starts MyService. A launch counter in shared preferences decides when to ask the store client
 * for the published version. onCreate registers FinishReceiver, which onDestroy unregisters, and
 * onPause cancels the pending runnable and finishes the splash. Launch extras whose push payload
 * holds "update" open the store page after a short pause.
 */
package com.rs.waterdrinking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.WaterDrinking;
import com.rs.waterdrinking.main.backgroundOperations.MyService;
import com.rs.waterdrinking.main.support.WDCallback;
import com.rs.waterdrinking.main.support.WDCheckAppVersionInMarketClient;
import com.rs.waterdrinking.main.support.WDHasUpdateFragment;
import com.rs.waterdrinking.main.support.WDVersionComparator;

import org.json.JSONObject;

public class SplashActivity extends ActionBarActivity {

    private Runnable splashRunnable;
    private Handler handler;
    private FinishReceiver finishReceiver;
    public static final String KEY_FIRST_TIME = "first_time";

    /**
     * Preference key for the countdown of launches left until the next version check.
     */
    private String CHECK_UPDATE_COUNTER_NUMBER = "checkupdatecounternumber";

    /**
     * Handles the "com.finish.slash.RECEIVER" broadcast: it marks first run as done and opens
     * MainActivity, and when the "finish" extra is "update" (any case) also opens the store
     * listing. It does not finish the splash itself; onPause does that once another activity
     * covers it.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String choice = intent.getStringExtra("finish");
            Utilities.saveBoolean(SplashActivity.this, KEY_FIRST_TIME, true);
            Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(mainIntent);
            if (choice.equalsIgnoreCase("update")) {
                try {
                    // If the market URI cannot be started, the catch below falls back to the web
                    // listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.finish.slash.RECEIVER");
        registerReceiver(finishReceiver, intentFilter);
        handler = new Handler();
        // False until a splash exit saves true, so only launches before that schedule the alarm.
        final boolean isFirstTimeRunning = Utilities.getSavedBoolean(this, KEY_FIRST_TIME);

        if (!isFirstTimeRunning) {
            //set alarm
            Intent alarmIntent = new Intent(this, MyService.class);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            PendingIntent pending = PendingIntent.getService(this, 0, alarmIntent, 0);
            // 30 × 60 × 1000 = 1,800,000 ms. set() fires once, so this is a single wake-up 30
            // minutes from now, not a repeating alarm.
            long recurring = 30 * 60 * 1000L;
            manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + recurring, pending);
        }


        splashRunnable = new Runnable() {
            @Override
            public void run() {
                // Saving before navigating ensures later launches skip the alarm setup.
                Utilities.saveBoolean(SplashActivity.this, KEY_FIRST_TIME, true);
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        };

        int n = WaterDrinking.getSharedPreferences().getInt(CHECK_UPDATE_COUNTER_NUMBER, 0);

        // The countdown runs 0 → check and store 5, then 5→4→3→2→1→0 on later launches. Checks
        // therefore happen on launches 1, 7, 13 and so on.
        if (n == 0) {
            WaterDrinking.getEditor().putInt(CHECK_UPDATE_COUNTER_NUMBER, 5);
            WaterDrinking.getEditor().commit();
            WDCheckAppVersionInMarketClient checkAppVersionInMarketClient = new WDCheckAppVersionInMarketClient(this, new WDCallback() {
                @Override
                public void run(String resultJsonString) {
                    try {
                        // When a newer version exists, no runnable is posted. The app only moves
                        // on once the non-cancelable dialog causes FinishReceiver's broadcast.
                        if (WDVersionComparator.isVersionDownloadableNewer(SplashActivity.this, resultJsonString)) {
                            WDHasUpdateFragment hasUpdateFragment = new WDHasUpdateFragment();
                            hasUpdateFragment.show(getSupportFragmentManager(), "has_update");
                            hasUpdateFragment.setCancelable(false);
                        } else {
                            if (!isFirstTimeRunning) {
                                handler.postDelayed(splashRunnable, 1000);
                            } else {
                                handler.postDelayed(splashRunnable, 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!isFirstTimeRunning) {
                            handler.postDelayed(splashRunnable, 1000);
                        } else {
                            handler.postDelayed(splashRunnable, 1000);
                        }
                    }
                }

                @Override
                public void getPosition(int n) {

                }
            });
            checkAppVersionInMarketClient.execute("{}");
        } else {
            // The decrement is committed before posting, so the countdown advances even if the
            // splash is paused early.
            WaterDrinking.getEditor().putInt(CHECK_UPDATE_COUNTER_NUMBER, n-1);
            WaterDrinking.getEditor().commit();
            if (!isFirstTimeRunning) {
                handler.postDelayed(splashRunnable, 1000);
            } else {
                handler.postDelayed(splashRunnable, 1000);
            }
        }
        updateNotificationTapped();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable stops a delayed MainActivity start after the user has
        // left. finish() makes sure the splash is never returned to.
        handler.removeCallbacks(splashRunnable);
        finish();
    }

    /**
     * Reads the "com.parse.Data" JSON extra from the launch intent. If it has an "update" key, it
     * opens the store page; otherwise it only logs the payload. Parse errors are printed and
     * ignored.
     */
    public void updateNotificationTapped() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String json = extras.getString("com.parse.Data");
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("update")) {
                    // Sleeps 1.5 s on a separate thread so the splash flow starts first. Because
                    // the start sits in finally, the store page opens even if the sleep is
                    // interrupted.
                    Thread timerThread = new Thread(){
                        public void run(){
                            try {
                                sleep(1500);
                            } catch(InterruptedException e){
                                e.printStackTrace();
                            }finally{
                                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                        }
                    };
                    timerThread.start();
                }else{
                    Log.v("json", json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
