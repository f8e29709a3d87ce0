/*
 * Maps a StoreType to its IStorage; only DB is handled, returning whatever DBStorage.getInstance
 * gives for the context.
 */
package com.torveria.lzclib.storage;

import android.content.Context;

public class StorageFactory {
    public enum StoreType{DB,FILE,XML}
    public static IStorage getInstance(Context context,StoreType storeType){
        switch (storeType){
            case DB:
                return DBStorage.getInstance(context);
            default:
                // FILE and XML both reach this branch.
                throw new IllegalArgumentException("Type " + storeType.name() + " is not supported.");
        }
    }

}
