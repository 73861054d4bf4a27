/*
 * Creates the schema for the to-do lists database. No table declares a foreign key, so listId and
 * accountId links are kept by the code that writes them. An upgrade discards all data, including
 * changes not yet sent, and rebuilds the tables empty.
 */
package com.miritec.android.lists;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The to-do lists database behind ToDosProvider: accounts, lists, items, shares (members left out of a
 * list) and per-list settings. dirty marks a local change not yet sent, deleted a row waiting for its
 * server delete.
 */
public class ToDosDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "todos.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which drops every table.
	 */
	private static final int DATABASE_VERSION = 1;

	public ToDosDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE accounts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "userId TEXT NOT NULL UNIQUE)");
		// serverId stays null until the list's first successful push; clientId identifies it to
		// the server before that.
		db.execSQL("CREATE TABLE todolists ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "serverId TEXT, "
				+ "clientId TEXT, "
				+ "accountId INTEGER, "
				+ "circleId TEXT, "
				+ "ownerId TEXT, "
				+ "title TEXT, "
				+ "shareWithNew INTEGER NOT NULL DEFAULT 1, "
				+ "created INTEGER, "
				+ "updated INTEGER, "
				+ "dirty INTEGER NOT NULL DEFAULT 0, "
				+ "deleted INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE todoitems ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "serverId TEXT, "
				+ "clientId TEXT, "
				+ "listId INTEGER, "
				+ "text TEXT, "
				+ "completed INTEGER NOT NULL DEFAULT 0, "
				+ "completedBy TEXT, "
				+ "completedTime INTEGER, "
				+ "created INTEGER, "
				+ "updated INTEGER, "
				+ "dirty INTEGER NOT NULL DEFAULT 0, "
				+ "deleted INTEGER NOT NULL DEFAULT 0)");
		// Each row names one member of a circle who is excluded from a list.
		db.execSQL("CREATE TABLE shares ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "listId INTEGER NOT NULL, "
				+ "circleId TEXT NOT NULL, "
				+ "userId TEXT NOT NULL)");
		db.execSQL("CREATE TABLE settings ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "listId INTEGER NOT NULL, "
				+ "alerts INTEGER NOT NULL DEFAULT 1, "
				+ "visibility INTEGER NOT NULL DEFAULT 1, "
				+ "dirty INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Drops the tables in reverse order of creation, then rebuilds them. Nothing is migrated,
		// so data on the device is lost and has to come back through a sync.
		db.execSQL("DROP TABLE IF EXISTS settings");
		db.execSQL("DROP TABLE IF EXISTS shares");
		db.execSQL("DROP TABLE IF EXISTS todoitems");
		db.execSQL("DROP TABLE IF EXISTS todolists");
		db.execSQL("DROP TABLE IF EXISTS accounts");
		onCreate(db);
	}
}
