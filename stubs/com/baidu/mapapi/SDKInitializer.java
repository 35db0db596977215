package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK initializer: records consent and the coordinate type. */
public class SDKInitializer {
    private static boolean agreed;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context context) {
        if (!agreed)
            throw new com.baidu.mapapi.common.BaiduMapSDKException("privacy not agreed");
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
