/*
 * Declares a single callback that receives the int id of a clicked element.
 */
package com.brarefen.ar.controllers.views.floatingtree;

public interface ElementClickListener {
    void OnElementClick(int id);
}
