/*
 * Holds one shared StyleDB and hands out its writable database, reopening it once when StyleDB
 * reports that its file was replaced by the asset copy.
 */
package com.privebex.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class StyleDBConnectionMgr {
	private static final String TAG = "StyleDBConnectionMgr";
	private SQLiteDatabase sqLiteDB;
	private static volatile StyleDBConnectionMgr sDBConnectionMgr;
	private static StyleDB styledb;
	private static int counter;

	public static StyleDBConnectionMgr getInstance(Context context) {
		// Double-checked locking; the volatile field makes the fully built instance visible to
		// other threads.
		if (sDBConnectionMgr == null) {
			synchronized (StyleDBConnectionMgr.class) {
				if (sDBConnectionMgr == null) {
					// Uses the application context so the shared helper does not hold on to an
					// activity.
					styledb = new StyleDB(context.getApplicationContext());
					sDBConnectionMgr = new StyleDBConnectionMgr();
				}
			}
		}
		return sDBConnectionMgr;
	}
	
	public StyleDB getStyleDB()
	{
		return styledb;
	}

	public SQLiteDatabase getDataBaseConnection() {
		synchronized (this) {
			counter++;
			try {
				sqLiteDB = styledb.getWritableDatabase();
			} catch (SQLiteException e) {
			}
			// True right after onCreate copied the asset file, so the handle just opened must be
			// reopened on the new file.
			if (styledb.isNeedingRefresh()) {

				try {
					styledb.close();
					// Cleared before reopening, so the reopen happens only once per copy.
					styledb.setNeedingRefresh(false);
					sqLiteDB = styledb.getWritableDatabase();
				} catch (SQLiteException e) {
					Log.e(TAG, "Could not open StyleDB");
					return null;
				}

			}
			return sqLiteDB;
		}
	}

	public synchronized void closeDataBaseConnection() {
		counter--;
	}

	public synchronized void closeDataBaseConnectionOnTermination() {
		sqLiteDB.close();
	}
}
