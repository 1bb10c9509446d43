/*
 * Keeps the user's profile in step with the device: one method reverse-geocodes a new position
 * into a GeoLocation, and the other fills in default age and distance filters. Each writes the new
 * values into the given profile first. It then sends a fresh profile object holding only the
 * changed fields through SwipeActivityNetworkCalls. On success it stores the full profile as
 * InMemoryCache.myself, and on failure it shows a toast.
 */
package strangers.chat.Utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import strangers.chat.Model.common.GeoLocation;
import strangers.chat.Model.common.RangeFilter;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.memory_cache.InMemoryCache;

public class UserInfoUtil {


    public static void updateUserLocationInfo(Location location, UserProfileDTO userProfileDTO, Activity activity) {

        // A null activity, profile or location makes the whole call do nothing.
        if(activity != null && userProfileDTO != null && location != null) {

            boolean shouldUpdateLocationToServer = false;
            // Stored coordinates are [longitude, latitude] and are compared exactly. A missing
            // location or any change in either value triggers a lookup, while a repeat of the same
            // fix does nothing.
            if(userProfileDTO.getLocation() == null || userProfileDTO.getLocation().getCoordinates() == null ||
                    userProfileDTO.getLocation().getCoordinates()[0] != location.getLongitude() ||
                    userProfileDTO.getLocation().getCoordinates()[1] != location.getLatitude())
                shouldUpdateLocationToServer = true;

            if(shouldUpdateLocationToServer) {

                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();
                // accessing geocoder object so as to retrieve city and state name for given latitude and longitude
                Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
                List<Address> addresses = null;
                // An IOException leaves addresses null, which skips the rest, so the profile keeps
                // its old location and nothing is sent.
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
                    // Only the first match is used. City is the sub-admin area with the word
                    // Division removed, so "X Division" becomes "X"; state is the admin area and
                    // country is the country code.
                    String city = addresses.get(0).getSubAdminArea();
                    if(city != null && city.contains("Division")) {
                        city = city.replace("Division", "").trim();
                    }
                    String state = addresses.get(0).getAdminArea();
                    String country = addresses.get(0).getCountryCode();

                    GeoLocation geoLocation = new GeoLocation();
                    geoLocation.setType("Point");
                    // Longitude comes first, the order the change check above reads and
                    // MeasureUtils.distance expects.
                    geoLocation.setCoordinates(new Double[]{longitude, latitude});
                    geoLocation.setCity(city);
                    geoLocation.setState(state);
                    geoLocation.setCountry(country);
                    // The local profile changes before the server replies, so it holds the new
                    // location even if the update later fails.
                    userProfileDTO.setLocation(geoLocation);

                    UserProfileDTO pushingUserProfileDTO = new UserProfileDTO();
                    pushingUserProfileDTO.setLocation(geoLocation);
                    if(pushingUserProfileDTO.getLocation() != null)
                        SwipeActivityNetworkCalls.updateUserProfileDTO(activity, pushingUserProfileDTO,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        InMemoryCache.myself = userProfileDTO;
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "Error updating location", Toast.LENGTH_SHORT).show();
                                    }
                                });


                }
            }
        }


    }

    /**
     * userProfileDTO must be non-null. A filter missing either bound is replaced whole, so an age
     * filter with lower 25 and upper null becomes 18 to 50.
     */
    public static void setAgeNDistanceRangeIfNotInitialized(Activity activity, UserProfileDTO userProfileDTO){

        UserProfileDTO pushingUserProfileDTO = new UserProfileDTO();

        if(userProfileDTO.getAgeRangeFilter() == null ||
        userProfileDTO.getAgeRangeFilter().getLower() == null ||
                userProfileDTO.getAgeRangeFilter().getUpper() == null){

            RangeFilter rangeFilter = new RangeFilter(18, 50);
            userProfileDTO.setAgeRangeFilter(rangeFilter);
            pushingUserProfileDTO.setAgeRangeFilter(rangeFilter);
        }

        if(userProfileDTO.getDistanceRangeFilter() == null ||
        userProfileDTO.getDistanceRangeFilter().getLower() == null ||
                userProfileDTO.getDistanceRangeFilter().getUpper() == null){
            RangeFilter rangeFilter = new RangeFilter(0, 80);
            userProfileDTO.setDistanceRangeFilter(rangeFilter);
            pushingUserProfileDTO.setDistanceRangeFilter(rangeFilter);
        }

        // When both filters were already complete, the push object stays empty and no request is
        // sent.
        if(pushingUserProfileDTO.getAgeRangeFilter() != null || pushingUserProfileDTO.getDistanceRangeFilter() != null)
            SwipeActivityNetworkCalls.updateUserProfileDTO(activity, pushingUserProfileDTO,
                    new Runnable() {
                        @Override
                        public void run() {
                            InMemoryCache.myself = userProfileDTO;
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error updating age/distance range", Toast.LENGTH_SHORT).show();
                        }
                    });

    }

}
