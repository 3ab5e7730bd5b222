/*
 * Shares one writable SQLite database across the process through a lazily created
 * SQLiteOpenHelper. getInstance must run before open(), because open() uses the helper that
 * getInstance creates. close() drops both the helper and the database so the next getInstance
 * starts fresh. The helper creates the tables from ProjDbAdapter's statements, and on a version
 * change it drops every table and rebuilds them.
 */
package com.taltevel.frame.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdapter 
{
	private static final String TAG = "DbAdapter";
	private static DatabaseHelper mDbHelper = null;
	private static SQLiteDatabase mDb = null;

	private static final String DATABASE_NAME = "com.jiayuanhutong.teacher1";
	/**
	 * Raising this value makes the next open run onUpgrade, which erases all stored data.
	 */
	private static final int DATABASE_VERSION = 1;

	public static SQLiteDatabase getInstance(Context ctx) throws SQLException {
		// Only the first context is kept; later contexts are ignored until close() clears the
		// helper.
		if(mDbHelper == null)
			mDbHelper = new DatabaseHelper(ctx);
		
		open();
		return mDb;
	}
	public static void open() {
		// Triggers onCreate on first use or onUpgrade when the stored version is lower than
		// DATABASE_VERSION.
		mDb = mDbHelper.getWritableDatabase();
	}
	public static void close() {
		if (mDbHelper != null) {
			try {				
				mDbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally so a failed close still lets the next getInstance build a new
				// helper.
				mDbHelper = null;
			}
		}		
		if (mDb != null) {
			try {
				if (mDb.isOpen()) {
					mDb.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDb = null;
			}
		}
	}


	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			initDatabase(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			try
			{
				// Every table in the schema is listed, so the drop loop removes all of them, not
				// only those created in initDatabase.
				Cursor tablesCursor =  db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
				if (tablesCursor!=null)
				{
					while(tablesCursor.moveToNext())
					{
						String tableName = tablesCursor.getString(tablesCursor.getColumnIndexOrThrow("name"));
						String dropTable = "DROP TABLE IF EXISTS " + tableName + ";";
						db.execSQL(dropTable);
					}
				}
				try
				{
					tablesCursor.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Rebuilds the schema after the drops. Errors anywhere in the upgrade are printed
				// and swallowed.
				onCreate(db);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		private void initDatabase(SQLiteDatabase db)
		{
			// Executes the three table statements in this order on a new database.
			db.execSQL(ProjDbAdapter.TABLE_MAGAZINE_DOWNLOAD_SETTING);
			db.execSQL(ProjDbAdapter.TABLE_MAGAZINE_TOC_CATEGORY_SETTING);
			db.execSQL(ProjDbAdapter.TABLE_MAGAZINE_TOC_SETTING);
		}
	}
	
	/**
	 * Static-only holder; no instances.
	 */
	private DbAdapter() {	}
}
