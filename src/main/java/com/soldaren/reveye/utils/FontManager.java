/*
 * Eagerly created singleton that turns a string resource id into a font name and hands it, with
 * the context, to TypefaceCache for the Typeface.
 */
package com.soldaren.reveye.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Asset fonts named by string resources, loaded through TypefaceCache.
 */
public class FontManager {

  private static final FontManager instance = new FontManager();

  public static FontManager getInstance() {
    return instance;
  }

  public Typeface getTypeface(Context context, int fontNameResId) {
    return TypefaceCache.getTypeface(context.getString(fontNameResId), context);
  }
}
