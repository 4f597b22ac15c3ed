/*
 * Looks up details for a phone number, such as country, region, city, operator, logo and UTC
 * offset, in a reference database opened through DataBaseHelper. It also keeps call history,
 * per-number counters, a block list and per-number operator overrides in a second database opened
 * through DataBaseHelperUser. GetNumber is the entry point: it normalises the input into the
 * shared tlfnum buffer and resolves the country code. It then hands off to SelectRU for country 7
 * with a one-digit code, or to selWorld otherwise, and leaves its results in the public fields
 * instead of returning them. The reference connection is held in localSQLiteDatabase and reopened
 * lazily whenever it is null or closed, while every user-database method opens and closes its own
 * handle. Several writers first try an INSERT and, if it throws, delete the rows for that key and
 * insert again.
 */
package com.org.telefondatalite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.org.telefondatalite.bdpn.BDPNList;
import com.org.telefondatalite.db.DataBaseHelper;
import com.org.telefondatalite.db.DataBaseHelperUser;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class GetSQL {
	/**
	 * Shared reference-database connection used by runSQl, runSQlutc, runSQlint and the lookup
	 * methods. Many of them close it after a hit or a miss, so every user checks isNull/isOpen
	 * first and reopens it.
	 */
	SQLiteDatabase localSQLiteDatabase;
	/**
	 * Country code chosen by GetNumber as one to three leading digits, or in selWorld the ussr
	 * value read from world_table.
	 */
	public String str_flagcountry;
	public String str_operator = "";
	public String srt_comp = "";
	/**
	 * Working digit buffer. GetNumber puts the number's digits, without '+', at index 0 ahead of
	 * fourteen '0' characters. SelectRU reads index 1–3 as the area code and 4–10 as the
	 * subscriber part.
	 */
	private StringBuffer tlfnum = new StringBuffer();

	public String str_region = "";
	public String str_city = "";
	/**
	 * Logo id left by the last lookup; SQl_mob maps a stored 0 to this same default of 1.
	 */
	public int int_logo = 1;
	public String retSQL_USSR = "";
	public String retSQLCountry = "";
	public int uTC = 180;
	/**
	 * UTC value as text from the country row, abc_reg or def_reg; SQl_mks sets it to "180".
	 */
	public String str_utc = "";
	public boolean rus_clock = false;
	/**
	 * Filled as a side effect by timedateStatcall and timedatecall with the _time column of the
	 * row they read.
	 */
	public String timestr = "";
	private Context mnContext;
	/**
	 * Set by runSQlutc from the dst column of the same country row that supplies the utc value.
	 */
	public int dst = 0;

	public GetSQL(Context context) {
		this.mnContext = context;
	}

	/**
	 * Bumps the per-number counter in stat_info. countcall yields 0 when no row exists, so a first
	 * call stores 1, and a number stored with 3 gets a new row with 4. Every exception is
	 * swallowed.
	 */
	public void sql_insertStat(String number) {

		try {
			int c = countcall(number);
			c++;
			String countcall = String.valueOf(c);

			// Time and date are formatted from two separate clock reads and inlined as quoted
			// literals; only the number is bound as a parameter.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			String time = sdf.format(new Date(System.currentTimeMillis()));
			SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			String date = sdf1.format(new Date(System.currentTimeMillis()));

			String SQLstr = "INSERT INTO stat_info " + "(_time, _date, number," + "countcall)"
					+ " VALUES " + "(" + "'" + time + "', " + "'" + date + "', " + "?, " + countcall + " " + ")";
			// Writes go through the handle returned by getReadableDatabase.
			SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(this.mnContext).getReadableDatabase();
			try {
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
				localSQLiteDatabaseUser.close();
			} catch (Exception e) {
				SQLstr = "DELETE FROM  stat_info" + " WHERE number" + "=" + "?";
				try {
					localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
					SQLstr = "INSERT INTO stat_info " + "(_time, _date, number," + "countcall)"
							+ " VALUES " + "(" + "'" + time + "', " + "'" + date + "', " + "?, " + countcall  + ")";
					localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
					localSQLiteDatabaseUser.close();
				} catch (Exception ee) {
					localSQLiteDatabaseUser.close();
				}
			}
		} catch (Exception ep) {

		}
	}

	/**
	 * Writes to the reference database (DataBaseHelper), not the user one. _id and checked are
	 * concatenated into the SQL text, so they must already be valid SQL literals such as digits;
	 * only region is bound.
	 */
	public void sql_inserttabOutgong(String _id, String checked ,String region) {
		String SQLstr = "INSERT INTO outgongcall"
				+ "(_id,checked, region)" + " VALUES " + "(" + _id + ", " + checked
				+ ", " + "?)";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelper(this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { region });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			// The fallback deletes by the raw _id before reinserting, replacing an existing row
			// with the same id.
			SQLstr = "DELETE FROM outgongcall" + " WHERE  _id" + "="	+ _id;
			try {
				localSQLiteDatabaseUser.execSQL(SQLstr);
				SQLstr = "INSERT INTO outgongcall"
						+ "(_id,checked, region)" + " VALUES " + "(" + _id + ", " + checked
						+ ", " + "?)";
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { region });
				localSQLiteDatabaseUser.close();
				SQLiteDatabase.releaseMemory();
			} catch (Exception ep) {
				localSQLiteDatabaseUser.close();
			}
		}
	}

	/**
	 * Reads the countcall column of the first stat_info row for the number, with the same query as
	 * countcall. With no row, moveToFirst fails, getInt throws, and the catch returns the initial
	 * 0.
	 */
	public int countStatcall(String number) {
		int result = 0;
		String SQLstr = "SELECT * FROM  stat_info  WHERE number" + " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		Cursor telCursor = null;
		try {
			telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, new String[] { number });
			telCursor.moveToFirst();
			result = telCursor.getInt(telCursor.getColumnIndex("countcall"));
			telCursor.close();
			localSQLiteDatabaseUser.close();
		} catch (Exception ep) {
			if (telCursor != null) telCursor.close();
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * Reads user_info, not stat_info: returns _date and stores _time in timestr. When the number
	 * has no row, both become "".
	 */
	public String timedateStatcall(String number) {
		String result = null;
		String SQLstr = "SELECT * FROM  user_info  WHERE number" + " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		Cursor telCursor = null;
		try {
			telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, new String[] { number });
			telCursor.moveToFirst();
			result = telCursor.getString(telCursor.getColumnIndex("_date"));
			timestr = telCursor.getString(telCursor.getColumnIndex("_time"));
			telCursor.close();
			localSQLiteDatabaseUser.close();
		} catch (Exception ep) {
			if (telCursor != null) telCursor.close();
			localSQLiteDatabaseUser.close();
			timestr = "";
			result = "";
		}
		return result;
	}

	/**
	 * Takes the current count from stat_info through countStatcall, adds one and writes the row
	 * into user_info, using the same delete-and-reinsert fallback as sql_insertStat. Exceptions
	 * from countStatcall itself are already caught there.
	 */
	public void sql_Statinsert(String number) {

		int c = countStatcall(number);
		c++;
		String countcall = String.valueOf(c);
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String time = sdf.format(new Date(System.currentTimeMillis()));
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		String date = sdf1.format(new Date(System.currentTimeMillis()));

		String SQLstr = "INSERT INTO user_info " + "(_time, _date, number,"
				+ "countcall)" + " VALUES " + "(" + "'" + time + "', " + "'"
				+ date + "', " + "?, " + countcall + " " + ")";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			SQLstr = "DELETE FROM  user_info" + " WHERE number" + "=" + "?";
			try {
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
				
				SQLstr = "INSERT INTO user_info " + "(_time, _date, number,"
						+ "countcall)" + " VALUES " + "(" + "'" + time
						+ "', " + "'" + date + "', " + "?, "
						+ countcall + ")";
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
				localSQLiteDatabaseUser.close();
				SQLiteDatabase.releaseMemory();
			} catch (Exception ep) {
				localSQLiteDatabaseUser.close();
			}
		}
	}

	/**
	 * Returns the countcall value of the first stat_info row for the number, or 0 when there is no
	 * row or the query fails.
	 */
	public int countcall(String number) {
		int result = 0;
		Cursor telCursor=null;
		String SQLstr = "SELECT * FROM " + " stat_info " + " WHERE number"
				+ " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			
			telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, new String[] { number });
			telCursor.moveToFirst();
			result = telCursor.getInt(telCursor.getColumnIndex("countcall"));
			telCursor.close();
			localSQLiteDatabaseUser.close();
		} catch (Exception ep) {
			if (telCursor!=null) telCursor.close();
			localSQLiteDatabaseUser.close();
		}
		return result;
	}
	/**
	 * Like timedateStatcall but on stat_info. On a miss it returns null and leaves timestr
	 * unchanged from any earlier call.
	 */
	public String timedatecall(String number) {
		String result = null;
		Cursor telCursor=null;
		String SQLstr = "SELECT * FROM " + " stat_info " + " WHERE number"
				+ " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
		
			telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, new String[] { number });
			telCursor.moveToFirst();
			result = telCursor.getString(telCursor.getColumnIndex("_date"));
			timestr = telCursor.getString(telCursor.getColumnIndex("_time"));
			telCursor.close();
			localSQLiteDatabaseUser.close();
		} catch (Exception ep) {
			if (telCursor!=null) telCursor.close();
			localSQLiteDatabaseUser.close();
			result = null;
		}
		return result;
	}

	/**
	 * Returns 1 whenever execSQL does not throw, including when no row matched, and 0 only on an
	 * exception.
	 */
	public int delete_bdpn(String number) {
		int result = 0;
		String SQLstr = "DELETE FROM " + " bdpn_oper " + " WHERE number"
				+ " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception ep) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * Returns every bdpn_oper row as an array one slot longer than the row count, so the last slot
	 * stays null as an end marker. Three rows give a length of 4 with index 3 null.
	 */
	public BDPNList[] selectBPALL() {
		BDPNList result[] = null;
		int n = 0;
		String SQLstr = "SELECT * FROM bdpn_oper ";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		Cursor telCursor=null;
		try {
			telCursor = localSQLiteDatabaseUser
					.rawQuery(SQLstr, null);
			n = telCursor.getCount();
			// On an empty table n is 0, so result[0] is null. The first field access below throws
			// NullPointerException, and the method returns null rather than an empty array.
			result = new BDPNList[n+1];
			for (int i = 0; i < n; i++) {
				result[i] = new BDPNList();
			}
			telCursor.moveToFirst();
			int i = 0;
			while ( true) {
				try {
					result[i].number = telCursor.getString(telCursor.getColumnIndex("number"));
					result[i].operator = telCursor.getString(telCursor.getColumnIndex("operator"));
					result[i].logotip = telCursor.getInt(telCursor.getColumnIndex("logotip"));
				} catch (Exception e) {
					 telCursor.close();
					localSQLiteDatabaseUser.close();
					 return null;
				}
				
				i++;
				if (telCursor.moveToNext() == false)
					break;
			}
			 telCursor.close();
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception ep) {
			 telCursor.close();
			localSQLiteDatabaseUser.close();
			result = null;
		}
		return result;
	}

	/**
	 * Returns null when the number is absent.
	 */
	public BDPNList selectBPASnumber(String number) {
		BDPNList result = new BDPNList();
		String SQLstr = "SELECT * FROM bdpn_oper WHERE number" + " =  " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		// The query runs outside the try, so exceptions from opening or querying reach the caller;
		// only the reads from the row are guarded.
		Cursor telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, new String[] { String.valueOf(number) });
		telCursor.moveToFirst();
		try {
			result.number = telCursor.getString(telCursor.getColumnIndex("number"));
			result.operator = telCursor.getString(telCursor.getColumnIndex("operator"));
			result.logotip = telCursor.getInt(telCursor.getColumnIndex("logotip"));
			telCursor.close();
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception ep) {
			 telCursor.close();
			localSQLiteDatabaseUser.close();
			result = null;
		}
		return result;
	}

	/**
	 * Operator is bound as a parameter while logo is inlined as a number. The fallback replaces an
	 * existing row for the same number.
	 */
	public void insertBDPN(String numer,String operator,int logo) {
		String SQLstr = "INSERT INTO bdpn_oper"
				+ "(number,operator, logotip)" + " VALUES " + "(" + "?, ?, "
				+ String.valueOf(logo) + ")";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { numer, operator });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			SQLstr = "DELETE FROM bdpn_oper" + " WHERE number" + "=" + "?";
			try {
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { numer });
				SQLstr = "INSERT INTO bdpn_oper"
						+ "(number,operator, logotip)" + " VALUES " + "(" + "?, ?, "
						+ String.valueOf(logo) + ")";
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { numer, operator });
				localSQLiteDatabaseUser.close();
				SQLiteDatabase.releaseMemory();
			} catch (Exception ep) {
				localSQLiteDatabaseUser.close();
			}
		}
	}

	/**
	 * Returns 1 when the b_list table was created and 0 when execSQL threw, for example because
	 * the table already exists.
	 */
	public int createBL() {
		int result = 0;
		String SQLstr = "CREATE TABLE b_list (_id integer PRIMARY KEY AUTOINCREMENT,"
				+ "number text,"
				+ "name text,"
				+ "bl integer,"
				+ "gong integer, "
				+ "image integer)";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr);
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception e) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns it from the rowid when
	 * inserts leave it out, as sql_insert does.
	 */
	public int createinfocall() {
		int result = 0;
		String SQLstr = "CREATE TABLE call_info (_id integer PRIMARY KEY,"
				+ "_time text,"
				+ "_date text,"
				+ "number text,"
				+ "name text,"				
				+ "country text,"
				+ "city text,"
				+ "reg text,"
				+ "oper text,"
				+ "_call integer)";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr);
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception e) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * Existence probe for b_list: returns 1 if a SELECT on it succeeds and 0 if it throws, so
	 * callers can decide whether createBL is needed.
	 */
	public int gettableBL() {
		int result = 0;
		String SQLstr = "SELECT * FROM  b_list";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			Cursor telCursor = localSQLiteDatabaseUser.rawQuery(SQLstr, null);
			telCursor.moveToFirst();
			telCursor.close();
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception ep) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * The ints are concatenated into the SQL, and level is stored in the gong column. Unlike the
	 * bdpn writers, a failure is not retried and just returns 0.
	 */
	public int insertBL(String number, String name, int blist, int level,
			int image) {
		int result = 0;
		String SQLstr = "INSERT INTO b_list (number,name, bl, gong, image) VALUES " + "("
				+ "?," + "? ," + blist + "," + level
				+ ", " + image + ")";

		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number, name });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception ep) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}
	
	public int GetOutGong(String region) {// Информация разрешены ли выходящие звонки для выбранной области
		int result = 0;
		Cursor telCursor=null;
		// convertreg maps the given region (inreg) to outreg, and the subquery fetches
		// outgongcall.checked for that outreg under the alias bl. A missing row leaves result at
		// 0.
		String SQLstr = "SELECT outreg,"
				+ "( SELECT checked FROM outgongcall where  region =outreg)"+ "[bl]" 
				+ " FROM convertreg where inreg =?";
		// The trim runs before the try, so a null region throws out of the method.
		String[] args = new String[] { region.trim() };
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		try {			
			telCursor = localSQLiteDatabase.rawQuery(SQLstr, args);
			telCursor.moveToFirst();
			result = telCursor.getInt(telCursor.getColumnIndex("bl"));
			telCursor.close();
			// The shared connection is closed after a successful read, so the next reference
			// lookup reopens it.
			localSQLiteDatabase.close();
		} catch (Exception ep) {
			try {
				// In the failure path the connection is closed only when a cursor was opened and
				// is still open.
				if (telCursor != null && !telCursor.isClosed()) {
					telCursor.close();
					localSQLiteDatabase.close();
				}
			} catch (Exception e111) {
			}
		}
		return result;
	}

	/**
	 * Returns 1 whenever the delete statement ran without an exception, even if no b_list row
	 * matched.
	 */
	public int delete_bl(String number) {
		int result = 0;
		String SQLstr = "DELETE FROM"
				+ " b_list" + " WHERE number" + " = " + "?";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
			result = 1;
		} catch (Exception ep) {
			result = 0;
			localSQLiteDatabaseUser.close();
		}
		return result;
	}

	/**
	 * Runs arbitrary SQL on the user database and returns the named column of the first row as
	 * text. It returns null when there is no row, the column is missing or anything throws.
	 */
	public String runSQluser(String strSQL, String field) {
		return runSQluser(strSQL, field, (String[]) null);
	}

	private String runSQluser(String strSQL, String field, String[] args) {
		String result = null;
		try {
			SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
					this.mnContext).getReadableDatabase();
			Cursor telCursor = localSQLiteDatabaseUser.rawQuery(strSQL, args);
			telCursor.moveToFirst();
			try {
				result = telCursor.getString(telCursor.getColumnIndex(field));
				telCursor.close();
				localSQLiteDatabaseUser.close();
			} catch (Exception e) {
				   telCursor.close();
				  localSQLiteDatabaseUser.close();
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	/**
	 * Integer variant of runSQluser. Its -1 default lets callers tell "no row" apart from a stored
	 * 0, as SelectRU does for bdpn overrides.
	 */
	public int runSQluserint(String strSQL, String field) {
		return runSQluserint(strSQL, field, (String[]) null);
	}

	private int runSQluserint(String strSQL, String field, String[] args) {
		int result = -1;
		try {
			SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
					this.mnContext).getReadableDatabase();
			Cursor telCursor = localSQLiteDatabaseUser.rawQuery(strSQL, args);
			telCursor.moveToFirst();
			try {
				result = telCursor.getInt(telCursor.getColumnIndex(field));
				telCursor.close();
				localSQLiteDatabaseUser.close();
				SQLiteDatabase.releaseMemory();
			} catch (Exception e) {
				   telCursor.close();
				  localSQLiteDatabaseUser.close();
				  SQLiteDatabase.releaseMemory();
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Uses the shared reference connection and leaves it open after a hit, closing only the
	 * cursor; on a miss it closes the connection and returns 0.
	 */
	public int runSQlint(String strSQL, String field) {
		int result = 0;
		try {
			if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
			if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
			Cursor telCursor = localSQLiteDatabase.rawQuery(strSQL, null);
			telCursor.moveToFirst();
			try {
				result = telCursor.getInt(telCursor.getColumnIndex(field));
				telCursor.close();
			} catch (Exception e) {
				result = 0;
				telCursor.close();
				localSQLiteDatabase.close();
			}
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
	/**
	 * Opens the shared reference connection with the given context instead of the stored one.
	 */
	public void opendbr( Context mrContext) {
		localSQLiteDatabase = new DataBaseHelper( mrContext).getReadableDatabase();
	}
	public void closedbr() {
		if ( localSQLiteDatabase !=null && localSQLiteDatabase.isOpen())	localSQLiteDatabase.close();
	}

	/**
	 * databasepar is not read; the call always goes to the reference database with no bound
	 * arguments.
	 */
	public String runSQl(String strSQL, String field, int databasepar) {
		return runSQl(strSQL, field, (String[]) null);
	}

	/**
	 * Returns the named column of the first row as text, or null on a miss or a NULL value. A hit
	 * leaves the shared connection open, while a miss closes it, and the isOpen check reopens it
	 * on the next call. The fallback chains in GetNumber, SQl_mks and convmks depend on this.
	 */
	private String runSQl(String strSQL, String field, String[] args) {
		String result = null;
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		try {
			Cursor telCursor = localSQLiteDatabase.rawQuery(strSQL, args);
			telCursor.moveToFirst();
			try {
				result = telCursor.getString(telCursor.getColumnIndex(field));
				telCursor.close();
			} catch (Exception e) {
				   telCursor.close();
				   localSQLiteDatabase.close();
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	public String runSQlutc(String strSQL, String field) {
		return runSQlutc(strSQL, field, (String[]) null);
	}

	/**
	 * Same as runSQl but also copies the dst column of that row into the dst field. If reading dst
	 * throws, the result becomes null even though the requested field was read.
	 */
	private String runSQlutc(String strSQL, String field, String[] args) {
		String result = null;
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		try {
			Cursor telCursor = localSQLiteDatabase.rawQuery(strSQL, args);
			telCursor.moveToFirst();
			try {
				
				result = telCursor.getString(telCursor.getColumnIndex(field));
				dst =  telCursor.getInt(telCursor.getColumnIndex("dst"));
				telCursor.close();
			} catch (Exception e) {
				   telCursor.close();
				   localSQLiteDatabase.close();
				result = null;
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Landline lookup: picks the abc_stat row whose abc equals def and whose range contains numer,
	 * start <= numer < start + count. Subqueries turn its id columns into operator, logo, region,
	 * utc and city. For example, def 812 and numer 1234567 match a row with start 1200000 and
	 * count 100000. It returns 0 and fills the fields on a hit, or -1 on a miss, where the first
	 * getString throws and no field is changed.
	 */
	public int SQl_stat(String def, String numer) {
		int result = -1;
		String SQLstr = "SELECT " + "(SELECT operat "
				+ " FROM abc_oper WHERE _id=abc_stat.oper)[operator]"
				+ "," + "(SELECT  logo "
				+ " FROM abc_oper WHERE _id=abc_stat.oper)" + " [logo]"+ ","
				+ "(SELECT reg "
				+ " FROM abc_reg WHERE _id=abc_stat.reg)[region]"
				+ "," + "(SELECT utc "
				+ " FROM abc_reg WHERE _id=abc_stat.reg)[utc]"+ ","								
				+ "(SELECT city "
				+ " FROM abc_city WHERE _id=abc_stat.city)[city]"
				+ " FROM abc_stat WHERE abc = CAST(? AS INTEGER)  and  "
				+ "CAST(? AS INTEGER) >= " + " start  and  " + " " + "CAST(? AS INTEGER)"
				+ " < ( abc_stat.start + abc_stat.count)";
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		// The query is outside the try, so an exception here reaches the caller instead of
		// returning -1.
		Cursor telCursor = localSQLiteDatabase.rawQuery(SQLstr, new String[] { def, numer, numer });
		telCursor.moveToFirst();
		try
		{
		str_operator = telCursor.getString(telCursor.getColumnIndex("operator"));

		int_logo = telCursor.getInt(telCursor.getColumnIndex("logo"));
		str_region = telCursor.getString(telCursor.getColumnIndex("region"));
		str_utc = telCursor.getString(telCursor.getColumnIndex("utc"));				
		str_city = telCursor.getString(telCursor.getColumnIndex("city"));
		telCursor.close();
		localSQLiteDatabase.close();	
		result=0;

		}
		catch (Exception e) {
		
		telCursor.close();
		localSQLiteDatabase.close();	
		result=-1;
		}
		return result;
	}

	/**
	 * Neither parameter is read; the key comes from tlfnum. It tries the first 5, then 4, then 3
	 * subscriber digits as mks._id, longest first. For tlfnum "74951234567…" that is 12345, then
	 * 1234, then 123, falling back to a resource string. It always returns 0.
	 */
	public int SQl_mks(String def, String numer) {
		int result = 0;
		String strnum;
		String SQLstr = "SELECT [regm] FROM mks WHERE _id=CAST(? AS INTEGER)";
		strnum = tlfnum.substring(4, 9);
		try
		{
		String rez = runSQl(SQLstr, "regm", new String[] { strnum });
		if (rez == null) {
			strnum = tlfnum.substring(4, 8);
			rez = runSQl(SQLstr, "regm", new String[] { strnum });
			if (rez == null) {
				strnum = tlfnum.substring(4, 7);
				rez = runSQl(SQLstr, "regm", new String[] { strnum });
				if (rez == null) {
					rez = mnContext.getString(R.string.auto7);
				}
			}
		}		
		// Region comes from a fixed resource string and the offset is fixed at "180", whatever row
		// matched.
		str_region = mnContext.getString(R.string.auto8);
		str_city = rez;
		str_utc = "180";
		closedbr();
		}
		catch (Exception e) {
		
			closedbr();	
		}
		return result;
	}
	/**
	 * Mobile lookup in def_ru with the same range rule as SQl_stat, but without a city. It returns
	 * 0 on a hit and -1 on a miss.
	 */
	public int SQl_mob(String def, String numer) {
		int result = -1;
		String SQLstr = "SELECT " + "(SELECT operat "
				+ " FROM def_oper WHERE _id=def_ru.oper)[operator]"
				+ "," + "(SELECT  logo "
				+ " FROM def_oper WHERE _id=def_ru.oper)" + " [logo]"+ ","
				+ "(SELECT reg "
				+ " FROM def_reg WHERE _id=def_ru.reg)[region]"
				+ "," + "(SELECT utc "
				+ " FROM def_reg WHERE _id=def_ru.reg)[utc]"+ ""																
				+" FROM def_ru WHERE def = CAST(? AS INTEGER)  and  "
				+ "CAST(? AS INTEGER) >= " + " start  and  " + " " + "CAST(? AS INTEGER)"
				+ " < ( def_ru.start + def_ru.count)";
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		Cursor telCursor = localSQLiteDatabase.rawQuery(SQLstr, new String[] { def, numer, numer });
		telCursor.moveToFirst();
		try
		{
		str_operator = telCursor.getString(telCursor.getColumnIndex("operator"));
		int_logo = telCursor.getInt(telCursor.getColumnIndex("logo"));
		// A stored logo of 0 is mapped to 1, the same value as the field's initial default.
		if ( int_logo==0) int_logo=1;
		str_region = telCursor.getString(telCursor.getColumnIndex("region"));
		str_utc = telCursor.getString(telCursor.getColumnIndex("utc"));						
		telCursor.close();
		localSQLiteDatabase.close();	
		result=0;
		}
		catch (Exception e) {
			
			telCursor.close();
			localSQLiteDatabase.close();	
			result=-1;
		
		}
		return result;
	}
	/**
	 * Looks up mksconv rows whose new1 equals the area code and whose new2 equals the first 5, 4
	 * or 3 subscriber digits, longest first, and returns their old column. It returns null if none
	 * match and " " if something throws.
	 */
	private String convmks(String strdef) {
		String s;
		String strSQl = "SELECT * FROM mksconv where  new1=?";
		String strnum = tlfnum.substring(4, 9);
		strSQl += " and  new2= ?";
		try
		{
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		s = runSQl(strSQl, "old", new String[] { strdef, strnum });
		if (s == null) {
			strnum = tlfnum.substring(4, 8);
			s = runSQl(strSQl, "old", new String[] { strdef, strnum });
			if (s == null) {
				strnum = tlfnum.substring(4, 7);
				s = runSQl(strSQl, "old", new String[] { strdef, strnum });
			}
		}	
		// Closes the shared connection, which a successful runSQl leaves open.
		closedbr();
		}
		catch (Exception e) {
		
			s=" ";
		}
		return s;
	}
	/**
	 * Queries a per-code table named "abc" plus def, so def 495 reads abc495. That is why only the
	 * range test appears and there is no area-code filter. def is pasted into the SQL text, so it
	 * must be a valid table suffix; SelectRU passes only 495 or 499. utc is not read here, so
	 * str_utc keeps the country value set by GetNumber.
	 */
	public int SQl_statmks(String def, String numer) {
		String abc_tabl = "abc"+def;
		int result = -1;
		String SQLstr = "SELECT " + "(SELECT operat "
				+ " FROM abc_oper WHERE _id="+abc_tabl+".oper)[operator]"
				+ "," + "(SELECT  logo "
				+ " FROM abc_oper WHERE _id="+abc_tabl+".oper)" + " [logo]"+ ","
				+ "(SELECT reg "
				+ " FROM abc_reg WHERE _id="+abc_tabl+".reg)[region]"
							
				+ "," + "(SELECT city "
				+ " FROM abc_city WHERE _id="+abc_tabl+".city)[city]"
				+ " FROM "+abc_tabl+" WHERE "+ "CAST(? AS INTEGER)" + " >= " + " "+abc_tabl+".start  and  " + " " + "CAST(? AS INTEGER)"
				+ " < ( "+abc_tabl+".start + "+abc_tabl+".count)";
		if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		// The query is outside the try. A hit closes only the cursor and leaves the shared
		// connection open, while a miss closes both.
		Cursor telCursor = localSQLiteDatabase.rawQuery(SQLstr, new String[] { numer, numer });
		telCursor.moveToFirst();
		try
		{
		str_operator = telCursor.getString(telCursor.getColumnIndex("operator"));

		int_logo = telCursor.getInt(telCursor.getColumnIndex("logo"));
		str_region = telCursor.getString(telCursor.getColumnIndex("region"));
				
		str_city = telCursor.getString(telCursor.getColumnIndex("city"));
		telCursor.close();
		result=0;

		}
		catch (Exception e) {

		telCursor.close();
		localSQLiteDatabase.close();	
		result=-1;
		}
		return result;
	}

	/**
	 * Requires GetNumber to have filled tlfnum, with the country digit at index 0. The area code
	 * is index 1–3, and the seven subscriber digits are index 4–10.
	 */
	void SelectRU() {
		String strdef;
		String strnum;
		strdef = tlfnum.substring(1, 4);
		strnum = tlfnum.substring(4, 11);
		try
		{
		int intdef = Integer.parseInt(strdef);
		if ((intdef == 499) | (intdef == 495)) {
			SQl_statmks(strdef, strnum);
			// An empty city after SQl_statmks is replaced by the same resource string the next
			// line tests, so "not found" and "found with that text" both go to conversion.
			if ( str_city.equals("")) str_city = mnContext.getString(R.string.auto9);
			if ( str_city.equals(mnContext.getString(R.string.auto9))) {// строка конвертации например если 630013 то (633)0013
				String newtel = convmks(strdef);
				if (newtel != null) {
					int count = newtel.length();
					// Inserts all but the last character of newtel into tlfnum from index 4,
					// shifting the subscriber digits right. A four-character newtel inserts its
					// first three characters at 4, 5 and 6.
					for (int i = 0; i < count - 1; i++) {
						try // пачинаем с 4 потому что начало всех кодов одинаковое
							// (+7)
						{
							tlfnum.insert(i + 4, newtel.charAt(i));
						} catch (Exception e) {

						}
					}
					// SQl_mks ignores these arguments and reads tlfnum, so only the insertion
					// above affects its lookup.
					SQl_mks("495", newtel+"00");
				} else
					SQl_mks(strdef, strnum);
				// Returning here skips the branches below. When SQl_statmks found a city, control
				// falls through to the final else, so SQl_stat also runs for 495/499, and on a
				// miss it leaves the values SQl_statmks set.
				return;
			}
		}
		if (intdef >= 900) {// Мобильные коды
			SQl_mob(strdef, strnum);
			// bdpn_oper overrides operator and logo per number. The key is the 10 digits without
			// the country code, for example 9161234567. The -1 result means no override row
			// exists.
			int retlogo = runSQluserint("SELECT logotip FROM bdpn_oper WHERE number =  ?",
					"logotip", new String[] { strdef + strnum });
			if (retlogo != -1) {
				int_logo = retlogo;
				String oper = runSQluser("SELECT * FROM bdpn_oper WHERE number =  ?",
						"operator", new String[] { strdef + strnum });
				if (oper != null)
					str_operator = oper;
			}
		} else {// Другие коды
			SQl_stat(strdef, strnum);
		}
		}
		catch (NumberFormatException e)
		{
		
		}

	}

	/**
	 * Resolves region, city and logo for a non-7 number from world_table, whose numer column holds
	 * prefixes that follow the country code cod. It first asks for the longest stored prefix that
	 * starts with the digit after the code, then tries prefixes of that length and shorter until
	 * one matches. For cod "49" and a longest prefix of 4 on "4930123…", it tries 3012, 301, 30
	 * and then 3.
	 */
	public void selWorld(String cod) {
		int nNumer;
		String strdef="";
		int n;
		int ussr= 0;
		String retSQl;
		boolean retTab;
		String SQLstr2;
		String SQLstr3;
		try
		{
		SQLstr2 = "SELECT max(length(numer))[length] FROM world_table where _id=? and numer LIKE ?";
		String rez = runSQl(SQLstr2, "length", new String[] { cod, String.valueOf(tlfnum.charAt(cod.length())) + "%" });
		// MAX over no matching rows is NULL, which getString returns as null, so a country without
		// prefixes for that digit changes nothing.
		if (rez == null) {
		return;
		}		
		nNumer= Integer.parseInt(rez);
		retTab = false;
	
		n=nNumer;
		
		while (n>0)
		{
			strdef="";
			for (int i=0;i<n;i++)
			{
				int idexs = i + cod.length();
				strdef += tlfnum.charAt(idexs);
			}
			SQLstr3 = "SELECT _id FROM world_table WHERE numer =  ?"+ " and " + " _id=?";
			retSQl = runSQl(SQLstr3, "_id", new String[] { strdef, cod });
			
			if (retSQl != null)
			{
				retTab = true;
				break;
			}
			n--;
		}
	
		if (retTab) {
			String sqlstr = "SELECT * FROM world_table WHERE numer =  ?"+ " and " + " _id=?";
			if ( localSQLiteDatabase==null) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
			if ( !localSQLiteDatabase.isOpen()) localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
			Cursor telCursor = localSQLiteDatabase.rawQuery(sqlstr, new String[] { strdef, cod });
			telCursor.moveToFirst();
			try
			{			
				str_region = telCursor.getString(telCursor.getColumnIndex("region"));
				str_city = telCursor.getString(telCursor.getColumnIndex("city"));
				int_logo = telCursor.getInt(telCursor.getColumnIndex("oper"));
				ussr = telCursor.getInt(telCursor.getColumnIndex("ussr"));
				telCursor.close();
				localSQLiteDatabase.close();
			}
			catch (Exception e) {  
				telCursor.close();
				localSQLiteDatabase.close();
			}
			// A nonzero ussr replaces str_flagcountry with that value, and the country name is
			// then taken from the row whose ussr column matches, falling back to the fixed string
			// below.
			if ( ussr !=0)
			{
				str_flagcountry = String.valueOf(ussr);
				String sqlstr1 = "SELECT country.country FROM country where country.ussr = " + str_flagcountry;
				retSQLCountry = runSQl(sqlstr1, "country", 0);
				if (retSQLCountry == null)	retSQLCountry = "122"; 
			}
		}
		// Closes the shared connection on both the normal and the exception path.
		closedbr();
		}
		catch (Exception e) {
			closedbr();			
		}
	}

	/**
	 * Returns true only for input that, after padding and the 8-to-+7 rewrite, starts with '+' and
	 * whose country code is found. Results go into the public fields, and false leaves them mostly
	 * cleared.
	 */
	public boolean GetNumber(String paramString) {
		rus_clock = false;
		this.str_city = "";
		this.str_operator = "";
		this.str_region = "";
		String SQLstr1 = "SELECT country.country FROM country where country._id = CAST(? AS INTEGER)";
		String SQLstr2 = "SELECT country.ussr FROM country where country._id = CAST(? AS INTEGER)";
		String retSQL = null;
		int i = 0;
		int countIter = 0;
		int countCh = 0;
		// Fourteen '0' characters go in at the front of tlfnum. The digits inserted later at index
		// 0 onwards sit ahead of this padding, so the fixed substring ranges used later stay in
		// bounds.
		for (countIter = 0; countIter < 14;countIter++)
		{
			tlfnum.insert(countIter,'0');
		}
		countCh = paramString.length();
		
		// Inputs shorter than 8 characters return false. Longer ones use only their first 12
		// characters, and shorter ones are right-padded with '0' to 12. For example, "+7916123"
		// becomes "+79161230000".
		if (countCh >= 8)
		{
		if ( countCh > 12 ) countCh = 12;
		if ( countCh < 12 ) {
		for (i=0; i< 12-countCh;i++)
		{
		paramString+="0";
		}
		countCh=12;
		}
		char cPars = paramString.charAt(0);
		// Strings starting with '#' or '*' are rejected below.
		if (!((cPars == '#') | (cPars == '*'))) {
			if  ( cPars == '8') {
				// Drops the leading 8 and the last character and prefixes "+7". The padded
				// "891612345670" becomes "+79161234567", so the character dropped is the padding
				// zero, and the length stays at 12.
				paramString = "+7"+paramString.substring(1, paramString.length()-1);
				cPars = paramString.charAt(0);			
			}			
		if (cPars == '+')
		{
			for (countIter = 0; countIter < countCh-1; countIter++) //fill tlfnum without the leading '+'
			{
				cPars = paramString.charAt(countIter+1);
				tlfnum.insert(countIter,cPars );
			}
			int digit = 3;
			// A leading 7 not followed by another 7 is taken as country 7 with a one-digit code,
			// and its name is set without a query. Otherwise 3-, 2- and then 1-digit prefixes are
			// tried against country._id, and digit records the length that matched.
			str_flagcountry = tlfnum.substring(0, 2);
			if ((tlfnum.charAt(0) == '7') & !str_flagcountry.equals("77"))
			{
				retSQL = "\u0420\u043e\u0441\u0441\u0438\u044f";
				str_flagcountry = "7";
				digit=1;
			}
			else
			{
				// Opens the shared connection up front, although runSQl would also open it on
				// demand.
				opendbr( mnContext);				
				str_flagcountry = tlfnum.substring(0, 3);			
				retSQL = runSQl(SQLstr1, "country", new String[] { str_flagcountry });			
				if (retSQL == null) {
					digit--;
					str_flagcountry = tlfnum.substring(0, 2);
					retSQL = runSQl(SQLstr1, "country", new String[] { str_flagcountry });
					if (retSQL == null) {
						digit--;									
						str_flagcountry = tlfnum.substring(0, 1);
						retSQL = runSQl(SQLstr1, "country", new String[] { str_flagcountry });					
					}
				}
			}
			if (retSQL != null) {
				retSQLCountry = retSQL;
				// Reads utc from the matched country row, and runSQlutc sets dst from the same row
				// as a side effect.
				str_utc = runSQlutc("SELECT * FROM country where country._id =CAST(? AS INTEGER)", "utc", new String[] { str_flagcountry });
			}
			else {
				mnContext.getString(R.string.auto10); //Страна не определена!
				closedbr();
				return false;
				}
			retSQL = runSQl(SQLstr2, "ussr", new String[] { str_flagcountry });
			retSQL_USSR = retSQL;
			// SelectRU runs only when the country's ussr value is "7" and the code was one digit;
			// every other country, including one with ussr 7 and a longer code, goes to selWorld.
			if (retSQL.equals("7") & (digit == 1)) {
				rus_clock = true;
				SelectRU();
			}
			else{				
				selWorld(str_flagcountry);
			}
				closedbr();
				return true;
		}
		else {					
			return false;
		}
		}
	else {		
		return false;
	}
	}
	// Reached only for inputs shorter than 8 characters.
	return false;
	}
	private String delcom( String s)
	{
		// turns quoted "\n" sequences into real line breaks
		if ( s.indexOf("'")>0) s =s.replace("'\\n'", "\n");
		return s;
		
	}
	/**
	 * Adds a call_info row stamped with the current time and date. vg is inlined into _call, while
	 * the other values are bound, with reg and oper passed through delcom. A failed insert is
	 * ignored, with no retry.
	 */
	public void sql_insert(String number, String name, String country,
			String city, String reg, String oper, int vg) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		String time = sdf.format(new Date(System.currentTimeMillis()));
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		String date = sdf1.format(new Date(System.currentTimeMillis()));
				
		String SQLstr = "INSERT INTO call_info" + "(_time, _date, number,"
				+ "name, " + "country," + "city," + "reg," + "oper,"+ "_call)"
				+ " VALUES " + "(" + "'" + time + "', " + "'" + date
				+ "', " + "?, ?, ?, ?, ?, ?, " + vg + ")";
		Object[] args = new Object[] { number, name, country, city, delcom(reg), delcom(oper) };
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, args);
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception ep) {
			localSQLiteDatabaseUser.close();
		}
	}
	/**
	 * Like sql_insert but the caller supplies time and date. vg is a String concatenated into the
	 * SQL, so it must already be a valid SQL literal.
	 */
	public void sql_inserttab(String time, String date, String number,
			String name, String country, String city, String reg, String oper,
			String vg) {
		String SQLstr = "INSERT INTO call_info" + "(_time, _date, number,"
				+ "name, " + "country," + "city," + "reg," + "oper,"+ "_call)"
				+ " VALUES " + "(" + "?, ?, ?, ?, ?, ?, ?, ?, " + vg + ")";
		Object[] args = new Object[] { time, date, number, name, country, city, delcom(reg), delcom(oper) };
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, args);
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception ep) {
			localSQLiteDatabaseUser.close();
		}
	}

	/**
	 * Same row layout as insertBL, but with no result code and no retry on failure.
	 */
	public void sql_inserttabBL(String number, String name, int bl, int gong,
			int image) {
		String SQLstr = "INSERT INTO b_list " + "(number, name, bl," + "gong, "
				+ "image)" + " VALUES " + "(" + "?, ?, " + bl + ", " + gong + ", " + image + ")";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number, name });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception ep) {
			localSQLiteDatabaseUser.close();
		}
	}

	/**
	 * Same as insertBDPN, including the delete-and-reinsert fallback. logotip arrives as text and
	 * is concatenated unquoted, so it must be a numeric literal.
	 */
	public void sql_inserttabBDPN(String number, String operator, String logotip) {
		String SQLstr = "INSERT INTO bdpn_oper"
				+ "(number,operator, logotip)" + " VALUES " + "(" + "?, ?, "
				+ logotip + ")";
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		try {
			localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number, operator });
			localSQLiteDatabaseUser.close();
			SQLiteDatabase.releaseMemory();
		} catch (Exception e) {
			SQLstr = "DELETE FROM bdpn_oper" + " WHERE number" + "=" + "?";
			try {
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number });
				SQLstr = "INSERT INTO bdpn_oper"
						+ "(number,operator, logotip)" + " VALUES " + "(" + "?, ?, "
						+ logotip + ")";
				localSQLiteDatabaseUser.execSQL(SQLstr, new Object[] { number, operator });
				localSQLiteDatabaseUser.close();
				SQLiteDatabase.releaseMemory();
			} catch (Exception ep) {
				localSQLiteDatabaseUser.close();
			}
		}
	}

	/**
	 * The table name is concatenated into the statement, and there is no try, so errors such as a
	 * missing table reach the caller.
	 */
	public void clearTabl(String tabname) {
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		localSQLiteDatabaseUser.execSQL("DELETE FROM " + tabname);
		localSQLiteDatabaseUser.close();
		SQLiteDatabase.releaseMemory();
	}
	public void modeSQlite(String tabname) {
		SQLiteDatabase localSQLiteDatabase = new DataBaseHelper( this.mnContext).getReadableDatabase();
		Cursor c = localSQLiteDatabase.rawQuery("PRAGMA journal_mode = OFF", null);
		c.moveToFirst();
		c.close();
		localSQLiteDatabase.close();
		SQLiteDatabase localSQLiteDatabaseUser = new DataBaseHelperUser(
				this.mnContext).getReadableDatabase();
		c = localSQLiteDatabaseUser.rawQuery("PRAGMA journal_mode = OFF", null);
		c.moveToFirst();
		c.close();
		localSQLiteDatabaseUser.close();
		SQLiteDatabase.releaseMemory();
	}
}
