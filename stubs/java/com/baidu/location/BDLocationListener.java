/* Stand-in for the Baidu location SDK's listener type: receives each location the client finds. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
