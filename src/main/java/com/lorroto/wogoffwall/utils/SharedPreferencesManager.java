/*
 * Thin wrapper over one private SharedPreferences file, with overloaded get and put methods for
 * float, int, long, String, String set and boolean values. Each put or remove opens a fresh editor
 * and commits it synchronously, so the value is on disk when the call returns. The static type of
 * the default or value argument picks the overload. A key must be read with the type it was
 * written with, because SharedPreferences throws ClassCastException on a mismatch.
 */
package com.lorroto.wogoffwall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharedPreferencesManager {
    private SharedPreferences mPref;
    /**
     * Reassigned by every write method, so it holds no pending edits between calls.
     */
    private SharedPreferences.Editor mEditor;

    private final String PREF_NAME = "com.pptems.voicestock.pref";

    private Context mContext;

    public SharedPreferencesManager(Context context) {
        this.mContext = context;
        // MODE_PRIVATE keeps the file private to this app. Every manager opened with this name
        // reads and writes the same stored data, so separate instances see each other's writes.
        mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public float get(String key, float defValue) {
        return mPref.getFloat(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return mPref.getLong(key, defValue);
    }

    public String get(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    /**
     * Returns null rather than an empty set when the key is absent.
     */
    public Set<String> get(String key) {
        return mPref.getStringSet(key, null);
    }

    public boolean get(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }


    public void put(String key, float value) {
        mEditor = mPref.edit();
        mEditor.putFloat(key, value);
        // commit blocks the calling thread until the change is written to disk.
        mEditor.commit();
    }

    public void put(String key, int value) {
        mEditor = mPref.edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void put(String key, long value) {
        mEditor = mPref.edit();
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void put(String key, String values) {
        mEditor = mPref.edit();
        mEditor.putString(key, values);
        mEditor.commit();
    }

    public void put(String key, Set<String> values) {
        mEditor = mPref.edit();
        mEditor.putStringSet(key, values);
        mEditor.commit();
    }

    public void put(String key, boolean value) {
        mEditor = mPref.edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }


    public void remove(String key) {
        mEditor = mPref.edit();
        mEditor.remove(key);
        mEditor.commit();
    }

    public void removeAll() {
        mEditor = mPref.edit();
        // Clears every key in this file, including the "app_" key used by the package receiver.
        mEditor.clear();
        mEditor.commit();
    }
}
