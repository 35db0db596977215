package com.amap.api.maps;

import android.content.Context;
import android.os.RemoteException;

/** Stand-in for the AMap initializer. */
public class MapsInitializer {
    /**
     * Does nothing here, unlike AMap's, which initialises the SDK.
     */
    public static void initialize(Context context) throws RemoteException {
    }
}
