/*
 * Static helpers over the default SharedPreferences. The puts use apply, so later reads in the
 * process see the value at once while the disk write happens in the background.
 */
package com.soldaren.reveye.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class Preferences {

  /** True until the user accepts the terms on a splash screen. */
  public static final String KEY_FIRST_LAUNCH = "TAG_SHOW_TERMS";
  /**
   * Same key string as KEY_FIRST_LAUNCH, so both names read and write one stored value.
   */
  public static final String KEY_SHOW_TERMS = KEY_FIRST_LAUNCH;
  public static final String tutorialKey = "TAG_SHOW_TUTORIAL";
  public static final String ctaHintKey = "TAG_SHOW_CTA_HINT";

  public static boolean getBoolean(Context context, String key, boolean defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
  }

  public static String getString(Context context, String key, String defaultValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
  }

  public static void putString(Context context, String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
  }

  /**
   * A key never written reads as false.
   */
  public static boolean isFlagSet(Context context, String key) {
    return getBoolean(context, key, false);
  }
}
