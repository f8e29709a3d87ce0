/*
 * Keeps a value in memory and persists it through LzcDbHelper under "SaveData_"+tag. The DATA_TYPE
 * ordinal is saved under "SaveData_TypeTag_"+tag, so that get and reload can read the value back
 * with the right type. The static applicationContext must be set first; without it, values stay in
 * memory only. All access to data is synchronized on the instance.
 */
package com.torveria.lzclib.Data;

import android.content.Context;

import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Helper.LzcDbHelper.DATA_TYPE;

import java.io.Serializable;

/**
 * 实现自动数据持久化的泛型类,T支持Integer,Long,String,Boolean,Serializable,Float,Double
 *
 * @param <T>
 */
public class SaveData<T> {
    public static Context applicationContext;
    private final String tag;
    private final String type_tag;
    private T data;

    /**
     * @param tag
     */
    public SaveData(String tag) {
        // For tag "user" the keys are "SaveData_user" for the value and "SaveData_TypeTag_user"
        // for its type.
        this.tag = "SaveData_" + tag;
        type_tag = "SaveData_TypeTag_" + tag;
    }

    /**
     * 设置值
     *
     * @param data
     */
    public void set(T data) {
        synchronized (this) {
            this.data = data;
            if (null != data && null != applicationContext) {
                // A value of an unsupported type stays in memory but is not persisted.
                DATA_TYPE dataType = getDataTypeByClass(data.getClass());
                if (null == dataType)
                    return;
                LzcDbHelper.saveDataByType(applicationContext, tag, data, dataType);
                // The ordinal is stored, so reordering the DATA_TYPE constants changes how
                // existing saved values are read.
                LzcDbHelper.saveInt(applicationContext, type_tag, dataType.ordinal());
            } else if (null != applicationContext) {
                // null clears the stored value, so get() does not load it back.
                LzcDbHelper.clearData(applicationContext, tag);
            }
        }
    }

    /**
     * 获取数据类型
     *
     * @param valueClass
     * @return
     */
    private DATA_TYPE getDataTypeByClass(Class valueClass) {
        DATA_TYPE dataType = null;
        // Boxed types are checked before Serializable because they all implement Serializable too,
        // so a String is saved as a string and not serialized.
        if (Integer.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_Int;
        else if (Long.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.DATA_TYPE_Long;
        else if (Float.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_Float;
        else if (Double.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_Double;
        else if (Boolean.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_Bool;
        else if (String.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_String;
        else if (Serializable.class.isAssignableFrom(valueClass))
            dataType = DATA_TYPE.Data_Type_Serializable;
        return dataType;
    }

    /**
     * 获取值
     *
     * @return 获取数据
     */
    public T get() {
        synchronized (this) {
            // The stored value is loaded lazily, only while the cache is null; -1 means no type
            // was ever saved.
            if (null == data && null != applicationContext) {
                int typeIndex = LzcDbHelper.getInt(applicationContext, type_tag, -1);
                if (typeIndex != -1)
                    data = (T) LzcDbHelper.getDataByType(applicationContext, tag, DATA_TYPE.values()[typeIndex], null);
            }
            return data;
        }
    }

    /**
     * 重新读取已经保存的值
     */
    public void reload() {
        synchronized (this) {
            if (null != applicationContext) {
                // Unlike get, reload reads the store even when a value is cached, but keeps the
                // cache if no type was saved.
                int typeIndex = LzcDbHelper.getInt(applicationContext, type_tag, -1);
                if (typeIndex != -1)
                    data = (T) LzcDbHelper.getDataByType(applicationContext, tag, DATA_TYPE.values()[typeIndex], null);
            }
        }
    }

    /**
     * 清除数据
     */
    synchronized public void clear() {
        LzcDbHelper.clearData(applicationContext, tag);
        data = null;
    }

    public String getTag() {
        return tag;
    }
}
