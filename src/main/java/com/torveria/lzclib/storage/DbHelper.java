package com.torveria.lzclib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of DBStorage: one table keyed by (data_key, type), so a REPLACE overwrites the row of
 * the same key and class.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "lzc_storage";
    private static final String TABLE_NAME = "store_data";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME
                + " (data_key TEXT, type TEXT, value TEXT, PRIMARY KEY (data_key, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
