/*
 * A Button whose constructor replaces the style's typeface with the one FontManager gives for
 * R.string.font_Light.
 */
package com.soldaren.reveye.controllers.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.soldaren.reveye.R;
import com.soldaren.reveye.utils.FontManager;

/**
 * A Button in the app font.
 */
public class CustomButton extends Button {

  /**
   * Only the XML-inflation constructor exists.
   */
  public CustomButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface(FontManager.getInstance().getTypeface(context, R.string.font_Light));
  }
}
