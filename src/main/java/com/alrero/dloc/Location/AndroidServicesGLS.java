/*
 * Gets one location fix from the platform LocationManager and hands it to UpdateToServerVolley as
 * string extras. Each start resets the send counter and tries the last known fix of the best
 * enabled provider. A fix younger than five minutes is sent at once; otherwise updates are
 * requested, and the first fresh one is sent from onLocationChanged. Only the first fix per start
 * is forwarded, and the service stops itself after any send attempt.
 */
package com.alrero.dloc.Location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.alrero.dloc.Components.DateTimeUtils;

import java.util.Calendar;

public class AndroidServicesGLS extends Service implements LocationListener {
    private LocationManager locationManager;
    Criteria criteria;
    /**
     * 0 means nothing has been sent since the last start; it is set to 1 by the send and counted
     * up by any later fix.
     */
    private int sendCount = 0;

    private void requestSingleLocation() {
        String provider;

        try {
            locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

            criteria = new Criteria();
            // An empty Criteria places no constraints; true limits the choice to enabled
            // providers.
            provider = locationManager.getBestProvider(criteria, true);

            Location location = locationManager.getLastKnownLocation(provider);

            // Five minutes, used both as the freshness limit and as the minimum time between
            // requested updates.
            Long sampleInterval = 5 * 60 * 1000L;

            // Example: a fix taken 4 minutes ago is 240,000 ms old, under the 300,000 ms limit,
            // and is sent; one 6 minutes old leads to an update request, with a minimum distance
            // of 1 metre, instead.
            if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - sampleInterval) {
                // Drops any listener registration this instance still holds from an earlier start
                // before sending.
                locationManager.removeUpdates(this);
                sendLocationToServer(location);
            }
            else
                locationManager.requestLocationUpdates(provider, sampleInterval, 1, this);
        }
        catch (Exception ex) { }
    }

    public void sendLocationToServer(Location location) {
        try {
            if (sendCount == 0) {
                boolean isMock = false;

                // From API 18 the fix itself says whether it is mocked; earlier devices only
                // expose the global allow-mock setting, where any value other than "0" counts as
                // mocked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    isMock = location.isFromMockProvider();
                else
                    isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");

                String netType = String.valueOf(DateTimeUtils.getNetworkType(this));

                Intent i = new Intent(this, UpdateToServerVolley.class);

                i.putExtra("longitude", Double.toString(location.getLongitude()));
                i.putExtra("latitude", Double.toString(location.getLatitude()));
                i.putExtra("accuracy", Double.toString(location.getAccuracy()));
                // Missing altitude, bearing or speed is sent as "-1"; every value travels as a
                // string.
                i.putExtra("altitude", (location.hasAltitude() ? Double.toString(location.getAltitude()) : "-1"));
                i.putExtra("bearing", (location.hasBearing() ? Double.toString(location.getBearing()) : "-1"));
                i.putExtra("speed", (location.hasSpeed() ? Double.toString(location.getSpeed()) : "-1"));
                i.putExtra("provider", location.getProvider());
                // gls "0" tags fixes from this platform path; GoogleServicesGLS sends "1".
                i.putExtra("gls", "0");
                i.putExtra("mock", (isMock ? "1" : "0"));
                i.putExtra("networkType", netType);

                startService(i);
                sendCount = 1;
            }
            else
                sendCount++;

            // The service stops on every call, so a duplicate fix also ends it.
            stopSelf();
        }
        catch (Exception e) { }
    }

    @Override
    public void onCreate() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            sendCount = 0;

            requestSingleLocation();
        }
        catch (Exception e) { }

        // The service is not restarted if it is killed; the next alarm tick starts a new run.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        criteria = null;
        locationManager = null;

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startid) { }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Long sampleInterval = 5 * 60 * 1000L;

            // Same five-minute freshness test as the last-known check; older fixes are ignored and
            // the listener stays registered.
            if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - sampleInterval) {
                locationManager.removeUpdates(this);
                sendLocationToServer(location);
            }
        }
        catch (Exception ex) { }
    }

    @Override
    public IBinder onBind(Intent arg0) { return null; }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }
}
