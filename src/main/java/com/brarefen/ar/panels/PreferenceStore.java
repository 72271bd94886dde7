/*
 * Writes a boolean into the app's default shared preferences; apply() saves it asynchronously.
 */
package com.brarefen.ar.panels;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceStore {
    public static void saveBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
