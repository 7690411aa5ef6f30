/*
 * Picks the best enabled location provider and seeds the fix from that provider's last known
 * location. It then registers itself for every update, and each onLocationChanged replaces the
 * stored fix. Every getter reads the stored fix directly, so callers check isProviderAvailable
 * first. If anything in setup throws, the exception is swallowed and the tracker simply has no
 * fix. stopLocationUpdates unregisters the listener.
 */
package com.alrero.dloc.Location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The newest fix of the best enabled LocationManager provider, kept up to date until
 * stopLocationUpdates. It may be built off the main thread.
 */
public class LocationTracker implements LocationListener {
    private LocationManager locationManager;
    private Location location;

    public LocationTracker(Activity activity) {
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            // Passing true limits the choice to enabled providers, and an empty Criteria lets any
            // of them qualify.
            String provider = locationManager.getBestProvider(new Criteria(), true);

            location = locationManager.getLastKnownLocation(provider);
            // Zero minimum time and zero minimum distance ask for every update. Passing the main
            // looper delivers callbacks there even when this constructor runs on a thread without
            // a looper.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
        catch (Exception e) { }
    }

    public boolean isProviderAvailable() {
        // This is also false when the provider had no last known fix and no update has arrived
        // yet.
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getAccuracy() {
        return location.getAccuracy();
    }

    public String getProvider() {
        return location.getProvider();
    }

    public String getMockStatus() {
        return location.isFromMockProvider() ? "1" : "0";
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new fix replaces the old one without comparison, so the newest fix wins whatever its
        // accuracy.
        this.location = location;
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
