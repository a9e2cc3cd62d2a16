/*
 * Shows today's drink log as a grid, with a progress bar toward a daily goal kept in shared
 * preferences, and lets the user add or delete entries. Entries live in the DrinkLog SQLite table.
 * ReadAsyncTask loads today's rows when the view is created, and InsertAsyncTask and
 * DeleteAsyncTask write changes. Each of the three tasks re-queries today's sum into totalDrink.
 * The adapter reads arrayList directly, so the list is changed only in the tasks' onPostExecute
 * callbacks, each followed by notifyDataSetChanged. The progress display is updated at once from
 * totalDrink plus or minus the entry's amount, before the database task finishes.
 */
package com.rs.waterdrinking.main.drinkTarget;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rs.waterdrinking.R;
import com.rs.waterdrinking.Utilities;
import com.rs.waterdrinking.main.MainActivity;
import com.rs.waterdrinking.main.backgroundOperations.database.DatabaseHelper;
import com.rs.waterdrinking.main.backgroundOperations.database.DrinkLog;
import com.rs.waterdrinking.main.drinkTarget.DrinkTargetModel.DRINK_TYPE;
import com.rs.waterdrinking.main.support.WDCallback;

import java.util.ArrayList;

/**
 * Use the {@link DrinkTargetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DrinkTargetFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Preferences key holding the date string written when the congratulations dialog was last
     * shown.
     */
    public static final String KEY_DAILY_GOAL = "dailyGoal";
    public static final String SHARE_TXT = "I've completed my Drink Target for Today! Follow me to keep Fit with WaterDrinking App on Android http://share.example/app";
    /**
     * The same instance is handed to DrinkTargetAdapter, so it is changed in place with clear,
     * addAll, add and remove rather than replaced; newest entries come first.
     */
    private ArrayList<DrinkTargetModel> arrayList = new ArrayList<>();
    private DrinkTargetAdapter drinkTargetAdapter;
    private ProgressBar progressBar;
    private TextView txtProgress;
    private Button editGlassButton;
    private DatabaseHelper mDbHelper;
    /**
     * Today's total in millilitres, written by each task's doInBackground after its sum query;
     * addGlass and decreaseProgressValue start from this value rather than from the list.
     */
    private int totalDrink;
    private SharedPreferences mPreferences;

    /**
     * The two strings are kept in the arguments bundle so they travel with the fragment when the
     * system recreates it.
     */
    public static DrinkTargetFragment newInstance(String param1, String param2) {
        DrinkTargetFragment fragment = new DrinkTargetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DrinkTargetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mDbHelper = new DatabaseHelper(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The preferences file named by MainActivity holds def_goal and the KEY_DAILY_GOAL date.
        mPreferences = getActivity().getSharedPreferences(MainActivity.preferencesName, Context.MODE_PRIVATE);
        // The adapter is built once per fragment instance, not once per view, so it and arrayList
        // outlive a recreated view. Its callback's getPosition fires from a row's delete icon and
        // takes the same deletion path as the long-press dialog.
        drinkTargetAdapter = new DrinkTargetAdapter(getActivity(),
                arrayList, new WDCallback() {
            @Override
            public void run(String resultJsonString) {

            }

            @Override
            public void getPosition(int position) {
                //Delete
                decreaseProgressValue(arrayList.get(position), position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_drink_target, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GridView gridview = (GridView) view.findViewById(R.id.gridView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtProgress = (TextView) view.findViewById(R.id.txtProgress);
        // Sets the bar maximum and shows 0 until the read finishes; ReadAsyncTask's onPostExecute
        // then sets the real sum.
        onWeightChanged();
        gridview.setAdapter(drinkTargetAdapter);
        // A long press asks for confirmation before deleting, while the row's delete icon deletes
        // at once. The captured position is looked up in arrayList only when Delete is tapped.
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Options")
                        .setMessage("Please select")
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                decreaseProgressValue(arrayList.get(position), position);
                            }
                        })
                        .setNegativeButton("CANCEL", null);
                AlertDialog dialogBox = builder.create();
                dialogBox.show();
                return true;
            }
        });
        // Both the add-glass button and its background view add one glass of the current default
        // type.
        view.findViewById(R.id.addGlass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGlass();
            }
        });
        view.findViewById(R.id.addGlassBkg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGlass();
            }
        });
        editGlassButton = (Button) view.findViewById(R.id.editGlass);
        editGlassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showBuilderDialog();
            }
        });
        // Started after the adapter is attached, so the notifyDataSetChanged in onPostExecute
        // refreshes the grid.
        new ReadAsyncTask().execute();
    }

    /**
     * Reads def_goal, defaulting to 100, for both the bar maximum and the target text, with 0 as
     * the current amount. Any exception is printed and ignored.
     */
    public void onWeightChanged() {
        try {
            progressBar.setMax(mPreferences.getInt("def_goal", 100));
            txtProgress.setText(getString(R.string.targetTxt, String.valueOf(0), String.valueOf(mPreferences.getInt("def_goal", 100))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addGlass() {
        // Reloads the default type into MainActivity's shared field before use, so a change made
        // in settings is picked up.
        MainActivity.defaultDrinkType = Utilities.getDefaultDrinkType(getActivity());
        DrinkTargetModel.DRINK_TYPE drinkType = MainActivity.defaultDrinkType;
        DrinkTargetModel drinkTargetModel = new DrinkTargetModel(drinkType);
        // The shown value is the last database sum plus the new glass: with totalDrink 900 and
        // GLASS_250 it is 1150. The insert runs afterwards and sets totalDrink to the new sum.
        int animatedIntValue = totalDrink;
        animatedIntValue +=DrinkTargetModel.quantityValues[drinkType.ordinal()];
        progressBar.setProgress(animatedIntValue);
        txtProgress.setText(getString(R.string.targetTxt, String.valueOf(animatedIntValue), String.valueOf(mPreferences.getInt("def_goal", 100))));
        // isDailyGoalReached guards the dialog, and showCongratulationsDialog stores today's date,
        // so later glasses on the same day skip it.
        if (animatedIntValue >= mPreferences.getInt("def_goal", 100)) {
            if (!isDailyGoalReached())
                showCongratulationsDialog();
        }
        // The entry is added to the list only once the row id comes back.
        new InsertAsyncTask().execute(drinkTargetModel);
        ((MainActivity) getActivity()).showInterstitialAd();
    }

    /**
     * Passes the stored KEY_DAILY_GOAL date to Utilities.isTargetAchieved, or tomorrow's formatted
     * date if none has been stored yet.
     */
    private boolean isDailyGoalReached() {
        return Utilities.isTargetAchieved(mPreferences.getString(KEY_DAILY_GOAL,Utilities.getFormattedTomorrowDate()));
    }

    private void showCongratulationsDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent because the AlertDialog attaches the view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_target_achieved, null);

        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Share the achievement text
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, SHARE_TXT);
                        intent.setType("text/plain");
                        // An ACTION_SEND intent of type text/plain hands SHARE_TXT to another app.
                        startActivity(intent);
                    }
                })
                .setNegativeButton("OK", null);

        // 2. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();

        // Recorded as soon as the dialog is shown, whichever button is pressed.
        dailyGoalReached();
    }

    private void dailyGoalReached() {
        // Stores today's date for isDailyGoalReached; apply writes it in the background.
        mPreferences.edit().putString(KEY_DAILY_GOAL, Utilities.getCurrentFormattedDate()).apply();
    }

    public void decreaseProgressValue(DrinkTargetModel drinkTargetModel, int position) {
        // DeleteAsyncTask takes Object varargs and reads [0], the model, by which it also removes
        // the entry from the list. [1], the boxed list position, is not read.
        Object[] params = {drinkTargetModel, position};
        // The task removes the row from the database and from the list; only the progress display
        // changes here at once.
        new DeleteAsyncTask().execute(params);
        int animatedIntValue = totalDrink;
        // The shown value is the last summed total minus this entry, for example 1150 - 250 = 900;
        // the task then re-sums into totalDrink.
        animatedIntValue -= drinkTargetModel.getQuantityValue();
        progressBar.setProgress(animatedIntValue);
        txtProgress.setText(getString(R.string.targetTxt, String.valueOf(animatedIntValue), String.valueOf(mPreferences.getInt("def_goal", 100))));
    }

    /**
     * Sums the list itself rather than using totalDrink; it is called after a full reload, when
     * the list holds all of today's rows.
     */
    private void setTotalValueProgressBar() {
        int sum = 0;
        for (DrinkTargetModel drinkTargetModel : arrayList) {
            sum += drinkTargetModel.getQuantityValue();
        }
        progressBar.setProgress(sum);
        txtProgress.setText(getString(R.string.targetTxt, String.valueOf(sum), String.valueOf(mPreferences.getInt("def_goal", 100))));
    }

    /**
     * The queries run in doInBackground, but the database is opened in onPreExecute on the UI
     * thread.
     */
    private class ReadAsyncTask extends AsyncTask<Void, Void, Void> {
        SQLiteDatabase db;
        /** Today's rows, read off the UI thread and handed to the adapter's list in onPostExecute. */
        ArrayList<DrinkTargetModel> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = mDbHelper.getReadableDatabase();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Newest first by the HH:mm:ss time string, the same order InsertAsyncTask keeps by
            // adding at index 0.
            String orderBy = "time DESC";

            // Only today's entries
            String selection = "date LIKE ?";
            // Today's date as dd/MM/yy; with no wildcards in the pattern, LIKE matches the whole
            // string, so only rows stamped today are returned.
            String[] selectionArgs = {DrinkTargetModel.getCurrentDate()};
            Cursor cursor = db.query(
                    "DrinkLog",  // The table to query
                    null,
                    selection,                  // The rows to return
                    selectionArgs,      // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    orderBy               // The sort order
            );
            // Positions on the first row for the do-while loop; when the cursor is empty the count
            // check skips the loop.
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                do {
                    int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                    String quantity = cursor.getString(cursor.getColumnIndexOrThrow("quantity"));
                    float timeStamp = cursor.getFloat(cursor.getColumnIndexOrThrow("timeStamp"));
                    // Maps the stored label, such as "400 ML", back to its enum constant.
                    DRINK_TYPE drink_type = getDrinkType(quantity);
                    DrinkTargetModel drinkTargetModel = new DrinkTargetModel(_id, time, date, drink_type, timeStamp);
                    rows.add(drinkTargetModel);
                } while (cursor.moveToNext());
                Utilities.printJSON("ArrayList<DrinkTargetModel>", rows);
            }
            cursor.close();
            //Get total sum
            cursor = db.rawQuery("SELECT sum(quantityValue) total from DrinkLog WHERE date LIKE ?", selectionArgs);
            cursor.moveToFirst();
            totalDrink = cursor.getInt(0);
            cursor.close();
            // Each task opens its own database handle and closes it after its queries.
            db.close();

            return null;
        }

        /**
         * Compares the label with each entry of DrinkTargetModel.quantities in order; a label
         * matching none gives null.
         */
        private DRINK_TYPE getDrinkType(String quantity) {
            DRINK_TYPE drink_type = null;
            if (quantity.equals(DrinkTargetModel.quantities[0]))
                drink_type = DRINK_TYPE.GLASS_160;
            else if (quantity.equals(DrinkTargetModel.quantities[1]))
                drink_type = DRINK_TYPE.GLASS_240;
            else if (quantity.equals(DrinkTargetModel.quantities[2]))
                drink_type = DRINK_TYPE.GLASS_250;
            else if (quantity.equals(DrinkTargetModel.quantities[3]))
                drink_type = DRINK_TYPE.GLASS_400;
            else if (quantity.equals(DrinkTargetModel.quantities[4]))
                drink_type = DRINK_TYPE.GLASS_700;
            else if (quantity.equals(DrinkTargetModel.quantities[5]))
                drink_type = DRINK_TYPE.GLASS_800;
            return drink_type;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The view is created again when the user comes back from the settings: today's rows
            // replace the list rather than being added a second time.
            arrayList.clear();
            arrayList.addAll(rows);
            drinkTargetAdapter.notifyDataSetChanged();
            // Runs after the list is replaced, so the bar shows the sum of exactly the rows now
            // listed.
            setTotalValueProgressBar();
        }
    }

    /**
     * Writes one model as a new DrinkLog row and returns its row id, which SQLiteDatabase.insert
     * sets to -1 on failure.
     */
    private class InsertAsyncTask extends AsyncTask<DrinkTargetModel, Void, Long> {
        SQLiteDatabase db;
        DrinkTargetModel drinkTargetModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = mDbHelper.getWritableDatabase();
        }

        @Override
        protected Long doInBackground(DrinkTargetModel... params) {
            drinkTargetModel = params[0];
            // Create a new map of values, where column names are the keys
            ContentValues values = new ContentValues();
            // The label and the amount both come from the parallel arrays by drink type ordinal,
            // so GLASS_700 stores "700 ML" and 700.
            values.put("quantity", DrinkTargetModel
                    .quantities[drinkTargetModel.getDrink_type().ordinal()]);
            values.put("time", drinkTargetModel.getTime());
            values.put("date", drinkTargetModel.getDate());
            values.put("timeStamp", drinkTargetModel.getTimeStamp());
            values.put("quantityValue",
                    DrinkTargetModel.quantityValues[drinkTargetModel.getDrink_type().ordinal()]);
            // Insert the new row, returning the primary key value of the new row
            long newRowId = db.insert("DrinkLog",
                    DrinkLog.DrinkEntry.COLUMN_NAME_NULLABLE, values);
            // Re-sums today's rows, including the new one, so that the next add or delete starts
            // from the current total.
            String[] selectionArgsDate = {DrinkTargetModel.getCurrentDate()};
            //Get total sum
            Cursor cursor = db.
                    rawQuery("SELECT sum(quantityValue) total from DrinkLog WHERE date LIKE ?",
                            selectionArgsDate);
            cursor.moveToFirst();
            totalDrink = cursor.getInt(0);
            cursor.close();
            db.close();
            return newRowId;
        }

        @Override
        protected void onPostExecute(Long newRowId) {
            super.onPostExecute(newRowId);
            // A value of -1 means the insert failed, and the model is then not added to the list.
            if (newRowId != -1) {
                // A later delete matches the row by _id, so the id is set before the model enters
                // the list.
                drinkTargetModel.set_id(newRowId);
                arrayList.add(0, drinkTargetModel);
                drinkTargetAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes one row by the model's _id, re-sums today's total, then removes the model from the
     * list.
     */
    private class DeleteAsyncTask extends AsyncTask<Object, Void, Integer> {
        SQLiteDatabase db;
        DrinkTargetModel drinkTargetModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = mDbHelper.getWritableDatabase();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // The model is kept so onPostExecute can remove this entry from the list on the UI
            // thread, wherever other inserts and deletes have moved it since the request.
            drinkTargetModel = (DrinkTargetModel) params[0];
            // Define 'where' part of query.
            String selection = "_id LIKE ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {String.valueOf(drinkTargetModel.get_id())};
            // Issue SQL statement.
            int deletedRows = db.delete("DrinkLog", selection, selectionArgs);
            // The sum is taken after the delete, so totalDrink no longer counts the removed entry.
            String[] selectionArgsDate = {DrinkTargetModel.getCurrentDate()};
            //Get total sum
            Cursor cursor = db.
                    rawQuery("SELECT sum(quantityValue) total from DrinkLog WHERE date LIKE ?",
                            selectionArgsDate);
            cursor.moveToFirst();
            totalDrink = cursor.getInt(0);
            cursor.close();
            db.close();
            return deletedRows;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // DrinkTargetModel does not override equals, so this removes the exact instance the
            // request was made for, wherever it now sits in the list.
            arrayList.remove(drinkTargetModel);
            drinkTargetAdapter.notifyDataSetChanged();
        }
    }
}
