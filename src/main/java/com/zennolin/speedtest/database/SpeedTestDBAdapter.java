/*
 * Stores speed test results in one SQLite table whose columns are all text except the
 * auto-incremented _id. SQLiteOpenHelper builds the table through onCreate on first access, and
 * onUpgrade drops and rebuilds it. addSpeedTest inserts one row, getSpeedList reads every row
 * newest first, and deleteListData removes rows by id. Each of these three fetches a writable
 * connection into the shared db field and closes it before returning, so no connection stays open
 * between calls. open and close act on that same field.
 */
package com.zennolin.speedtest.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.zennolin.speedtest.models.SpeedDataItem;

import java.util.ArrayList;

public class SpeedTestDBAdapter extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String TAG = "DATABASE";

    // prepare some constants as a change to them is easier (no spelling errors)
    public static final String DATABASE_NAME = "speed_test_database";
    public static final String SPEED_TB = "speed_test_lite";
    public static final String KEY_ID = "_id";
    public static final String KEY_PING_SPEED = "ping_speed";
    public static final String KEY_DOWNLOAD_SPEED = "download_speed";
    public static final String KEY_UPLOAD_SPEED = "upload_speed";
    public static final String KEY_DATE = "date_time";
    public static final String KEY_CONNECTION_TYPE = "conn_type";

    /**
     * open compares its argument only with READ_MODE, so any other int, WRITE_MODE included, takes
     * the second branch.
     */
    public static final int READ_MODE = 1;
    public static final int WRITE_MODE = 2;
    /**
     * Appears only in the upgrade log text; the helper itself is built with DATABASE_VERSION.
     */
    public static final int NEW_VERSION = 2;

    // SQL statement to create the table; _id is an auto-incremented primary key,
    // all other columns are stored as text.
    public static final String CREATE_SPEED_TB =
            "create table " + SPEED_TB + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_PING_SPEED + " text, "
                    + KEY_DOWNLOAD_SPEED + " text, "
                    + KEY_UPLOAD_SPEED + " text, "
                    + KEY_DATE + " text, "
                    + KEY_CONNECTION_TYPE + " text);";


    /**
     * Connection shared by every method; each data method overwrites it, so close() acts on
     * whichever connection was fetched last.
     */
    SQLiteDatabase db;

    public SpeedTestDBAdapter(Context context) {
        // Null selects the default cursor factory; SQLiteOpenHelper does not open the file here,
        // so onCreate or onUpgrade run on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(TAG, "Database created with the name : " + DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file has no schema yet; the statement has no IF NOT EXISTS,
        // so it must only run against a database that lacks the table.
        db.execSQL(CREATE_SPEED_TB);
        Log.i(TAG, "Table is created with name : " + SPEED_TB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drops the table and recreates it
        Log.w(TAG, "Upgrading database from version " + DATABASE_VERSION + " to " + NEW_VERSION
                + ", which will destroy all old data");
        // Dropping before onCreate is required because CREATE_SPEED_TB fails if the table already
        // exists; every stored result is lost.
        db.execSQL("DROP TABLE IF EXISTS " + SPEED_TB);
        onCreate(db);
    }

    /**
     * Open the database
     *
     * @param readWrite READ_MODE to open for reading, any other value for writing
     */
    public synchronized void open(int readWrite) {
        if (readWrite == READ_MODE) {
            this.db = this.getReadableDatabase();
            Log.i(TAG, "Database opened in readable mode...");
        } else {
            this.db = this.getReadableDatabase();
            Log.i(TAG, "Database opened in writable mode...");
        }
    }

    // close the database connection
    @Override
    public synchronized void close() {
        // Throws NullPointerException if neither open nor a data method has set db yet.
        db.close();
    }

    public void deleteListData(final ArrayList<SpeedDataItem> speedDataItems, final Activity activity) {

        db = this.getWritableDatabase();
        // Each item's string id is bound as a parameter, so items with ids "3" and "7" give two
        // separate deletes; an id that matches no row deletes nothing and raises no error.
        for (SpeedDataItem deleteItem : speedDataItems) {
            Log.i(TAG, "Empty My Table..." + deleteItem.getId());
            int delete = db.delete(SPEED_TB, KEY_ID + " = ?", new String[]
                    {deleteItem.getId()});

            if (delete > 0) {
                Log.i(TAG, "Empty My Table..." + delete);
            }
        }

        // The toast appears after the loop whatever the delete counts were, even for an empty
        // list.
        Toast.makeText(activity, "deleted successfully.", Toast.LENGTH_SHORT).show();
        db.close();
    }

    public long addSpeedTest(String pingSpeed, String downloadSpeed, String uploadSpeed, String datetime, String connectionType) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, so callers can
        // test the result against -1.
        long result = -1;
        db = this.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PING_SPEED, pingSpeed);
        initialValues.put(KEY_DOWNLOAD_SPEED, downloadSpeed);
        initialValues.put(KEY_UPLOAD_SPEED, uploadSpeed);
        initialValues.put(KEY_DATE, datetime);
        initialValues.put(KEY_CONNECTION_TYPE, connectionType);
        result = db.insert(SPEED_TB, null, initialValues);

        db.close();
        return result;
    }

    public ArrayList<SpeedDataItem> getSpeedList() {
        ArrayList<SpeedDataItem> speedDataList = new ArrayList<SpeedDataItem>();

        db = this.getWritableDatabase();
        // query method of the database
        String orderBy = KEY_ID + " DESC";
        Cursor cursor = db.query(SPEED_TB,  // the table name
                null,       // null = to return all columns
                null,       // the column for selection (where statement)
                null,       // the values for the where statement
                null,       // group by statement
                null,       // having statement
                orderBy);   // the order by statement

        // An empty table makes moveToFirst return false, so the method returns an empty list, not
        // null.
        if (cursor.moveToFirst()) {
            do {
                // With a null projection the columns come back in table order, so indexes 0 to 5
                // follow CREATE_SPEED_TB: _id, ping, download, upload, date, connection type.
                int id = cursor.getInt(0);
                String pingSpeed = cursor.getString(1);
                String downloadSpeed = cursor.getString(2);
                String upLoadSpeed = cursor.getString(3);
                String date = cursor.getString(4);
                String connectionType = cursor.getString(5);
                // The integer id becomes a string, for example 12 becomes "12", which is the form
                // deleteListData binds back into its where clause.
                SpeedDataItem speedDataItem = new SpeedDataItem("" + id, pingSpeed, downloadSpeed, upLoadSpeed, date, connectionType);

                speedDataList.add(speedDataItem);

            } while (cursor.moveToNext());
        }
        // always close the cursor to avoid memory problems
        cursor.close();
        db.close();
        return speedDataList;
    }

}
