package com.torveria.lzclib.storage;

/**
 * Where stored data may be kept, from shared card to app-private.
 */
public enum StoreMedium {
    SDCard,//sdcard
    External,//other storage
    Private//private to this app
}
