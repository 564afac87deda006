/*
 * Generic contract for table storage of entities of type T: create or check a named table, then
 * insert, delete or update a record there.
 */
package com.cynenix.appgallery.interfaces;

import com.cynenix.appgallery.exception.CreateTableException;

public interface BaseEntity<T>
{
	public void CreateTable(String pTableName);
	public boolean isTableCreated(String pTableName);
	public void InsertRecord(String pTableName, T pEntity) throws CreateTableException;
	public void DeleteRecord(String pTableName, T pEntity) throws CreateTableException;
	public void UpdateRecord(String pTableName, T pEntity) throws CreateTableException;
}
