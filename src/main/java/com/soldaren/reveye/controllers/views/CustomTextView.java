/*
 * A TextView that sets the typeface FontManager returns for R.string.font_Light as soon as it is
 * built.
 */
package com.soldaren.reveye.controllers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldaren.reveye.R;
import com.soldaren.reveye.utils.FontManager;

/**
 * A TextView in the app font.
 */
public class CustomTextView extends TextView {

  /**
   * Only the two-argument form exists, as used when inflating from XML.
   */
  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface(FontManager.getInstance().getTypeface(context, R.string.font_Light));
  }
}
