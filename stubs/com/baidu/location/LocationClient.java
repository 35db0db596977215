package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client. start() reports the phone's position, which a run or
 * test gives as the system property "stubs.location" ("lat,lng" in WGS-84), in the asked datum.
 * Without it there is no fix and nothing is reported.
 */
public class LocationClient {
    private static boolean agreed;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final List<BDAbstractLocationListener> abstractListeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreed)
            throw new IllegalStateException("privacy not agreed");
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        abstractListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Reports at most one fix per call, posted to the main looper, because the scan span is
     * ignored. The Baidu SDK keeps reporting while started when a span of 1000 ms or more is set.
     */
    public void start() {
        started = true;
        String fix = System.getProperty("stubs.location");
        if (fix == null)
            return;
        String[] parts = fix.split(",");
        double[] point = app.coord.CoordTransform.wgs84ToGcj02(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]));
        if ("bd09ll".equals(option.coorType))
            point = app.coord.CoordTransform.gcj02ToBd09(point[0], point[1]);
        final BDLocation location = new BDLocation(point[1], point[0]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started)
                    return;
                for (BDLocationListener listener : listeners)
                    listener.onReceiveLocation(location);
                for (BDAbstractLocationListener listener : abstractListeners)
                    listener.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
