/*
 * Every accessor opens the same private file through getPreferences and writes with apply. A write
 * returns before it reaches disk, but later reads in the same process already see it.
 */
package com.lanvazo.studentliaison.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's values in one shared preferences file. The keys are the strings listed
 * in AccessMySharedPref; writing a null string removes the entry.
 */
public class MySharedPreference {

    private static final String PREF_NAME = "student_liaison_pref";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app's user id.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        // Throws ClassCastException if the key holds a non-string value, such as one stored by
        // writeInteger.
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int readInteger(Context context, String key, int defValue) {
        // defValue is returned only when the key is absent.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }
}
