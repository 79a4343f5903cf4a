/*
 * Immutable carrier of a BDLocation and a cache flag, both fixed in the constructor.
 * IndexFragment's subscriber reads only the location's city from it.
 */
package anew.zhongrongsw.com.event;

import com.baidu.location.BDLocation;

public class LocationEvent {

    private final BDLocation bdLocation;
    private final boolean cache;

    public LocationEvent(BDLocation bdLocation, boolean cache){
        this.bdLocation = bdLocation;
        this.cache = cache;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public boolean isCache() {
        return cache;
    }
}
