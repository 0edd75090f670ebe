/* Stand-in for the Baidu location SDK (not served by any registry): receives located positions. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int type);
}
