package com.miritec.utils360;

import android.database.Cursor;

/**
 * Misc. cursor utility methods
 */
public class CursorUtils {

	/**
	 * Fetch a string from a cursor for the given column name
	 * @param cursor the cursor to fetch from
	 * @param columnName the name of the column to retrieve
	 * @return the column value, or null if the column does not exist
	 */
	public static String getString(Cursor cursor, String columnName) {
		// A missing column yields null, 0.0 or 0.0f. For the numeric getters, that default cannot
		// be told apart from a stored zero.
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex == -1 ? null : cursor.getString(columnIndex);
	}

	public static double getDouble(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex == -1 ? 0.0 : cursor.getDouble(columnIndex);
	}

	public static float getFloat(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex == -1 ? 0.0f : cursor.getFloat(columnIndex);
	}

}
