/*
 * Keeps app-wide key/value settings in one SQLite table, applicationData, with one row per key
 * holding the value and the ordinal of its DATA_TYPE. The typed save methods turn the value into
 * text, or into Java-serialized bytes for Serializable, and all go through the two saveData
 * overloads, which replace any existing row for the key. The get methods go through getData or the
 * private getSerializable, which match both key and type. They fall back to the caller's default
 * when no row matches or the stored value is null. Every call fetches the shared helper from
 * getInstance, so no setup call is needed beyond passing a Context.
 */
package com.torveria.lzclib.Helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class LzcDbHelper extends SQLiteOpenHelper {
    /**
     * Lazily created shared helper; it is volatile so that the double-checked locking in
     * getInstance never hands another thread a half-built instance.
     */
    private static volatile LzcDbHelper myDbHelper;
    private final static String dbName="lzc_lib";
    /**
     * These public constructors let callers open other database files, but the static methods
     * ignore them and always use the lzc_lib instance from getInstance.
     */
    public LzcDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public LzcDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public static LzcDbHelper getInstance(Context context) {
        // The context is converted to the application context first, so the long-lived singleton
        // does not keep an Activity or other short-lived context alive; a null context throws
        // here.
        context = context.getApplicationContext();
        if (myDbHelper == null) {
            synchronized (LzcDbHelper.class) {
                if (myDbHelper == null) {
                    // Opens database file lzc_lib at schema version 1; SQLiteOpenHelper only opens
                    // the file on the first getWritableDatabase or getReadableDatabase call.
                    myDbHelper = new LzcDbHelper(context, dbName, null, 1);
                }
            }
        }
        return myDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creating and upgrading share one path: the table statement uses IF NOT EXISTS, so
        // running it on a fresh or an existing database gives the same schema and keeps existing
        // rows.
        onUpgrade(db,0,0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            // key is the primary key, so the replace calls in saveData overwrite a key's whole
            // row, type included; a key saved as an int and then as a string keeps only the
            // string.
            db.execSQL("CREATE TABLE IF NOT EXISTS applicationData (key TEXT PRIMARY KEY,value TEXT,type Integer)");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }



    /**
     * Each constant is stored by its ordinal in the type column, so reordering or inserting
     * constants changes which stored rows each getter matches; new constants belong at the end.
     */
    public enum DATA_TYPE{
        Data_Type_String,
        Data_Type_Serializable,
        Data_Type_Bool,
        Data_Type_Float,
        Data_Type_Double,
        Data_Type_Int,
        DATA_TYPE_Long
    }
    /**
     * Java-serializes any object to bytes. It returns null when writing fails, for example with
     * NotSerializableException for a graph holding a non-Serializable member, because that is an
     * IOException caught here.
     */
    public static byte[] SerializableData(Object serializable){
        ByteArrayOutputStream byteOutputStream=null;
        ObjectOutputStream objectOutputStream=null;
        try{
            byteOutputStream=new ByteArrayOutputStream();
            objectOutputStream=new ObjectOutputStream(byteOutputStream);
            objectOutputStream.writeObject(serializable);
            return byteOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (byteOutputStream!=null&&objectOutputStream!=null){
                try{
                    byteOutputStream.close();
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reverses SerializableData. It returns null on a read or class-lookup failure, so callers
     * cannot tell a failure from a stored null.
     */
    public static  Object UnSerializableData(byte[] data){
        ByteArrayInputStream byteInputStream=null;
        ObjectInputStream objectInputStream=null;
        try {
            byteInputStream=new ByteArrayInputStream(data);
            objectInputStream=new ObjectInputStream(byteInputStream);
            return objectInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e){
            e.printStackTrace();
        }finally {
            try{
                if (byteInputStream!=null)
                    byteInputStream.close();
                if (objectInputStream!=null)
                    objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The value is stored as text, e.g. 42 becomes "42", and null as NULL, for which the getters
     * return their default. The getters parse it back with the matching valueOf.
     */
    public static void saveInt(Context applicationContent,String key,Integer data){
        saveData(applicationContent,key,Objects.toString(data,null),DATA_TYPE.Data_Type_Int);
    }
    public static void saveLong(Context applicationContent,String key,Long data){
        saveData(applicationContent,key,Objects.toString(data,null),DATA_TYPE.DATA_TYPE_Long);
    }
    public static void saveBool(Context applicationContent,String key,Boolean data){
        saveData(applicationContent,key,Objects.toString(data,null),DATA_TYPE.Data_Type_Bool);
    }
    public static void saveFloat(Context applicationContent,String key,Float data){
        saveData(applicationContent,key,Objects.toString(data,null),DATA_TYPE.Data_Type_Float);
    }

    public static void saveString(Context applicationContent,String key,String data){
        saveData(applicationContent,key,data,DATA_TYPE.Data_Type_String);
    }
    public static void saveDouble(Context applicationContent,String key,Double data){
        saveData(applicationContent,key,Objects.toString(data,null),DATA_TYPE.Data_Type_Double);
    }
    /**
     * Null is accepted: it serializes to a valid byte stream that reads back as null, so
     * getSerializable then returns the caller's default.
     */
    public static void saveSerializable(Context applicationContent,String key,Serializable data){
        saveData(applicationContent,data,key);
    }
    /**
     * Dispatches on data_type and casts value to the matching wrapper, so a mismatch such as an
     * Integer passed with DATA_TYPE_Long throws ClassCastException before anything is written.
     */
    public static  void  saveDataByType(Context context,String key,Object value,DATA_TYPE data_type){
        switch (data_type){
            case Data_Type_Bool:
                saveBool(context,key,(Boolean) value);
                break;
            case Data_Type_Int:
                saveInt(context,key,(Integer) value);
                break;
            case Data_Type_Double:
                saveDouble(context,key,(Double) value);
                break;
            case Data_Type_Float:
                saveFloat(context,key,(Float) value);
                break;
            case DATA_TYPE_Long:
                saveLong(context,key,(Long) value);
                break;
            case Data_Type_String:
                saveString(context,key,(String) value);
                break;
            case Data_Type_Serializable:
                saveSerializable(context,key,(Serializable) value);
                break;
        }
    }

    /**
     * Mirror of saveDataByType: dValue is cast to the wrapper for dataType, except for
     * Data_Type_Serializable, where it is passed through unchanged. The result comes back as
     * Object, so the caller casts it.
     */
    public static <T> Object getDataByType(Context applicationContent,String key,DATA_TYPE dataType,T dValue){
       Object value=null;
       switch (dataType){
           case Data_Type_Bool:
               value=getBool(applicationContent,key,(Boolean) dValue);
               break;
           case Data_Type_Int:
               value=getInt(applicationContent,key,(Integer) dValue);
               break;
           case Data_Type_Double:
               value=getDouble(applicationContent,key,(Double) dValue);
               break;
           case Data_Type_Float:
               value=getFloat(applicationContent,key,(Float) dValue);
               break;
           case DATA_TYPE_Long:
               value=getLong(applicationContent,key,(Long)dValue);
               break;
           case Data_Type_String:
               value=getString(applicationContent,key,(String)dValue);
               break;
           case Data_Type_Serializable:
               value=getSerializable(applicationContent,key,dValue);
               break;
       }
       return value;
    }

    /**
     * The serialized bytes go into the value column as a blob even though the column is declared
     * TEXT. SQLite keeps a blob as a blob whatever the column affinity, and getSerializable reads
     * it back with getBlob.
     */
    private static void saveData(Context applicationContent,Serializable serializable,String key){
        LzcDbHelper dbHelper=LzcDbHelper.getInstance(applicationContent);
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("key",key);
        byte[] value=SerializableData(serializable);
        // An object that cannot be serialized is not saved: the row keeps the value before it.
        if (value==null)
            throw new IllegalArgumentException("cannot serialize the value of "+key);
        contentValues.put("value",value);
        contentValues.put("type", DATA_TYPE.Data_Type_Serializable.ordinal());
        // replace removes a row that conflicts on key and inserts this one, so saving acts as an
        // upsert.
        database.replace("applicationData",null,contentValues);
    }

    /**
     * A null value is stored as SQL NULL together with its type, so the row exists, but getData
     * reads it as null and the getter returns its default.
     */
    private static void saveData(Context applicationContent,String key,String value,DATA_TYPE data_type){
        LzcDbHelper dbHelper=LzcDbHelper.getInstance(applicationContent);
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("key",key);
        contentValues.put("value",value);
        contentValues.put("type",data_type.ordinal());
        database.replace("applicationData",null,contentValues);
    }

    public static void clearData(Context applicationContent,String key){
        LzcDbHelper dbHelper=LzcDbHelper.getInstance(applicationContent);
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        // Removes the key's row whatever its type; a key with no row deletes nothing.
        database.delete("applicationData","key=?",new String[]{key});
    }

    public static Object getSerializable(Context applicationContent,String key,Object dValue){
        Object objSerializable=getSerializable(applicationContent,key);
        if (objSerializable!=null)
            return objSerializable;
        return dValue;
    }

    public static String getString(Context applicationContent,String key,String dValue){
        String result=getData(applicationContent,key,DATA_TYPE.Data_Type_String);
        if (result!=null)
            return result;
        return dValue;
    }

    public static Integer getInt(Context applicationContent,String key,Integer dValue){
        String result=getData(applicationContent,key,DATA_TYPE.Data_Type_Int);
        // Int-typed rows are only written by saveInt from the Integer's text, so the parse here
        // sees a decimal integer.
        if (result!=null)
            return Integer.valueOf(result);
        return dValue;
    }

    public static Boolean getBool(Context applicationContent,String key,Boolean dValue){
        String result=getData(applicationContent,key,DATA_TYPE.Data_Type_Bool);
        if (result!=null){
            // Boolean.valueOf yields true only for the text true, ignoring case; saveBool writes
            // either true or false.
            return Boolean.valueOf(result);
        }
        return dValue;
    }

    public static Float getFloat(Context applicationContent,String key,Float dValue){
        String result=getData(applicationContent,key,DATA_TYPE.Data_Type_Float);
        if (result!=null){
            return Float.valueOf(result);
        }
        return dValue;
    }

    public static Double getDouble(Context applicationContent,String key,Double dValue){
        String result=getData(applicationContent,key,DATA_TYPE.Data_Type_Double);
        if (result!=null){
            return Double.valueOf(result);
        }
        return dValue;
    }

    public static Long getLong(Context applicationContent,String key,Long dValue){
        String result=getData(applicationContent,key,DATA_TYPE.DATA_TYPE_Long);
        if (result!=null){
            return Long.valueOf(result);
        }
        return dValue;
    }

    private static String getData(Context applicationContent,String key,DATA_TYPE dataType){
        LzcDbHelper dbHelper=LzcDbHelper.getInstance(applicationContent);
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        String result=null;
        int type=dataType.ordinal();
        // Matching on type as well as key makes a key saved under another type read as absent:
        // after saveInt(k, 5), getString(k, "d") returns "d". The ordinal is bound as text, and
        // the column's integer affinity makes SQLite compare it as a number.
        Cursor cursor=database.rawQuery("SELECT * FROM applicationData WHERE key=? AND type=?",new String[]{key,type+""});
        // The primary key allows at most one row, so only the first match is read.
        if (cursor.moveToNext()){
            result=cursor.getString(cursor.getColumnIndex("value"));
        }
        cursor.close();
        return result;
    }

    private static Object getSerializable(Context applicationContent,String key){
        LzcDbHelper dbHelper=LzcDbHelper.getInstance(applicationContent);
        SQLiteDatabase database=dbHelper.getReadableDatabase();
        Object result=null;
        int type=DATA_TYPE.Data_Type_Serializable.ordinal();
        Cursor cursor=database.rawQuery("SELECT * FROM applicationData WHERE key=? AND type=?",new String[]{key,type+""});
        try{
            if (cursor.moveToNext()){
                // Any exception while reading or deserializing the value is caught below and
                // leaves result null, so the public getter returns its default.
                result=UnSerializableData(cursor.getBlob(cursor.getColumnIndex("value")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            cursor.close();
        }
        return result;
    }
}
