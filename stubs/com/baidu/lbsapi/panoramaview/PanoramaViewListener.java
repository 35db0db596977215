package com.baidu.lbsapi.panoramaview;

/** Stand-in for the Baidu panorama callback. */
public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMessage(String message, int type);

    void onMoveEnd();

    void onMoveStart();

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String json);
}
