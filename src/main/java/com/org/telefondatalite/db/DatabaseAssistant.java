/*
 * Saves a setting or a table's rows to text files under an infonumber folder on external storage
 * and loads such files back through GetSQL. When save is 1 the constructor opens one output
 * stream; saveSetting, saveTable and saveLookupTable each wrap it in a fresh Exporter and close it
 * when done. Exported rows are tab-terminated fields ending in CRLF. The readdatatfile methods
 * split each line on tabs into fixed slots and insert the slots, reading from infonumber or from
 * the Downloads folder.
 */
package com.org.telefondatalite.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.org.telefondatalite.GetSQL;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class DatabaseAssistant {

    /**
     * Static, and rewritten by the constructor, loadSetting and every import method, so it holds
     * whichever folder was set last for every instance.
     */
    private static String EXPORT_DIR_NAME = "sdcard/infonumber/";
    public Exporter _exporter;
    public Context _ctx;
    /**
     * Set only when the constructor ran with save equal to 1. The save methods need it: with it
     * null, adddrow throws NullPointerException, which their IOException handlers do not catch.
     */
    BufferedOutputStream bos = null;
    String nametable;

    public DatabaseAssistant(Context ctx, String tabl, String filename, int save) {
        _ctx = ctx;
        nametable = tabl;

        String sdPath = Environment.getExternalStorageDirectory().getPath();

        EXPORT_DIR_NAME = sdPath + "/infonumber/";

        try {
            File locationFile = new File(EXPORT_DIR_NAME);
            if (!locationFile.exists()) {
                locationFile.mkdirs();
            }

            // createNewFile leaves an existing file in place and FileOutputStream then truncates
            // it, so an earlier export under the same name is replaced.
            if (save == 1) {
                File myFile = new File(EXPORT_DIR_NAME + filename);
                myFile.createNewFile();
                FileOutputStream fOut = new FileOutputStream(myFile);
                bos = new BufferedOutputStream(fOut);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveSetting(String str) {
        // Writes str with no line ending and then closes the shared stream; loadSetting reads back
        // only the first line.
        _exporter = new Exporter(bos);

        try {
            _exporter.adddrow(str);
            _exporter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String loadSetting(String filename) {
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        EXPORT_DIR_NAME = sdPath + "/infonumber/";

        // Stays null when the file cannot be opened or is empty.
        String str = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(EXPORT_DIR_NAME + filename));
            str = br.readLine();
            br.close();
        } catch (IOException ignored) {
        }
        return str;
    }

    /**
     * Exports every row of the named table of the user database (DataBaseHelperUser).
     */
    public void saveTable(String tabl) {
        _exporter = new Exporter(bos);

        try {
            exportTable(tabl);
            _exporter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as saveTable, except that the rows come from the database opened by DataBaseHelper.
     */
    public void saveLookupTable(String tabl) {
        _exporter = new Exporter(bos);

        try {
            exportLookupTable(tabl);
            _exporter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each newline into the literal text '\n' so a stored value cannot break the
     * one-line-per-row format. A null value is written as an empty field.
     */
    private String delcom(String st) {
        if (st == null) return "";
        int i = st.indexOf("\n");

        while (i >= 0) {
            // replace already substitutes every occurrence, so the loop body runs at most once;
            // "a\nb" becomes a'\n' b written with a literal backslash and no line break.
            st = st.replace("\n", "'\\n'");
            i = st.indexOf("\n");
        }
        return st;
    }

    private void exportTable(String tableName) throws IOException {
        Cursor cur = null;
        DataBaseHelperUser _dbhelper = new DataBaseHelperUser(_ctx);
        SQLiteDatabase _db = _dbhelper.getReadableDatabase();

        String sql = "select * from " + tableName;

        try {
            cur = _db.rawQuery(sql, new String[0]);
            int numcols = cur.getColumnCount();

            // On an empty result the cursor's position becomes the count, 0, so the loop below
            // never runs. After the last row moveToNext likewise leaves the position equal to
            // getCount(), which ends it.
            cur.moveToFirst();

            // then get the data for each row
            while (cur.getPosition() < cur.getCount()) {
                String drow = "";

                for (int idx = 0; idx < numcols; idx++) {
                    String val = cur.getString(idx);
                    val = delcom(val);
                    // Every field, the last included, is followed by a tab. Columns 1, ab and null
                    // give "1\tab\t\t\r\n", and the import splitting keeps only text that ends in
                    // a tab.
                    drow += val + "\t";
                }

                drow += "\r\n";
                _exporter.adddrow(drow);
                cur.moveToNext();
            }

            cur.close();
        } catch (Exception e) {
            if (cur != null) cur.close();
        }
        _dbhelper.close();
    }

    private void exportLookupTable(String tableName) throws IOException {
        Cursor cur = null;
        // Same steps as exportTable, reading from the DataBaseHelper database instead of the user
        // database.
        DataBaseHelper _dbhelper = new DataBaseHelper(_ctx);
        SQLiteDatabase _db = _dbhelper.getReadableDatabase();

        String sql = "select * from " + tableName;

        try {
            cur = _db.rawQuery(sql, new String[0]);
            int numcols = cur.getColumnCount();

            cur.moveToFirst();

            // then get the data for each row
            while (cur.getPosition() < cur.getCount()) {
                String drow = "";

                for (int idx = 0; idx < numcols; idx++) {
                    String val = cur.getString(idx);
                    val = delcom(val);
                    drow += val + "\t";
                }

                drow += "\r\n";
                _exporter.adddrow(drow);
                cur.moveToNext();
            }

            cur.close();
        } catch (Exception e) {
            if (cur != null) cur.close();
        }
        _dbhelper.close();
    }

    @SuppressLint("NewApi")
    public void readdatatfile(String filename, String tablname, boolean blist, boolean importTab) {
        String downloadpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String sdPath = Environment.getExternalStorageDirectory().getPath();

        // importTab picks the public Downloads folder; otherwise the infonumber folder under
        // external storage is used.
        if (importTab) EXPORT_DIR_NAME = downloadpath + "/";
        else EXPORT_DIR_NAME = sdPath + "/infonumber/";

        String str;
        try {

            GetSQL sqltab = new GetSQL(_ctx);

            BufferedReader br = new BufferedReader(new FileReader(EXPORT_DIR_NAME + filename));
            // The table is emptied only once the file is open.
            sqltab.clearTabl(tablname);
            str = br.readLine();

            while (str != null) {
                // Eleven slots, each preset to empty, so a line with fewer fields leaves the rest
                // as empty strings.
                String[] strins = new String[11];

                for (int j = 0; j < 11; j++) {
                    strins[j] = "";
                }

                int i = 0;
                int start = 0;

                if (str != null) {
                    // split the line on tabs
                    int pos = str.indexOf("\t", start);
                    // pos > 0 stops at once on a tab at index 0, leaving every slot empty, and
                    // text after the last tab is dropped. "5\tab\t" gives slot 0 = "5" and slot 1
                    // = "ab"; readLine has already removed the CRLF.
                    while (pos > 0 && i < strins.length) {
                        strins[i] = str.substring(start, pos);
                        start = pos + 1;
                        i++;

                        pos = str.indexOf("\t", start);
                    }

                    // The black-list columns must be integers; a line where they are not is
                    // skipped.
                    if (blist)
                        try {
                            // Slot 0 holds the exported _id and is not used. In b_list column
                            // order, slots 1 to 5 are number, name, bl, gong and image.
                            sqltab.sql_inserttabBL(strins[1], strins[2], Integer.parseInt(strins[3]), Integer.parseInt(strins[4]), Integer.parseInt(strins[5]));
                        } catch (NumberFormatException e) {
                        }
                    else
                        sqltab.sql_inserttab(strins[1], strins[2], strins[3], strins[4], strins[5], strins[6], strins[7], strins[8], strins[9]);
                }
                // A read error ends the loop, and the reader is still closed below.
                try {
                    str = br.readLine();
                } catch (Exception e) {
                    break;
                }
            }
            br.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Three slots, matching the number, operator and logotip columns of bdpn_oper. Unlike
     * readdatatfile, the target table is not emptied before inserting.
     */
    @SuppressLint("NewApi")
    public void readdatatfileBDPN(String filename, String tablname, boolean importTab) {
        String downloadpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String sdPath = Environment.getExternalStorageDirectory().getPath();

        if (importTab) EXPORT_DIR_NAME = downloadpath + "/";
        else EXPORT_DIR_NAME = sdPath + "/infonumber/";

        String str;
        try {

            GetSQL sqltab = new GetSQL(_ctx);

            BufferedReader br = new BufferedReader(new FileReader(EXPORT_DIR_NAME + filename));
            str = br.readLine();

            while (str != null) {
                String[] strins = new String[3];

                for (int j = 0; j < 3; j++) {
                    strins[j] = "";
                }

                int i = 0;
                int start = 0;

                if (str != null) {
                    // split the line on tabs
                    int pos = str.indexOf("\t", start);
                    while (pos > 0 && i < strins.length) {
                        strins[i] = str.substring(start, pos);
                        start = pos + 1;
                        i++;

                        pos = str.indexOf("\t", start);
                    }
                    // A line with no tab or with a leading tab leaves slot 0 empty and is skipped.
                    if (!strins[0].equals("")) {
                        sqltab.sql_inserttabBDPN(strins[0], strins[1], strins[2]);
                    }
                }
                try {
                    str = br.readLine();
                } catch (Exception e) {
                    break;
                }
            }
            br.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Same parsing as readdatatfileBDPN, sending each row to sql_inserttabOutgong instead.
     */
    public void readdatatfileOutgong(String filename, String tablname, boolean importTab) {
        String downloadpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String sdPath = Environment.getExternalStorageDirectory().getPath();

        if (importTab) EXPORT_DIR_NAME = downloadpath + "/";
        else EXPORT_DIR_NAME = sdPath + "/infonumber/";

        String str;
        try {

            GetSQL sqltab = new GetSQL(_ctx);

            BufferedReader br = new BufferedReader(new FileReader(EXPORT_DIR_NAME + filename));
            str = br.readLine();

            while (str != null) {
                String[] strins = new String[3];

                for (int j = 0; j < 3; j++) {
                    strins[j] = "";
                }

                int i = 0;
                int start = 0;

                if (str != null) {
                    // split the line on tabs
                    int pos = str.indexOf("\t", start);
                    while (pos > 0 && i < strins.length) {
                        strins[i] = str.substring(start, pos);
                        start = pos + 1;
                        i++;

                        pos = str.indexOf("\t", start);
                    }
                    if (!strins[0].equals("")) {
                        // As in readdatatfileBDPN, the target table is not emptied first, so rows
                        // are added to what it already holds.
                        sqltab.sql_inserttabOutgong(strins[0], strins[1], strins[2]);
                    }
                }
                try {
                    str = br.readLine();
                } catch (Exception e) {
                    break;
                }
            }
            br.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Holds the stream it is given rather than its own, so close on any Exporter closes the
     * instance's bos.
     */
    class Exporter {

        private BufferedOutputStream _bos;

        public Exporter(BufferedOutputStream bos) {
            _bos = bos;
        }

        public void close() throws IOException {
            if (_bos != null)
                _bos.close();
        }

        public void adddrow(String val) throws IOException {
            // getBytes uses the platform default charset, UTF-8 on Android.
            _bos.write(val.getBytes());

        }

    }
}
