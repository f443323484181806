/*
 * Wraps one private SharedPreferences file for string and boolean values. Each put opens a fresh
 * editor and commits it synchronously, so the value is written when the call returns. Each get
 * falls back to the supplied default when the key is absent.
 */
package com.valtedex.ppt2_specialsoilder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private final String prefName = "com.valtedex.voicestock.pref";

    public PrefsManager(Context ctx) {
        this.context = ctx;
        prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
