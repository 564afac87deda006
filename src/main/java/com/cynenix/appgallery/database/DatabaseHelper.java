/*
 * Keeps one process-wide SQLite connection that static methods share, with a reference count so
 * that nested opens reuse the same handle and only the last close releases it. A helper instance
 * must be registered through initializeInstance before openDatabase can return a database. The
 * schema hooks are empty, so callers create tables at runtime. The utility methods check whether a
 * table exists or read its column names, and each pairs an open with a close.
 */
package com.cynenix.appgallery.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public String TAG = DatabaseHelper.class.getSimpleName();

    private static final  String DATABASE_NAME = "AppGalleryData1.db";
    private static final int DATABASE_VERSION = 1;
    private static int mOpenCounter;
    private static SQLiteDatabase mDatabase;
    private final Context mContext;
    private static DatabaseHelper mDatabaseHelper;

   public DatabaseHelper (Context context)
   {
      super(context, DATABASE_NAME,null,DATABASE_VERSION);
      mContext=context;
   }

   /**
    * Only the first helper registered is kept, and later calls are ignored, so every caller shares
    * one SQLiteOpenHelper.
    */
   public static synchronized void initializeInstance(DatabaseHelper helper) {
	      if (mDatabaseHelper == null) {
	    	  mDatabaseHelper = helper;
	      }
	}

   public static DatabaseHelper getDatabaseHelper()
   {
	   return mDatabaseHelper;
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
   
   /**
    * Only the call that raises the count from 0 to 1 fetches the writable database, and later
    * callers get the same handle; for example, two opens followed by one close leave the count at
    * 1 and the connection open.
    */
   public static synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			// Opening new database
			if (mDatabaseHelper != null) {
				mDatabase = mDatabaseHelper.getWritableDatabase();
			}
		}
		return mDatabase;
	}
   
   /**
    * Must be paired with each openDatabase call, because the handle is closed only when the count
    * returns to zero.
    */
   public static synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter == 0) {
			// Closing database
			mDatabase.close();
		}
	}
   
   /**
    * Looks up the name in sqlite_master through a bound parameter, and any matching row makes the
    * result true.
    */
   public static boolean isTableExists(String table) {
		boolean isTableExists = false;
		SQLiteDatabase db = openDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT DISTINCT tbl_name from sqlite_master WHERE tbl_name = ?",
					new String[] { String.valueOf(table) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.close();
					isTableExists = true;
				}
				cursor.close();
			}
		closeDatabase();
		return isTableExists;
	}
   
   /**
    * Queries the whole table only to read the cursor's column names; no rows are read.
    */
   public static String[] getColumns(String tableName) {
       SQLiteDatabase lDatabase = DatabaseHelper.openDatabase();
       String[] columnNames = null;
       Cursor dbCursor = lDatabase
               .query(tableName, null, null, null, null, null, null);
       columnNames = dbCursor.getColumnNames();
       dbCursor.close();
       DatabaseHelper.closeDatabase();
       return columnNames;
   }
   
   
  
}
