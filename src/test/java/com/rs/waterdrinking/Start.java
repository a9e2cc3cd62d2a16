package com.rs.waterdrinking;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.store.StorePageServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app as a user does, with Robolectric as its Android host: the launcher intent opens
 * the splash, one second passes, and the activity that the splash starts is followed to the main
 * screen, whose content is printed. The store check goes to the store page stand-in.
 * Run: mvn -q test -Dtest=Start
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        StorePageServer store = new StorePageServer(app.getPackageName(), "1.0");
        store.start();
        System.setProperty("waterdrinking.store.url", store.getDetailsUrl());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launcher opened " + launcher.getSimpleName() + ": "
                + ((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText());
        settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("The store page stand-in answered " + store.getRequestCount() + " version check");
        System.out.println("After one second the splash starts " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        System.out.println("Main screen: " + main.getSupportActionBar().getTitle());
        System.out.println("  progress: " + ((TextView) main.findViewById(R.id.txtProgress)).getText());
        System.out.println("  drinks listed today: " + ((GridView) main.findViewById(R.id.gridView)).getCount());
        System.out.println("  buttons: " + ((TextView) main.findViewById(R.id.addGlass)).getText()
                + ", " + ((TextView) main.findViewById(R.id.editGlass)).getText());
        store.stop();
    }
}
