/*
 * Delivers device locations to an ILocationChangeListener from one of two sources. One is the
 * LocationManager network provider, with this object registered as the LocationListener; the other
 * is the Play services fused client with its own callback. Both request paths and the last-known
 * lookup first check coarse location permission, and without it they do nothing or return null.
 * The listener, activity and LocationManager are fixed at construction. The fused client and
 * callback are replaced on each fused request and kept so that removeLocationUpdates can stop both
 * sources together.
 */
package strangers.chat.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

import strangers.chat.Interface.ILocationUtil;
import strangers.chat.ListenerInterfaces.ILocationChangeListener;

public class LocationUtil implements android.location.LocationListener, ILocationUtil {

    /**
     * Used for the permission check and as the context for the fused client, for this object's
     * whole lifetime.
     */
    private Activity activity;
    private ILocationChangeListener locationChangeListener;
    /**
     * Obtained once in the constructor and shared by the network-provider path, the last-known
     * lookup and removeLocationUpdates.
     */
    private LocationManager locationManager;
    /**
     * Null until locationUsingFusedLocation first runs with permission; with locationCallback it
     * identifies the active fused request.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback;

    public LocationUtil(Activity activity, ILocationChangeListener locationChangeListener){
        this.activity = activity;
        this.locationChangeListener = locationChangeListener;
        this.locationManager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
    }


    @SuppressLint("MissingPermission")
    public void locationUsingNetworkProvider() {
        // A minimum time and distance of 0 ask for every update the provider produces, and each
        // one arrives at onLocationChanged(Location).
        if(checkLocationPermission()) locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0,
                    0, this);
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnowLocationUsingBestProvider(){
        if(checkLocationPermission()){
            // Empty Criteria sets no requirements, and false lets a disabled provider be chosen;
            // the result is that provider's cached fix, which is null when none exists.
            return locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(),false));
        }
        else {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public void locationUsingFusedLocation() {
        if(checkLocationPermission()){
            //Use fused location
            // A request made earlier is removed first, so repeated calls do not add callbacks.
            if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            LocationRequest request = LocationRequest.create();
            // Asks for an update every 60 seconds but accepts them as often as every 5 seconds
            // when other requests produce them; low-power priority trades accuracy for battery.
            request.setInterval(60 * 1000);
            request.setFastestInterval(5 * 1000);
            request.setPriority(LocationRequest.PRIORITY_LOW_POWER);

            // A null looper runs callbacks on the calling thread's looper, so the calling thread
            // must have one, for example the UI thread. Each call creates a new client and
            // callback and keeps both, so removeLocationUpdates can end them.
            mFusedLocationClient.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            if (locationResult == null) {
                                return;
                            }
                            // Only the first non-null location in a batch is forwarded, and the
                            // rest of that result is dropped.
                            for (Location location : locationResult.getLocations()) {
                                if (location != null) {
                                    locationChangeListener.onLocationChange(location);
                                    return;
                                }
                            }
                        }
                    },
                    null);
        }
    }

    /**
     * Ends the network-provider and fused updates that this object asked for; the screen that
     * made it calls this when its view goes.
     */
    public void removeLocationUpdates() {
        locationManager.removeUpdates(this);
        if (mFusedLocationClient != null) mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLocationChanged(Location location) {
        locationChangeListener.onLocationChange(location);
    }

    @Override
    public void onFlushComplete(int requestCode) {

    }

    /**
     * Batched deliveries are not forwarded, because this empty override replaces the default that
     * would split them into single-location calls.
     */
    @Override
    public void onLocationChanged(List<Location> locations) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * A grant of ACCESS_COARSE_LOCATION alone satisfies this check, and every request path in the
     * class depends on it.
     */
    private boolean checkLocationPermission() {

        if (ContextCompat.checkSelfPermission(activity,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
           return true;
        }
        else return false;
    }

    private void turnGPSOn(){
        if(!((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){ //if gps is disabled
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

}
