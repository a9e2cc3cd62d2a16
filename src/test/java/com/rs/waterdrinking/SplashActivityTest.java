/*
 * Launches SplashActivity under Robolectric against a local StorePageServer, which serves a store
 * page for one package name and version at a URL the app reads from the waterdrinking.store.url
 * system property. Each test publishes a version, launches the splash, lets its background check
 * and its one-second delay run, then collects the activities and pages it started. Together the
 * tests cover these cases: going on to MainActivity; arming the first reminder alarm only once;
 * asking about a newer version; checking the store only once in six launches; and opening the
 * store page from an update push.
 */
package com.rs.waterdrinking;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.MyService;
import com.rs.waterdrinking.store.StorePageServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    /**
     * Set by publish and stopped after each test.
     */
    private StorePageServer store;

    @After
    public void stopStore() {
        // Cleared first so a later test never reads the URL of a server that is stopped.
        System.clearProperty("waterdrinking.store.url");
        if (store != null) {
            store.stop();
        }
    }

    private void publish(String packageName, String version) throws IOException {
        // The server is started before its URL is published, so the splash never reads a URL that
        // is not yet answering.
        store = new StorePageServer(packageName, version);
        store.start();
        System.setProperty("waterdrinking.store.url", store.getDetailsUrl());
    }

    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // settle() runs the store check's background work and what it posts back; idleFor then
        // moves the main looper's clock one second so the splash's delayed step runs.
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /**
     * The activities or pages that the splash started; waits up to five seconds for at least
     * count of them.
     */
    private Set<String> started(SplashActivity splash, int count) throws InterruptedException {
        Set<String> targets = new HashSet<>();
        int waits = 0;
        // Polls every 10 ms, up to 500 times (about five seconds), draining every started intent
        // each round; with count 0 the do-while runs exactly once.
        do {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                targets.add(target(next));
            }
        } while (targets.size() < count && ++waits < 500);
        return targets;
    }

    private static Set<String> set(String... targets) {
        return new HashSet<>(Arrays.asList(targets));
    }

    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void launchReachesMainActivityAndArmsTheFirstReminderOnce() throws Exception {
        // "1.0" is the version that equalStoreVersionGoesOnToMainActivity treats as equal to the
        // installed one, so no update dialog delays the start.
        publish(app.getPackageName(), "1.0");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        SplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertEquals(set(MainActivity.class.getName()), started(splash, 1));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(MyService.class.getName(), target(shadowOf(alarm.operation).getSavedIntent()));
        // Measured from before the launch, so a delay of 30 to 31 minutes means the first reminder
        // is set half an hour ahead.
        long delay = alarm.triggerAtTime - before;
        assertTrue(delay >= 30 * 60 * 1000L && delay < 31 * 60 * 1000L);

        // A second launch must leave the single alarm in place rather than adding another.
        launch(new Intent(app, SplashActivity.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void newerStoreVersionAsksAndUpdateOpensMainActivityAndTheStore() throws Exception {
        publish(app.getPackageName(), "1.1");
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        // One polling pass that finds nothing: with a newer version the splash waits on the dialog
        // instead of moving on.
        assertTrue(started(splash, 0).isEmpty());

        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("has_update");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the update starts both the main screen and the market link for this package.
        assertEquals(set(MainActivity.class.getName(), "market://details?id=" + app.getPackageName()), started(splash, 2));
    }

    @Test
    public void equalStoreVersionGoesOnToMainActivity() throws Exception {
        publish(app.getPackageName(), "1.0");
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        assertEquals(1, store.getRequestCount());
        assertEquals(set(MainActivity.class.getName()), started(splash, 1));
    }

    @Test
    public void unpublishedPackageGoesOnToMainActivity() throws Exception {
        // The store page describes another package, so this app's version line is absent and the
        // launch carries on.
        publish("some.other.app", "9.0");
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        assertEquals(1, store.getRequestCount());
        assertEquals(set(MainActivity.class.getName()), started(splash, 1));
    }

    @Test
    public void storeIsCheckedOnceInSixLaunches() throws Exception {
        publish(app.getPackageName(), "1.0");
        for (int i = 0; i < 6; i++) {
            launch(new Intent(app, SplashActivity.class));
        }
        // Six launches cause only one store request; the seventh launch makes a second one.
        assertEquals(1, store.getRequestCount());
        launch(new Intent(app, SplashActivity.class));
        assertEquals(2, store.getRequestCount());
    }

    @Test
    public void updatePushOpensTheStorePage() throws Exception {
        publish(app.getPackageName(), "1.0");
        // The update request arrives in the "com.parse.Data" extra as JSON; it opens the https
        // store page, not the market link.
        Intent push = new Intent(app, SplashActivity.class).putExtra("com.parse.Data", "{\"update\": \"1.1\"}");
        SplashActivity splash = launch(push);

        assertEquals(set(MainActivity.class.getName(), "https://play.google.com/store/apps/details?id=" + app.getPackageName()),
                started(splash, 2));
    }
}
