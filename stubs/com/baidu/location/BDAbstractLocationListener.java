package com.baidu.location;

/** Stand-in for the Baidu location callback base class. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
