/*
 * Stores self-update queue entries, each a version name and a status, in a SQLite table whose name
 * the caller supplies, using DatabaseHelper's shared reference-counted connection. CreateTable
 * must run first: it records the table name, creates the table when sqlite_master lacks it, and
 * sets a static flag. Insert, update and delete check that flag and throw CreateTableException
 * when it is false. Updates and deletes match rows by version name rather than by id. SQLite
 * errors are printed and swallowed instead of being rethrown.
 */
package com.cynenix.appgallery.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.cynenix.appgallery.exception.CreateTableException;
import com.cynenix.appgallery.interfaces.BaseEntity;
import com.cynenix.appgallery.model.SelfUpdateProcessQueueEntity;

public class SelfUpdateProcessQueue implements
		BaseEntity<SelfUpdateProcessQueueEntity> {

	public String TAG = SelfUpdateProcessQueue.class.getSimpleName();
	private static final String SU_ID = "id";
	private static final String SU_VERSION_NAME = "version_name";
	private static final String SU_STATUS = "status";
	/**
	 * Static, so the last name passed to CreateTable applies to every instance; it is used only to
	 * build the CREATE statement.
	 */
	private static String SU_TABLE = "";
	public static String[] list_Columns;
	/**
	 * Shared across instances and overwritten by isTableCreated, so the write methods depend on
	 * the most recent existence check.
	 */
	public static boolean bSelfUpdateProcessQueueTableCreated = false;
	public SQLiteDatabase mdatabase;

	@Override
	public void CreateTable(String pTableName) {
		// Opened before isTableCreated, which opens and closes again itself; the reference count
		// keeps the connection alive across that nested call.
		mdatabase = DatabaseHelper.openDatabase();
		SU_TABLE = pTableName;
		if (!isTableCreated(pTableName)) {
			try {
				// begin Transaction
				mdatabase.beginTransaction();
				// The table name is concatenated because SQLite cannot bind identifiers; the id
				// column has no key or default, so rows inserted here leave it null.
				mdatabase.execSQL("CREATE TABLE " + SU_TABLE + "(" + SU_ID
						+ " INTEGER ," + SU_VERSION_NAME + " TEXT, "
						+ SU_STATUS + " TEXT)");
				// setting Transaction Successful
				mdatabase.setTransactionSuccessful();
				Log.e(TAG, "Table created successfully");
				bSelfUpdateProcessQueueTableCreated = true;

			} catch (SQLiteException e) {
				e.printStackTrace();

			} finally {
				// end Transaction
				mdatabase.endTransaction();
				// endTransaction commits only if setTransactionSuccessful ran, so after an
				// exception the CREATE is rolled back.
				DatabaseHelper.closeDatabase();
			}
		} else {
			// Balances the open above when the table already exists; in that case isTableCreated
			// has already set the flag to true.
			DatabaseHelper.closeDatabase();
		}
	}

	@Override
	public void InsertRecord(String pTableName, Object pEntity)
			throws CreateTableException {
		if (bSelfUpdateProcessQueueTableCreated == false) {
			throw new CreateTableException("Table must be created first.");
		}
		SelfUpdateProcessQueueEntity entity = (SelfUpdateProcessQueueEntity) pEntity;
		mdatabase = DatabaseHelper.openDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(SU_VERSION_NAME, entity.getVersionName());
		contentValues.put(SU_STATUS, entity.getDRI_Status());

		try {

			mdatabase.beginTransaction();
			mdatabase.insertOrThrow(pTableName, null, contentValues);
			mdatabase.setTransactionSuccessful();
			Log.e(TAG, "Record inserted");
		} catch (SQLiteException e) {
			e.printStackTrace();

		} finally {
			// end Transaction
			mdatabase.endTransaction();
			DatabaseHelper.closeDatabase();
		}
	}

	@Override
	public void UpdateRecord(String pTableName, Object pEntity)
			throws CreateTableException {
		if (bSelfUpdateProcessQueueTableCreated == false) {
			throw new CreateTableException("Table must be created first.");
		}
		SelfUpdateProcessQueueEntity entity = (SelfUpdateProcessQueueEntity) pEntity;
		mdatabase = DatabaseHelper.openDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(SU_VERSION_NAME, entity.getVersionName());
		contentValues.put(SU_STATUS, entity.getDRI_Status());

		try {
			mdatabase.beginTransaction();
			// Every row with this version name receives the new values, and when none match
			// nothing changes and no error is raised.
			mdatabase.update(pTableName, contentValues, SU_VERSION_NAME + "=?",
					new String[] { String.valueOf(entity.getVersionName()) });
			mdatabase.setTransactionSuccessful();

			Log.e(TAG, "Record updated");
		} catch (SQLiteException e) {
			e.printStackTrace();

		} finally {
			mdatabase.endTransaction();
			DatabaseHelper.closeDatabase();
		}
	}

	@Override
	public void DeleteRecord(String tableName, Object entityObj)
			throws CreateTableException {
		if (bSelfUpdateProcessQueueTableCreated == false) {
			throw new CreateTableException("Table must be created first.");
		}
		SelfUpdateProcessQueueEntity downloadQueueEntity = (SelfUpdateProcessQueueEntity) entityObj;
		mdatabase = DatabaseHelper.openDatabase();
		try {

			// Runs without an explicit transaction and removes every row that shares the entity's
			// version name.
			mdatabase.delete(tableName, SU_VERSION_NAME + "= ?",
					new String[] { String.valueOf(downloadQueueEntity
							.getVersionName()) });

		} catch (SQLiteException e) {
			e.printStackTrace();

		} finally {
			DatabaseHelper.closeDatabase();
		}

	}

	@Override
	public boolean isTableCreated(String tableName) {
		// Queries sqlite_master on each call, so a false result also blocks later inserts, updates
		// and deletes.
		bSelfUpdateProcessQueueTableCreated = DatabaseHelper
				.isTableExists(tableName);
		return bSelfUpdateProcessQueueTableCreated;

	}

	public int getCount(String tableName) {
		mdatabase = DatabaseHelper.openDatabase();
		// COUNT(*) yields one row that simpleQueryForLong reads; the result is narrowed to int,
		// and the created flag is not checked here.
		String selectQuery = "SELECT COUNT(*) FROM " + tableName + ";";
		SQLiteStatement statement = mdatabase.compileStatement(selectQuery);
		long count = statement.simpleQueryForLong();
		statement.close();
		DatabaseHelper.closeDatabase();
		return (int) count;
	}

}
