/*
 * Delivers one integer position to whoever implements it.
 */
package com.soldaren.reveye.controllers.callbacks;

public interface PositionCallback {
  void onPosition(int position);
}
