/*
 * Setters change nothing here, unlike AMap's.
 */
package com.amap.api.maps;

/** Stand-in for the AMap controls settings. */
public class UiSettings {
    public void setLogoBottomMargin(int margin) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
