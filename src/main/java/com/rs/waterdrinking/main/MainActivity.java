package com.rs.waterdrinking.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.rs.waterdrinking.R;
import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.ads.AdService;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetFragment;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel.DRINK_TYPE;
import com.rs.waterdrinking.main.notification.NotificationFragment;

/**
 * The main screen: the drink target, with the notification settings one menu item away.
 */
public class MainActivity extends ActionBarActivity {
    /**
     * The preferences that hold the goal ("def_goal"), the day it was reached ("dailyGoal") and
     * the chosen glass.
     */
    public static final String preferencesName = "WaterDrinking";
    public static DRINK_TYPE defaultDrinkType;
    private static final String TAG_DRINK_TARGET = "drinkTarget";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DrinkTargetFragment.newInstance("", ""), TAG_DRINK_TARGET)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings item shows only on the drink target screen.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notification) {
            // The settings are a framework fragment and the drink target a support one, so each
            // manager swaps its own in the content frame, and Back swaps them again.
            getSupportFragmentManager().beginTransaction().detach(getDrinkTargetFragment()).commit();
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotificationFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().attach(getDrinkTargetFragment()).commit();
        } else {
            super.onBackPressed();
        }
    }

    private Fragment getDrinkTargetFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_DRINK_TARGET);
    }

    public void showInterstitialAd() {
        AdService.showInterstitial(this);
    }

    /**
     * Lets the user pick the glass size that the next drinks log.
     */
    public void showBuilderDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_glass)
                .setItems(DrinkTargetModel.quantities, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        defaultDrinkType = DRINK_TYPE.values()[which];
                        getSharedPreferences(preferencesName, MODE_PRIVATE).edit()
                                .putString(Utilities.KEY_DEFAULT_DRINK_TYPE, defaultDrinkType.name())
                                .apply();
                    }
                })
                .show();
    }
}
