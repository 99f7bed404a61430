// Stand-in for the Baidu location SDK (a device): listener base class with the SDK's optional hotspot callback.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    public void onConnectHotSpotMessage(String message, int state) {
    }
}
