package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * Stand-in for the Baidu panorama view: a plain view. There is no imagery here; it keeps the
 * asked place and heading and reports the load as begun and ended.
 */
public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {
        ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
    }

    private PanoramaViewListener listener;
    public double longitude, latitude;
    public float heading;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here, unlike Baidu's view.
     */
    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks fire before this returns, and error never fires; Baidu's view loads over the
     * network.
     */
    public void setPanorama(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        if (listener != null) {
            listener.onLoadPanoramaBegin();
            listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"x\":%.6f,\"y\":%.6f}", longitude, latitude));
        }
    }

    public void setPanoramaHeading(float heading) {
        this.heading = heading;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
