/*
 * Drives the drink target screen inside MainActivity under Robolectric, with the daily goal saved
 * as "def_goal" before launch. Each tap is followed by settle() so background database work and
 * the UI updates it posts have finished before the assertions. The tests read the DrinkLog rows,
 * the grid of today's drinks and the "logged / goal ml" progress text, and cover adding and
 * deleting glasses, the once-a-day goal dialog and its share, and picking the glass size.
 */
package com.rs.waterdrinking.main.drinkTarget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.rs.waterdrinking.AppTest;
import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.ads.AdService;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel.DRINK_TYPE;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DrinkTargetFragmentTest extends AppTest {

    private String progress(MainActivity main) {
        return ((TextView) main.findViewById(com.rs.waterdrinking.R.id.txtProgress)).getText().toString();
    }

    private GridView grid(MainActivity main) {
        return (GridView) main.findViewById(com.rs.waterdrinking.R.id.gridView);
    }

    private void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        settle();
    }

    private void setGoal(int goal) {
        // Written with commit() before launchMain so the screen reads the goal at start.
        app.getSharedPreferences(MainActivity.preferencesName, 0).edit().putInt("def_goal", goal).commit();
    }

    @Test
    public void addGlassAndItsBackgroundEachLogOneGlass() {
        setGoal(1000);
        MainActivity main = launchMain();
        // Ads are counted from the value before the taps, so shows from earlier tests don't
        // matter.
        int adsBefore = AdService.getInterstitialsShown();

        tap(main, com.rs.waterdrinking.R.id.addGlass);
        tap(main, com.rs.waterdrinking.R.id.addGlassBkg);

        assertEquals(Arrays.asList(160, 160), loggedQuantities());
        assertEquals(2, grid(main).getCount());
        // Two glasses of 160 make 320 against the goal of 1000.
        assertEquals("320 / 1000 ml", progress(main));
        assertEquals(adsBefore + 2, AdService.getInterstitialsShown());
    }

    @Test
    public void goalDialogShowsOnceADayAndSharesTheText() {
        setGoal(300);
        MainActivity main = launchMain();
        tap(main, com.rs.waterdrinking.R.id.addGlass);
        // 160 is still under the goal of 300, so no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The second glass brings the total to 320, which reaches the goal of 300, so the goal
        // dialog opens; its positive button sends the share text.
        tap(main, com.rs.waterdrinking.R.id.addGlass);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(DrinkTargetFragment.SHARE_TXT, share.getStringExtra(Intent.EXTRA_TEXT));

        // The third glass (480 ml) shows no second dialog, since the goal is already marked
        // reached today.
        tap(main, com.rs.waterdrinking.R.id.addGlass);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("480 / 300 ml", progress(main));
    }

    @Test
    public void deleteByButtonAndByLongPressRemovesTheRows() {
        setGoal(1000);
        // Saved by enum name before launch, so each tap logs 250.
        app.getSharedPreferences(MainActivity.preferencesName, 0).edit()
                .putString(Utilities.KEY_DEFAULT_DRINK_TYPE, DRINK_TYPE.GLASS_250.name()).commit();
        MainActivity main = launchMain();
        tap(main, com.rs.waterdrinking.R.id.addGlass);
        tap(main, com.rs.waterdrinking.R.id.addGlass);
        assertEquals("500 / 1000 ml", progress(main));

        GridView grid = grid(main);
        // Builds row 0's view from the adapter and presses its delete button, removing one of the
        // two 250 rows.
        grid.getAdapter().getView(0, null, grid).findViewById(com.rs.waterdrinking.R.id.delete_button).performClick();
        settle();
        assertEquals(Arrays.asList(250), loggedQuantities());
        assertEquals(1, grid.getCount());
        assertEquals("250 / 1000 ml", progress(main));

        // A long press on row 0 asks first; only the positive button deletes it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Arrays.asList(), loggedQuantities());
        assertEquals(0, grid.getCount());
        assertEquals("0 / 1000 ml", progress(main));
    }

    @Test
    public void glassPickedInTheBuilderDialogIsTheNextGlass() {
        setGoal(1000);
        MainActivity main = launchMain();
        tap(main, com.rs.waterdrinking.R.id.editGlass);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 maps to DRINK_TYPE.values()[3], which is GLASS_400.
        dialog.getListView().performItemClick(null, 3, 3);

        tap(main, com.rs.waterdrinking.R.id.addGlass);
        assertEquals(Arrays.asList(400), loggedQuantities());
        assertEquals("400 ML", ((DrinkTargetModel) grid(main).getAdapter().getItem(0)).getQuantity());
        // The choice is also saved, so getDefaultDrinkType returns it after the dialog.
        assertEquals(DRINK_TYPE.GLASS_400, Utilities.getDefaultDrinkType(app));
    }
}
