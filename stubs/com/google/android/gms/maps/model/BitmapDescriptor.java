package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the Google Maps icon: holds the bitmap or resource id it came from. */
public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
