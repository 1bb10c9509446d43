/*
 * Static screen size and density values are filled from the given context by the constructor;
 * until an instance is made they stay 0. Distances are great-circle, in kilometres, by the
 * haversine formula.
 */
package strangers.chat.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class MeasureUtils {

    private Context context;
    public static int screenHeight;
    public static int screenWidth;
    public static final double RADIUS_OF_EARTH = 6371; // km
    public static float dpToPx;

    private static final String TAG = "MeasureUtils";

    public MeasureUtils(@NonNull Context context) {
        this.context = context;
        setScreenParameters();
    }

    private void setScreenParameters(){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        dpToPx = Resources.getSystem().getDisplayMetrics().density;
    }


    /**
     * Each array holds longitude at index 0 and latitude at index 1, the order GeoLocation
     * coordinates use, so the values are swapped into the lat/lng parameters.
     */
    public static double distance(Double[] a, Double[] b){
        return distance(a[1], a[0], b[1], b[0]);
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians((lat2 - lat1));
        double dLng = Math.toRadians((lng2 - lng1));
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * sindLng * sindLng;
        // c is the central angle in radians: (0,0) to (0,1) gives about 0.01745, and 6371 ×
        // 0.01745 ≈ 111.2 km.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return RADIUS_OF_EARTH * c;
    }

}
