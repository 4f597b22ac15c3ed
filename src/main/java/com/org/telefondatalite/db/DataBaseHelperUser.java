/*
 * Declares the schema of the user database: call_info, b_list, stat_info and bdpn_oper. All four
 * tables are created together the first time the file is opened. The version is fixed at 1 and
 * upgrades run no statements.
 */
package com.org.telefondatalite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelperUser extends SQLiteOpenHelper {

    public static String DB_user = "user_tab.dat"; // Database name

    /**
     * _id is the plain integer key; column order here is the order DatabaseAssistant exports and
     * reads back.
     */
    private final static String SCRIPT_CREATE_TABLE_CALL_INFO = "CREATE TABLE call_info" +
            " (_id integer PRIMARY KEY,_time text,_date text,number text,name text,country text,city text,reg text,oper text,_call integer)";

    private final static String SCRIPT_CREATE_TABLE_B_LIST = "CREATE TABLE b_list" +
            " (_id integer PRIMARY KEY AUTOINCREMENT,number text,name text,bl integer,gong integer, image integer)";

    /**
     * number is the primary key, so stat_info holds at most one row per number; the three counters
     * start at 0 when an insert omits them.
     */
    private final static String SCRIPT_CREATE_TABLE_STAT = "CREATE TABLE stat_info" +
            " (number text PRIMARY KEY,_time text,_date text,timecall integer DEFAULT 0,countcall integer DEFAULT 0,timeall integer DEFAULT 0)";

    private final static String SCRIPT_CREATE_TABLE_BDPN = "CREATE TABLE bdpn_oper"
            + " (number text PRIMARY KEY,operator text, logotip integer)";

    public DataBaseHelperUser(Context context) {

        super(context, DB_user, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four statements run inside the helper's creation step, so a failure in any of them
        // leaves the file without a schema.
        db.execSQL(SCRIPT_CREATE_TABLE_CALL_INFO);
        db.execSQL(SCRIPT_CREATE_TABLE_B_LIST);
        db.execSQL(SCRIPT_CREATE_TABLE_STAT);
        db.execSQL(SCRIPT_CREATE_TABLE_BDPN);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
