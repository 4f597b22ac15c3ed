/*
 * Replaces the DataBaseHelper database file with the copy bundled in the app assets when the
 * file's stored date does not match a fixed string. updateDB opens the database only to learn its
 * path, asks checkDB whether the dates differ, closes the connection, and then streams the asset
 * over the file. It returns whether a copy was made.
 */
package com.org.telefondatalite.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.org.telefondatalite.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseUpdator {
    public static boolean updateDB(Context cntx, String fileName) {
        DataBaseHelper db_helper = new DataBaseHelper(cntx);
        SQLiteDatabase db = db_helper.getReadableDatabase();

        String dbPath = db.getPath();

        boolean dateDifferent = checkDB(cntx);
        // Closed before the file is overwritten.
        db.close();
        if (dateDifferent) {
            // The message is shown before the copy starts, on the caller's thread.
            Toast.makeText(cntx, R.string.auto72, Toast.LENGTH_LONG).show();

            copyDataBase(cntx, fileName, dbPath);
        }

        return dateDifferent;
    }

    /**
     * Returns false only when the 'date' row of the meta table equals the fixed string. A missing
     * meta table makes rawQuery throw; an empty result makes getString throw. Both of these, and a
     * null value, give true, so any unreadable file is treated as out of date.
     */
    private static boolean checkDB(Context cntx) {
        boolean dateDifferent = true;

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            DataBaseHelper db_helper = new DataBaseHelper(cntx);
            db = db_helper.getReadableDatabase();

            String SQL_SELECT_DATE = "SELECT value FROM meta WHERE field = 'date'";

            c = db.rawQuery(SQL_SELECT_DATE, null);
            c.moveToFirst();
            try {
                String sysDate = c.getString(c.getColumnIndex("value"));
                if (sysDate != null) {
                    String DBDate = "02.05.2017";
                    if (sysDate.equals(DBDate)) dateDifferent = false;
                } else dateDifferent = true;

                c.close();
                db.close();

            } catch (Exception e) {
                if (c != null) {
                    c.close();
                }
                db.close();
                return true;
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            db.close();
            return true;
        }

        return dateDifferent;
    }

    /**
     * Streams the asset with the same name as DB_NAME over outputFile in 8192-byte chunks.
     * Exceptions are caught here, so updateDB still returns true after a failed copy.
     */
    private static void copyDataBase(Context cntx, String DEF, String outputFile) {
        //Open the local DB as the input stream
        try {
            InputStream myInput = cntx.getAssets().open("DEFAbc.dat", AssetManager.ACCESS_STREAMING);

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outputFile);

            // transfer byte by byte to the empty db
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at end of stream, which ends the loop; it cannot return 0 here
            // because the buffer is never empty.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (Exception ignored) {
        }
    }
}
