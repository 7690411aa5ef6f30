/*
 * Sends the stored login details to the server's login endpoint with locationOff set to "1", for
 * ticks where location is switched off but a network is available. A start sends only when the
 * session store's restarted flag is set and the device is connected. The POST goes through the
 * shared Volley queue, tagged so that the response, error and destroy paths can cancel it. Both
 * the response and error handlers ignore the body, clear the helpers and stop the service.
 */
package com.alrero.dloc.Location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrero.dloc.Components.AppConfig;
import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.DeviceIdProvider;
import com.alrero.dloc.Components.NetworkChecker;
import com.alrero.dloc.Components.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

public class ManageToVolley extends Service {
    private RequestQueue requestQueue;
    private StringRequest loginRequest;

    AppPreferences sessionStore = null;
    NetworkChecker networkStatus = null;

    /**
     * Filled from the session store in sendCredentials and read again by getParams when Volley
     * builds the body.
     */
    String domain = null, userName = null, password = null, deviceId = null, isRestarted = null;

    public void sendCredentials() {
        try {
            deviceId = DeviceIdProvider.getDeviceId(this.getApplicationContext());

            HashMap<String, String> user = sessionStore.getLoginDetails();
            domain = user.get("domain");
            userName = user.get("username");
            password = user.get("password");
            isRestarted = user.get("IsRestarted");

            requestQueue = VolleySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
            // The URL is derived from the stored domain, which is also posted as a parameter.
            loginRequest = new StringRequest(Request.Method.POST, AppConfig.buildLoginUrl(domain), (new ResponseListener()), (new ErrorListener())) {
                @Override
                protected Map<String, String> getParams() {
                    // getParams runs when Volley encodes the body, so it sends the field values
                    // current at that moment, not those at construction.
                    Map<String, String> params = new HashMap<>();

                    params.put("domain", domain);
                    params.put("userName", userName);
                    params.put("password", password);
                    params.put("locationOff", "1");
                    params.put("deviceId", deviceId);
                    params.put("AppVersion", AppConfig.defaultCode);

                    return params;
                }

                @Override
                public Priority getPriority() {
                    // IMMEDIATE puts this request ahead of lower-priority ones in the shared
                    // queue.
                    return Priority.IMMEDIATE;
                }
            };

            // The tag lets cancelAll remove only this service's requests from the shared queue.
            loginRequest.setTag("ManageToVolley");

            VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(loginRequest);
        }
        catch (Exception e) { }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The helpers are built on demand and cleared by the response, error and destroy
            // paths, so a later start on the same instance rebuilds them.
            if (sessionStore == null)
                sessionStore = new AppPreferences(this.getApplicationContext());

            if (networkStatus == null)
                networkStatus = new NetworkChecker(this.getApplicationContext());

            // Without the restarted flag set, or without a connection, no request is made.
            if (sessionStore.isRestarted()) {
                if (networkStatus.isConnected())
                    sendCredentials();
            }
        }
        catch (Exception e) { }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // requestQueue is set only once sendCredentials reaches the queue lookup, so the
            // cancel is skipped when nothing was queued.
            if (requestQueue != null)
                VolleySingleton.getInstance(this.getApplicationContext()).cancelAll("ManageToVolley");

            if (loginRequest != null)
                loginRequest.cancel();

            if (sessionStore != null)
                sessionStore = null;

            if (networkStatus != null)
                networkStatus = null;
        }
        catch (Exception e) { }

        super.onDestroy();
    }

    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // The response text is not read; any reply ends the run.
            try {
                if (requestQueue != null)
                    VolleySingleton.getInstance(getApplicationContext()).cancelAll("ManageToVolley");

                if (loginRequest != null)
                    loginRequest.cancel();

                if (sessionStore != null)
                    sessionStore = null;

                if (networkStatus != null)
                    networkStatus = null;

                // Stopping leads to onDestroy, which repeats the cancel calls.
                stopSelf();
            }
            catch (Exception e) { }
        }
    }

    private class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // An error ends the run the same way a response does; no retry is made here.
            try {
                if (requestQueue != null)
                    VolleySingleton.getInstance(getApplicationContext()).cancelAll("ManageToVolley");

                if (loginRequest != null)
                    loginRequest.cancel();

                if (sessionStore != null)
                    sessionStore = null;

                if (networkStatus != null)
                    networkStatus = null;

                stopSelf();
            }
            catch (Exception e) { }
        }
    }
}
