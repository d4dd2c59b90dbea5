/*
 * Opens the SQLite file contacts.db at schema version 1. On first creation it makes the contact
 * table with an autoincrement id, a name and a youPublicKey text column.
 */
package com.cyvatec.inputmethod;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "contacts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table contact (id integer primary key autoincrement, name text, youPublicKey text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
