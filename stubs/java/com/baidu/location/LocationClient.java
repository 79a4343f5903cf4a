/* Stand-in for the Baidu location SDK's LocationClient, a device: when started it reads Android's
 * own last known location (LocationManager) and, if asked, its city (Geocoder), and reports it to
 * the registered listeners on the main thread, again every scanSpan ms when that is 1000 or more.
 * getLastKnownLocation keeps the latest real fix. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Runnable mLocate = this::locate;
    private LocationClientOption mOption = new LocationClientOption();
    private BDLocation mLastKnownLocation;

    public LocationClient(Context context) {
        mContext = context;
    }

    public LocationClientOption getLocOption() {
        return mOption;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    public void stop() {
        mHandler.removeCallbacks(mLocate);
    }

    /**
     * @return the latest location found since start, or null
     */
    public BDLocation getLastKnownLocation() {
        return mLastKnownLocation;
    }

    /**
     * The newest fix of all enabled providers wins.
     */
    private void locate() {
        Location best = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // As the SDK does, a failed attempt is reported too: no position (NaN) and no city.
        BDLocation result = new BDLocation(Double.NaN, Double.NaN, null);
        if (best != null) {
            result = new BDLocation(best.getLatitude(), best.getLongitude(),
                    mOption.mIsNeedAddress ? findCity(best) : null);
            mLastKnownLocation = result;
        }
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(result);
        }
        if (mOption.scanSpan >= 1000) mHandler.postDelayed(mLocate, mOption.scanSpan);
    }

    private String findCity(Location location) {
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
