/*
 * Opens a SQLite database with one launch_record table of launch counts, last launch times and
 * durations per package. Callers share a single helper that is created on first use.
 */
package net.zensaro.appmanager.stats;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StatsDatabase extends SQLiteOpenHelper {

    private static StatsDatabase instance;

    /**
     * A context is needed only on the first call; later calls return the existing helper and
     * ignore the argument.
     */
    public static StatsDatabase getInstance(Context context) {
        if (instance == null) {
            if (context == null) throw new IllegalArgumentException("The argument context can't be null and must be instance of " + Context.class.getName());
            instance = new StatsDatabase(context);
        }
        return instance;
    }

    private StatsDatabase(Context context) {
        super(context, "launch_ztatistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS launch_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, app_type INTEGER, last_launch_time LONG, launch_times INTEGER, launch_length LONG)");
    }

    /**
     * Any version change drops the table and creates it again, so all stored launch records are
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS launch_record");
        db.execSQL("CREATE TABLE IF NOT EXISTS launch_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, app_type INTEGER, last_launch_time LONG, launch_times INTEGER, launch_length LONG)");
    }
}
