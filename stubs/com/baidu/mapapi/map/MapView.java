package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the Baidu map view: a plain layout that holds one BaiduMap. */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    /**
     * Does nothing here; a Baidu map view frees its renderer on destroy.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
