/*
 * Loads a font from assets once per name and keeps it in a static map, so later calls with the
 * same name reuse that Typeface.
 */
package com.soldaren.reveye.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Caches typefaces loaded from the app's assets.
 */

public class TypefaceCache {

  private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

  public static Typeface getTypeface(String fontName, Context context) {

    Typeface typeface = typefaces.get(fontName);
    if ( typeface == null ) {
      try {
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
      } catch ( Exception e ) {
        // A failed load returns null and caches nothing, so the next call tries again.
        return null;
      }
      typefaces.put(fontName, typeface);
    }
    return typeface;
  }
}
