package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** Stand-in for the Baidu map SDK icon: holds the bitmap, resource id or asset it came from. */
public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;
    public final String asset;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String asset) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.asset = asset;
    }

    /**
     * Does nothing here; the Baidu SDK releases the held bitmap.
     */
    public void recycle() {
    }
}
