package com.amap.api.location;

import android.content.Context;

/** Stand-in for the AMap location client: records the privacy notice and consent. */
public class AMapLocationClient {
    private static boolean shown, agreed;

    /**
     * Only recorded here; AMap checks this consent.
     */
    public static void updatePrivacyShow(Context context, boolean show, boolean contains) {
        shown = show && contains;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        agreed = agree;
    }
}
