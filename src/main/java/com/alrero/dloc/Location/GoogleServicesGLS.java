/*
 * Gets one fused location fix through a Play services GoogleApiClient and hands it to
 * UpdateToServerVolley, tagged gls "1". Each start tears down any earlier client, builds a new one
 * and connects. onConnected sends a last location younger than four minutes, subscribes to
 * high-accuracy updates when it is older, and hands the run to AndroidServicesGLS when there is
 * none. The requestingUpdates flag guards the subscription, so code that must force removal sets
 * it to true before calling stopLocationUpdates. Only the first fix per start is sent; the service
 * then stops, and onDestroy releases the client.
 */
package com.alrero.dloc.Location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.DateTimeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Calendar;

public class GoogleServicesGLS extends Service implements
                                    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {
    /**
     * True while a subscription is taken to be active; startLocationUpdates subscribes only when
     * it is false, and stopLocationUpdates unsubscribes only when it is true.
     */
    protected Boolean requestingUpdates;

    protected GoogleApiClient googleApiClient;
    protected LocationRequest locationRequest;
    protected Location lastLocation;
    protected String statusText;

    AppPreferences sessionStore = null;

    /**
     * 0 until the first fix of the current start has been sent.
     */
    private int sendCount = 0;

    /**
     * The client and the request are built together, so the request exists before onConnected can
     * subscribe with it.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // Four minutes, one minute shorter than the platform path's limit.
            long sampleInterval = 4 * 60 * 1000L;

            // Example: a last fix 3 minutes old (180,000 ms) is sent at once; one 5 minutes old
            // leads to a subscription instead.
            if (lastLocation != null && lastLocation.getTime() > Calendar.getInstance().getTimeInMillis() - sampleInterval) {
                if (lastLocation != null) {
                    // Set to true so that the stop call below actually removes any subscription on
                    // this client.
                    requestingUpdates = true;

                    // Removal goes through the client, so it runs before the disconnect.
                    stopLocationUpdates();

                    if (googleApiClient.isConnected())
                        googleApiClient.disconnect();

                    sendLocationToServer(lastLocation);
                }
            }
            else {
                if (lastLocation != null) {
                    if (googleApiClient.isConnected()) {
                        // Cleared so that startLocationUpdates registers; fixes then arrive in
                        // onLocationChanged.
                        requestingUpdates = false;

                        startLocationUpdates();
                    }
                }
                else if (lastLocation == null) {
                    // Same forced stop and disconnect before the run is handed over.
                    requestingUpdates = true;

                    stopLocationUpdates();

                    if (googleApiClient.isConnected())
                        googleApiClient.disconnect();

                    // No fused location known: fall back to the platform location service
                    Intent i = new Intent(this, AndroidServicesGLS.class);

                    startService(i);

                    // The platform service now owns the run; stopping this one leads to its
                    // onDestroy.
                    stopSelf();
                }
            }
        }
        catch (SecurityException e) {
            // No location permission: nothing to send, so the run ends.
            stopSelf();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client; onConnected then runs the freshness check again.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Play services can't connect: the platform location service takes over the run.
        startService(new Intent(this, AndroidServicesGLS.class));

        stopSelf();
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix every 10 seconds, accepting one as often as every 5 seconds, with no
        // minimum movement and the highest accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setSmallestDisplacement(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            long sampleInterval = 4 * 60 * 1000L;

            // Updates older than four minutes are ignored, and the subscription stays active until
            // a fresh one arrives.
            if (location != null && location.getTime() > Calendar.getInstance().getTimeInMillis() - sampleInterval) {
                // Forces the stop below to unsubscribe.
                requestingUpdates = true;

                stopLocationUpdates();

                if (googleApiClient.isConnected())
                    googleApiClient.disconnect();

                sendLocationToServer(location);
            }
        }
        catch (Exception ex){ }
    }

    public void sendLocationToServer(Location location) {
        try {
            if (sendCount == 0) {
                boolean isMock = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    isMock = location.isFromMockProvider();
                else
                    isMock = !Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");

                String netType = String.valueOf(DateTimeUtils.getNetworkType(this));

                Intent i = new Intent(this, UpdateToServerVolley.class);

                i.putExtra("longitude", Double.toString(location.getLongitude()));
                i.putExtra("latitude", Double.toString(location.getLatitude()));
                i.putExtra("accuracy", Double.toString(location.getAccuracy()));
                i.putExtra("altitude", (location.hasAltitude() ? Double.toString(location.getAltitude()) : "-1"));
                i.putExtra("bearing", (location.hasBearing() ? Double.toString(location.getBearing()) : "-1"));
                i.putExtra("speed", (location.hasSpeed() ? Double.toString(location.getSpeed()) : "-1"));
                i.putExtra("provider", location.getProvider());
                i.putExtra("gls", "1");
                i.putExtra("mock", (isMock ? "1" : "0"));
                i.putExtra("networkType", netType);

                startService(i);

                stopLocationUpdates();
                sendCount = 1;
            }
            else {
                // Later fixes are not forwarded; the service still stops below.
                requestingUpdates = false;

                stopLocationUpdates();

                sendCount++;
            }

            // stopSelf leads to onDestroy, which unsubscribes and disconnects.
            stopSelf();
        }
        catch (Exception e) { }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A run still waiting for a fix gives way to this one: its updates and client end here.
            if (googleApiClient != null) {
                requestingUpdates = true;

                stopLocationUpdates();

                googleApiClient.disconnect();
            }

            // Fresh state for the run: nothing sent, no subscription, empty status text.
            sendCount = 0;
            requestingUpdates = false;
            statusText = "";

            // Each start gets its own client, so the connection callbacks that follow belong to
            // this run.
            buildGoogleApiClient();

            googleApiClient.connect();
        }
        catch (Exception e) { }

        // The service is not restarted if it is killed; the next alarm tick starts a new run.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (googleApiClient != null) {
            // The flag is forced to true so that any live subscription is removed before the
            // client disconnects.
            requestingUpdates = true;

            stopLocationUpdates();

            googleApiClient.disconnect();
        }

        locationRequest = null;
        googleApiClient = null;

        super.onDestroy();
    }

    protected void startLocationUpdates() {
        try {
            if (!requestingUpdates) {
                requestingUpdates = true;

                // Registers this service as the listener, so fixes arrive in onLocationChanged; a
                // failure is swallowed with the flag left at true.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
        catch (Exception ex) { }
    }

    protected void stopLocationUpdates() {
        try {
            if (requestingUpdates) {
                requestingUpdates = false;

                // Any failure is swallowed; the flag has already been cleared by then.
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
        catch (Exception ex) { }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
