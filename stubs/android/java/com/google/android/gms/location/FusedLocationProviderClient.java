// Stand-in for Play services' FusedLocationProviderClient: no Play services here; it hands the
// request on to android.location.LocationManager's network provider, at most one update per
// fastest interval, and passes each location to the callback as a one-location LocationResult.
// Under Robolectric a start or test gives the location through the LocationManager, e.g.
//     shadowOf(locationManager).simulateLocation(location)   // location's provider "network"
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    /** The LocationManager listener that stands for each callback, so it can be removed. */
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A null looper means the calling thread's looper, as with LocationManager.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.fastestInterval, 0,
                listeners.computeIfAbsent(callback, c -> location ->
                        c.onLocationResult(new LocationResult(Collections.singletonList(location)))), looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
