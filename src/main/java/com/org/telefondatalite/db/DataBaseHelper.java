/*
 * Opens the database file named by DB_NAME at version 1 without creating any tables;
 * DataBaseUpdator fills it by copying a whole file over it.
 */
package com.org.telefondatalite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Process;

public class DataBaseHelper extends SQLiteOpenHelper {
    public static String DB_NAME = "DEFAbc.dat"; // Database name

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);

        // Each construction raises the priority of the calling thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
