/* Stand-in for the Baidu location SDK's LocationClientOption: how often to locate and whether to
 * look up the city. */
package com.baidu.location;

public class LocationClientOption {

    /**
     * Milliseconds between locations; below 1000 the client locates once per start.
     */
    public int scanSpan;
    boolean mIsNeedAddress;

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
