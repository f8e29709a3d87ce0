/*
 * Holds the custom permission name string as a compile-time constant.
 */
package com.ixnevan.youyoucar;

public final class Manifest {

    public static final class permission {

        public static final String Permission = "com.lzc_lib.store_StoreMsgStub_DataChangeAction.Permission";
    }


}
