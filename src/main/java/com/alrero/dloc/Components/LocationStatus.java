/*
 * Reports whether the network or GPS location provider is switched on, asking the system
 * LocationManager through the context passed at construction.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.location.LocationManager;

public class LocationStatus {
    private Context context;

    public LocationStatus(Context context) {
        this.context = context;
    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // One enabled provider is enough; permissions and whether a fix is available are not
        // checked.
        return network_enabled || gps_enabled;
    }
}
