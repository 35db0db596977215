package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for the Google Maps initializer. */
public class MapsInitializer {
    /**
     * Always returns 0 (success) and initializes nothing.
     */
    public static int initialize(Context context) {
        return 0;
    }
}
