/*
 * Callback that receives each new android Location as it changes.
 */
package strangers.chat.ListenerInterfaces;

import android.location.Location;

public interface ILocationChangeListener {
    void onLocationChange(Location location);
}
