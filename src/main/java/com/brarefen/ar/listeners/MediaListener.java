/*
 * Callback told when media is cleared or a new MODELMedia arrives.
 */
package com.brarefen.ar.listeners;

import com.brarefen.ar.models.MODELMedia;

public interface MediaListener
{
    void onClear();
    void onMedia( MODELMedia modelMedia );
}
