/*
 * Turns each start intent into one Volley POST. Every extra becomes a form field, and then the
 * stored login, the device id and the app version code are added. The request goes to the location
 * URL built from the stored domain and is queued on the shared Volley singleton. Both the response
 * listener and the error listener stop the service, so it runs only until the post has an outcome.
 */
package com.alrero.dloc.Location;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrero.dloc.Components.AppConfig;
import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.DeviceIdProvider;
import com.alrero.dloc.Components.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by the location services with one fix in its extras. It posts the fix with the stored
 * login to the location page and stops once the server replies or the request fails.
 */
public class UpdateToServerVolley extends Service {
    private StringRequest locationRequest;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final Map<String, String> params = new HashMap<>();

            // Each extra is read with getString, so the fix must arrive as strings; a non-string
            // extra would read as null.
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet())
                params.put(key, extras.getString(key));

            HashMap<String, String> user = new AppPreferences(getApplicationContext()).getLoginDetails();
            // These fields are added after the extras, so they overwrite any extra that has the
            // same key.
            params.put("domain", user.get("domain"));
            params.put("userName", user.get("username"));
            params.put("password", user.get("password"));
            params.put("deviceId", DeviceIdProvider.getDeviceId(getApplicationContext()));
            params.put("AppVersion", AppConfig.defaultCode);

            // Volley calls getParams when it encodes the form body, and the override returns the
            // map captured above.
            locationRequest = new StringRequest(Request.Method.POST, AppConfig.buildManagerLocationUrl(user.get("domain")), (new ResponseListener()), (new ErrorListener())) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Priority getPriority() {
                    // IMMEDIATE lets this request go ahead of lower-priority requests waiting in
                    // the shared queue.
                    return Priority.IMMEDIATE;
                }
            };
            // The tag lets these posts be cancelled as a group with the queue's cancelAll.
            locationRequest.setTag("UpdateToServerVolley");

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(locationRequest);
        }
        catch (Exception e) { }

        // The system does not restart the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means binding is refused; the service is only ever started.
        return null;
    }

    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Calling stopSelf() with no start id stops the service even if a later start is still
            // waiting for its own reply.
            stopSelf();
        }
    }

    private class ErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            stopSelf();
        }
    }
}
