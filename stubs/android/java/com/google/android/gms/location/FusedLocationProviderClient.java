// Stand-in for Play services' FusedLocationProviderClient: no Play services here; it hands the
// request on to android.location.LocationManager's network provider, at most one update per
// fastest interval, and passes each location to the callback as a one-location LocationResult.
// Under Robolectric a start or test gives the location through the LocationManager, e.g.
//     shadowOf(locationManager).simulateLocation(location)   // location's provider "network"
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * A null looper means the calling thread's looper, as with LocationManager.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.fastestInterval, 0,
                location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location))), looper);
        return Tasks.forResult(null);
    }
}
