/*
 * Accepts a string whose trimmed form is 11 characters starting with 1.
 */
package com.ixnevan.youyoucar.Untils;

public class PhoneUntil {

    public static boolean VerifyPhone(String phone){
        if(phone!=null && phone.trim().startsWith("1") && phone.trim().length()==11){
            return true;
        }
        return false;
    }

}
