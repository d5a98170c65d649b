/*
 * Base for table-specific data access objects. A subclass sets tableName and supplies getColumns
 * and cursorToObject, and the query methods here run a SELECT on that table and turn each row into
 * an object. open must be called before any query, since database is only assigned there. close
 * closes the helper that getInstance shares with every other DAO.
 */
package de.belrivex.uriw.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public abstract class GenericDAO<T> {

    protected Context launcher;
    // Database helper
	protected DatabaseHelper dbHelper;
	// Database fields
	protected SQLiteDatabase database;
	protected String tableName;
	
	public GenericDAO(Context c)
	{
		dbHelper = DatabaseHelper.getInstance(c);
		launcher = c;
	}
	
	public void close() {
	    dbHelper.close();
	}

	public abstract T cursorToObject(Cursor cursor);
	
	/**
	 * Queries the table and returns all matching records.
	 * To load records partially or ordered open openCursorByQuery
	 */
	public List<T> findListByQuery(String query, String... parameters)
	{
		// query is the WHERE clause, with ? placeholders bound in order to parameters; rows are
		// read from the first until the cursor passes the last, so no match yields an empty list.
		Cursor cursor = database.query(tableName, getColumns(), query, parameters, null, null, null, null);
		cursor.moveToFirst();
		List<T> returnList = new LinkedList<T>();
		while (!cursor.isAfterLast()) {
			T entry = cursorToObject(cursor);
			returnList.add(entry);
			cursor.moveToNext();
		}
		cursor.close();
		return returnList;
	}

	/**
	 * Returns the cursor already moved to its first row; the caller owns it and must close it.
	 */
	public Cursor openCursorByQuery(String query, String... parameters)
	{
		Cursor cursor = database.query(tableName, getColumns(), query, parameters, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public abstract String[] getColumns();

	/**
	 * Converts only the first matching row and returns null when nothing matches.
	 */
	public T findObjectByQuery(String query, String... parameters)
	{
		Cursor cursor = database.query(tableName, getColumns(), query, parameters, null, null, null, null);
		cursor.moveToFirst();
		T entry = null;
		if (!cursor.isAfterLast()) {
			entry = cursorToObject(cursor);
			cursor.close();
			return entry;
		}
		cursor.close();
		return entry;
	}
	
	public List<T> loadAll()
	{
		Cursor cursor = database.query(tableName, getColumns(), null, null, null, null, null, null);
		cursor.moveToFirst();
		List<T> returnList = new LinkedList<T>();
		while (!cursor.isAfterLast()) {
			T entry = cursorToObject(cursor);
			returnList.add(entry);
			cursor.moveToNext();
		}
		cursor.close();
		return returnList;
	}
	
	public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	}

}
