package com.baidu.location;

/**
 * Stand-in for the location SDK's options: the interval between fixes (under 1000 ms: one fix per
 * start or request), whether to look up the address, whether to use GPS, and the coordinate type
 * (the stand-in reports Android's own coordinates whatever is asked).
 */
public class LocationClientOption {
    String coorType;
    int scanSpan;
    boolean needAddress;
    boolean openGps;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
