/*
 * Creates the SQLite table that SettingsProvider reads and writes. The table has a unique text
 * name and a text value, and the database is opened at schema version 1.
 */
package com.miritec.android.settings.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {
    public SettingsDbHelper(Context context) {
        // onUpgrade below is empty, so raising this version number leaves an existing table
        // unchanged.
        super(context, SettingsProvider.DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder create = new StringBuilder();
        create.append("CREATE TABLE IF NOT EXISTS ");
        create.append(SettingsProvider.TABLE_NAME_SETTINGS);
        create.append("(");
        create.append("name");
        create.append(" ");
        // The UNIQUE constraint on name is what lets the provider's replace() overwrite the row
        // for an existing name instead of adding a second one.
        create.append("TEXT NOT NULL UNIQUE,");
        create.append("value");
        create.append(" ");
        create.append("TEXT NOT NULL");
        create.append(")");
        db.execSQL(create.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
