package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for the Play services check: the Maps stand-in is always there, so it answers SUCCESS. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
