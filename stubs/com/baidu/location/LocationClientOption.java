package com.baidu.location;

/** Stand-in for the Baidu location options. */
public class LocationClientOption {
    String coorType = "gcj02";

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Ignored here; the Baidu SDK repeats fixes at this interval.
     */
    public void setScanSpan(int span) {
    }
}
