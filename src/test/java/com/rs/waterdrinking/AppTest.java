package com.rs.waterdrinking;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.database.DatabaseHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with its AsyncTasks held until settle() lets them run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdAsyncTasks() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs what waits on the main thread, the background work it started, then what that posted. */
    protected void settle() {
        shadowOf(getMainLooper()).idle();
        background.runAll();
        shadowOf(getMainLooper()).idle();
    }

    protected MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** quantityValue of each row in DrinkLog, oldest first. */
    protected List<Integer> loggedQuantities() {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT quantityValue FROM DrinkLog ORDER BY _id", null);
        List<Integer> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return values;
    }

    /** The first view of the given type in a view tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
