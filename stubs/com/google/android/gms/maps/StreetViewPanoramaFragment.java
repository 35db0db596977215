package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for the Street View fragment: a plain view that hands its panorama over. */
public class StreetViewPanoramaFragment extends Fragment {
    private final StreetViewPanorama panorama = new StreetViewPanorama();

    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty FrameLayout, where the real fragment shows a Street View panorama.
        return new FrameLayout(getActivity());
    }
}
