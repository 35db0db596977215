package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Stand-in for the Google map fragment: a plain view that hands its map over on the main thread. */
public class MapFragment extends Fragment {
    /**
     * Unlike the real fragment, this one never loads a map; getMapAsync hands over this plain
     * object.
     */
    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns an empty FrameLayout, where the real fragment returns a drawn map view.
        return new FrameLayout(getActivity());
    }
}
