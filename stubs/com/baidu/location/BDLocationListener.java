package com.baidu.location;

/**
 * Stand-in for the location SDK's listener: told of each fix on the main looper.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
