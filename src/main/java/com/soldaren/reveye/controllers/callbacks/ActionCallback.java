/*
 * Lets a caller be told whether an action found results or found none.
 */
package com.soldaren.reveye.controllers.callbacks;

public interface ActionCallback {
  void onResultsFound();

  void onNoResults();
}
