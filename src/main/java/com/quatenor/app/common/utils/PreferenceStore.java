/*
 * Every call fetches the application's default shared preferences. getString reads with the key's
 * default, and put picks the typed setter by the value's runtime type.
 */
package com.quatenor.app.common.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatenor.app.ECApplication;

import java.io.InvalidClassException;

/**
 * Reads and writes the app's settings (PreferenceKey) in the default shared preferences.
 */
public class PreferenceStore {

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ECApplication.getInstance());
    }

    /**
     * If nothing is stored, the default comes back, e.g. "" for SETTING_CHATTING_CONTACTID.
     */
    public static String getString(PreferenceKey key) {
        return getPreferences().getString(key.getKey(), (String) key.getDefaultValue());
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float value.
     *
     * @param commit true writes at once, false in the background
     * @throws InvalidClassException for a value of any other type
     */
    public static void put(PreferenceKey key, Object value, boolean commit)
            throws InvalidClassException {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Null is checked first, so the final branch never sees null. Storing null removes the
        // entry, after which getString returns the default again.
        if (value == null || value instanceof String) {
            editor.putString(key.getKey(), (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key.getKey(), (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key.getKey(), (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.getKey(), (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key.getKey(), (Float) value);
        } else {
            // The editor is dropped unsaved, so nothing is written.
            throw new InvalidClassException(value.getClass().getName());
        }
        if (commit) {
            // commit writes before returning, while apply queues the write; either way, later
            // reads in the process see the new value.
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
