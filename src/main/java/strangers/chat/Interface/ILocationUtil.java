/*
 * Declares location lookups: last known location, fused or network-provider updates, and removing
 * updates.
 */
package strangers.chat.Interface;

import android.location.Location;

public interface ILocationUtil {

    Location getLastKnowLocationUsingBestProvider();

    void locationUsingFusedLocation();

    void locationUsingNetworkProvider();

    void removeLocationUpdates();
}
