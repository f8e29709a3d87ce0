/*
 * Stores objects as JSON strings in one SQLite table whose rows hold a key, a type string from
 * StoreUtils.getClassType and the serialized value. Reads and deletes match a row by key and type
 * together. SQL that depends only on the table name is built once in the constructor, while the
 * list operations grow their SQL with one placeholder group per item and bind every value as an
 * argument. Reads turn the value column back into the requested class through the SerialObject.
 */
package com.torveria.lzclib.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbDao implements StoreDao {
    private DbHelper dbHelper;
    private SerialObject serialObject;

    private static final String DataName = "value";
    private static final String KeyName = "data_key";
    private static final String TypeName = "type";

    /**
     * Prebuilt SQL: the REPLACE prefix that the list form of updateOrInsert extends, the value
     * lookup used by select, the row lookup used by contains, and the DROP TABLE used by clear.
     */
    private final String replaceHead;
    private final String selectHead;
    private final String selectContains;
    private final String clearAll;

    DbDao(DbHelper dbHelper, SerialObject serialObject) {
        this.dbHelper = dbHelper;
        this.serialObject = serialObject;
        replaceHead = String.format("REPLACE INTO %s (%s,%s,%s) VALUES", dbHelper.getTableName(), KeyName,
                TypeName, DataName);
        // Binds the type first, then the key; every select call passes its arguments in that
        // order.
        selectHead = String.format("SELECT %s FROM %s WHERE (%s=? AND %s=?)", DataName, dbHelper.getTableName()
                , TypeName, KeyName);
        // Binds the key first, then the type, the reverse of selectHead.
        selectContains = String.format("SELECT %s,%s FROM %s WHERE (%s=? AND %s=?)", KeyName, TypeName, dbHelper.getTableName(), KeyName, TypeName);
        clearAll = String.format("DROP TABLE %s", dbHelper.getTableName());
    }


    @Override
    public <T> void updateOrInsert(String key, T data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DataName, serialObject.serial(data));
        contentValues.put(KeyName, key);
        contentValues.put(TypeName, StoreUtils.getClassType(data));
        // replace inserts the row, or overwrites an existing row that conflicts on the table's
        // constraints.
        dbHelper.getWritableDatabase().replace(dbHelper.getTableName(), null, contentValues);
    }

    @Override
    public <T> void updateOrInsert(List<String> key, List<T> data) {
        StringBuilder sqlHead = new StringBuilder(replaceHead);
        // Three bound values per item, in replaceHead's column order. Example: two items give
        // VALUES(?,?,?),(?,?,?) with six arguments; the array is sized from key but filled from
        // data, so both lists must be the same length.
        Object[] realDatas = new Object[key.size() * 3];
        for (int i = 0; i < data.size(); ++i) {
            sqlHead.append("(?,?,?)").append(i != data.size() - 1 ? "," : "");
            realDatas[i * 3] = key.get(i);
            realDatas[i * 3 + 1] = StoreUtils.getClassType(data.get(i));
            realDatas[i * 3 + 2] = serialObject.serial(data.get(i));
        }
        dbHelper.getWritableDatabase().execSQL(sqlHead.toString(), realDatas);
    }

    @Override
    public <T> void delete(String key, Class<T> tClass) {
        dbHelper.getWritableDatabase().delete(dbHelper.getTableName(), KeyName + "=? AND "
                        + TypeName + "=?",
                new String[]{key, StoreUtils.getClassType(tClass)});
    }

    @Override
    public <T> void delete(List<String> key, Class<T> tClass) {
        // Example: keys [a, b] give type=? AND (data_key=? OR data_key=?) with arguments [type, a,
        // b].
        StringBuilder where = new StringBuilder(TypeName + "=? AND (");
        String[] realDatas = new String[key.size() + 1];
        realDatas[0] = StoreUtils.getClassType(tClass);
        for (int i = 0; i < key.size(); ++i) {
            where.append(KeyName + "=?").append(i != key.size() - 1 ? " OR " : "");
            realDatas[i + 1] = key.get(i);
        }
        where.append(")");
        dbHelper.getWritableDatabase().delete(dbHelper.getTableName(), where.toString(),
                realDatas);
    }

    @Override
    public <T> T select(String key, Class<T> tClass) {
        T data = null;
        Cursor cursor = dbHelper.getReadableDatabase()
                .rawQuery(selectHead, new String[]{StoreUtils.getClassType(tClass), key});
        // Only the first matching row is used; if there is none, null is returned.
        if (cursor.moveToFirst()) {
            String jsonData = cursor.getString(cursor.getColumnIndex(DataName));
            data = serialObject.unSerial(jsonData, tClass);
        }
        cursor.close();
        return data;
    }

    @Override
    public <T> Map<String, T> select(Class<T> tClass) {
        HashMap<String, T> data = new HashMap<>();
        Cursor cursor = dbHelper.getReadableDatabase()
                .query(dbHelper.getTableName(), new String[]{KeyName, DataName, TypeName}, TypeName + "=?",
                        new String[]{StoreUtils.getClassType(tClass)}, null, null, null);
        while (cursor.moveToNext()) {
            String jsonData = cursor.getString(cursor.getColumnIndex(DataName));
            String key = cursor.getString(cursor.getColumnIndex(KeyName));
            T dataOne = serialObject.unSerial(jsonData, tClass);
            // Rows whose value decodes to null are left out.
            if (dataOne != null) {
                data.put(key, dataOne);
            }
        }
        cursor.close();
        return data;
    }

    @Override
    public <T> HashMap<String, T> select(List<String> key, Class<T> tClass) {
        HashMap<String, T> data = new HashMap<>();
        dbHelper.getReadableDatabase().beginTransaction();
        // One lookup per key; a key with no row, or whose value decodes to null, is missing from
        // the returned map.
        for (int i = 0; i < key.size(); ++i) {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(selectHead,
                    new String[]{StoreUtils.getClassType(tClass), key.get(i)});
            if (cursor.moveToFirst()) {
                String jsonData = cursor.getString(cursor.getColumnIndex(DataName));
                T dataOne = serialObject.unSerial(jsonData, tClass);
                if (dataOne != null) {
                    data.put(key.get(i), dataOne);
                }
            }
            cursor.close();
        }
        dbHelper.getReadableDatabase().endTransaction();
        return data;
    }

    @Override
    public <T> boolean contains(String key, Class<T> tClass) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(selectContains, new String[]{key,
                StoreUtils.getClassType(tClass)});
        // Any matching row counts; no column values are read.
        boolean isHave = cursor.getCount() != 0;
        cursor.close();
        return isHave;
    }

    @Override
    public void clear() {
        // Drops the table and lets dbHelper.onCreate build it again, so every row of every type is
        // gone.
        dbHelper.getWritableDatabase().execSQL(clearAll);
        dbHelper.onCreate(dbHelper.getWritableDatabase());
    }
}
