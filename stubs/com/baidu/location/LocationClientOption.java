/* Stand-in for the Baidu location SDK (not served by any registry): what a LocationClient does. */
package com.baidu.location;

public class LocationClientOption {
    boolean needAddress, openGps;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Coordinates are given as Android reports them, without conversion. */
    public void setCoorType(String coorType) {
    }

    /** A fix is waited for until stop(). */
    public void setTimeOut(int timeOut) {
    }

    /** Every enabled provider is used. */
    public void setLocationMode(LocationMode mode) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
