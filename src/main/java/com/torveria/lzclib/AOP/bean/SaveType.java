package com.torveria.lzclib.AOP.bean;

/**
 * Chooses the AutoSave store: XML for SharedPreferences, DB for SaveData.
 */
public enum SaveType {
    XML,
    DB
}
