package com.rs.waterdrinking.main.backgroundOperations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves a prebuilt database copied from the assets into files/db rather than building one in
 * onCreate.
 */
public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "WaterDrinking.sqlite";
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private final Context mContext;
    private final String DATABASE_PATH;
    private final String DATABASE_PATH_TOTAL;

    public DatabaseHelper(Context context){
        // onCreate and onUpgrade stay empty because the overridden getters open the copied file
        // directly.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
        // Results in <files dir>/db/WaterDrinking.sqlite.
        DATABASE_PATH = mContext.getFilesDir().getPath() + "/db/"; //  <files dir>/db/ + db name
        DATABASE_PATH_TOTAL = DATABASE_PATH + DATABASE_NAME;
        // Every construction checks the file, and copies it on the calling thread if missing.
        createDataBase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase){
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion){
    }

    /*
     * Copies the bundled database from the assets if it does not exist yet.
     * */
    public void createDataBase(){
        boolean dbExist = checkDataBase();
        if(!dbExist){
            File file = new File(DATABASE_PATH);
            file.mkdirs();
            CopyFiles();
        }
    }

    /*
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try{
            // A missing or unreadable file throws here, leaving checkDB null.
            checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH_TOTAL, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if(checkDB != null){
                checkDB.close();
            }
        }
        // The reference stays non-null after close, so a successful open reports true.
        return checkDB != null;
    }

    private void CopyFiles(){
        InputStream is = null;
        try {
            is = mContext.getAssets().open(DATABASE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }try{
            /* Create the target db file */
            File outfile = new File(DATABASE_PATH,DATABASE_NAME);
            outfile.getParentFile().mkdirs(); //will create db directory
            outfile.createNewFile();
            // Open the empty db as the output stream
            if(is==null){
                throw new RuntimeException("Stream is null");}
            FileOutputStream out = new FileOutputStream(outfile);
            // Transfer bytes from the input file to the output file
            byte[] buf = new byte[128];
            int len;
            while ((len = is.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Close the streams
            is.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase(){
        // Each call opens a new connection, which the caller must close.
        return SQLiteDatabase.openDatabase(DATABASE_PATH_TOTAL,null,SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
        return SQLiteDatabase.openDatabase(DATABASE_PATH_TOTAL,null,SQLiteDatabase.OPEN_READWRITE);
    }

}
