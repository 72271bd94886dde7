/*
 * Holds public path strings, a base URL and an optional Location, plus the screen density read
 * once from the given context at construction. The coordinate getters return null until a location
 * is assigned.
 */
package com.brarefen.ar.controllers;

import android.content.Context;
import android.location.Location;

public final class ApiConfig {
    public String mediaPath;
    public String userPath;
    public String actionPath;
    public String placePath;
    public String searchPath;
    public String cityPath;
    public String tokenPath;
    public String trackPath;
    public Location location;

    private Context context;
    private int densityDpi;

    public String baseUrl = "http://apidev.example";


    public ApiConfig(Context context) {
        this.context = context;

        this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public String getLongitude() {
        if (this.location != null) {
            // Concatenating with an empty string gives the Double.toString form, for example 12.5
            // becomes "12.5".
            return this.location.getLongitude() + "";
        }
        return null;
    }

    public String getLatitude() {
        if (this.location != null) {
            return this.location.getLatitude() + "";
        }
        return null;
    }
}
