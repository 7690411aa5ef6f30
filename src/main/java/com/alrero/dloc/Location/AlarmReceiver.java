/*
 * Runs on each tick of the repeating alarm: it reads the logged-in user's daily window and
 * interval, then either moves the alarm to the next morning once the window's end has passed or
 * starts one location run. With location enabled, the run goes to the Play services tracker when
 * it is available and to the platform tracker otherwise. With location off but a network
 * connection, it starts the service that reports location as off. Each tick also sets the shared
 * session store's restarted flag, which that reporting service checks before sending. The helpers
 * are built fresh on each tick and cleared in the finally block.
 */
package com.alrero.dloc.Location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.DateTimeUtils;
import com.alrero.dloc.Components.LocationStatus;
import com.alrero.dloc.Components.LoginPreferences;
import com.alrero.dloc.Components.NetworkChecker;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    AppPreferences sessionStore;

    LoginPreferences scheduleSettings = null;
    LocationStatus locationStatus = null;
    NetworkChecker networkStatus = null;

    String domainCache = null, userNameCache = null, passwordCache = null, restartedFlag = null, deviceIdCache = null;

    public void onReceive(Context context, Intent intent) {
        final int DEFAULT_START_HOUR = 9;
        final int DEFAULT_END_HOUR = 21;
        final int DEFAULT_INTERVAL_MINUTES = 30;

        int start_Hour = DEFAULT_START_HOUR;
        int start_Min = 0;
        int end_Hour = DEFAULT_END_HOUR;
        int end_Min = 0;
        int interval_minutes = DEFAULT_INTERVAL_MINUTES;
        String schedule_Morning = null;
        String schedule_Evening = null;

        // The finally block clears every helper, so this branch runs on each call, not just the
        // first; a user who is not logged in keeps the defaults.
        try {
            if (scheduleSettings == null) {
                if (locationStatus == null)
                    locationStatus = new LocationStatus(context);

                if (networkStatus == null)
                    networkStatus = new NetworkChecker(context);

                scheduleSettings = new LoginPreferences(context);

                sessionStore = new AppPreferences(context);
                sessionStore.setRestarted(true);

                if (scheduleSettings.isLoggedIn()) {
                    schedule_Morning = scheduleSettings.getMorningCallsTime();
                    schedule_Evening = scheduleSettings.getEveningCallsTime();

                    // Times are stored as "hour.minute" and split on the dot, e.g. "9.30" gives 9
                    // and 30, "18.45" gives 18 and 45; a value with no dot throws and lands in the
                    // catch below.
                    start_Hour = Integer.parseInt(schedule_Morning.split("\\.")[0]);
                    start_Min = Integer.parseInt(schedule_Morning.split("\\.")[1]);

                    end_Hour = Integer.parseInt(schedule_Evening.split("\\.")[0]);
                    end_Min = Integer.parseInt(schedule_Evening.split("\\.")[1]);

                    // The stored duration is in minutes; a non-numeric value also sends control to
                    // the catch.
                    interval_minutes = Integer.parseInt(scheduleSettings.getLocationDuration());
                }
            }
        }
        catch (Exception e) {
            // Unreadable schedule: fall back to the default working hours
            start_Hour = DEFAULT_START_HOUR;
            // All five values are reset together, so values parsed before the failure are never
            // mixed with defaults.
            start_Min = 0;
            end_Hour = DEFAULT_END_HOUR;
            end_Min = 0;
            interval_minutes = DEFAULT_INTERVAL_MINUTES;
        }

        try {
            Calendar calendar = Calendar.getInstance();
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinutes = calendar.get(Calendar.MINUTE);

            // After working hours: move the alarm to the next morning
            if (currentHour > end_Hour || (currentHour == end_Hour && currentMinutes > end_Min)) {
                // Example with the end at 21:00: at 21:00 the minute test 0 > 0 fails and a run
                // starts; at 21:01 the date moves to tomorrow and the alarm is set for
                // start_Hour:start_Min.
                calendar.add(Calendar.DATE, 1);

                calendar.set(Calendar.HOUR_OF_DAY, start_Hour);
                calendar.set(Calendar.MINUTE, start_Min);
                // Seconds are zeroed so the first tick falls on the whole minute; milliseconds are
                // left as they were.
                calendar.set(Calendar.SECOND, 0);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces the PendingIntent the alarm
                // already uses, so setRepeating re-bases the one repeating alarm instead of adding
                // a second; MainReceiver uses the same pair.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // The period is interval_minutes converted to milliseconds: 30 minutes gives
                // 1,800,000.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval_minutes * 60 * 1000, pendingIntent);
            }
            else {
                // No run starts without stored credentials; the alarm keeps ticking either way.
                if (scheduleSettings.hasCredentials()) {
                    if (locationStatus.isLocationEnabled()) {
                        Intent i;
                        // Play services availability picks the fused-location service; without it
                        // the platform LocationManager service does the run.
                        if (DateTimeUtils.isGooglePlayServicesAvailable(context))
                            i = new Intent(context, GoogleServicesGLS.class);
                        else
                            i = new Intent(context, AndroidServicesGLS.class);

                        context.startService(i);
                    }
                    else {
                        // With location off, the server is told only when a connection exists;
                        // otherwise this tick does nothing.
                        if (networkStatus.isConnected()) {
                            Intent i = new Intent(context, ManageToVolley.class);
                            context.startService(i);
                        }
                    }
                }
            }
        }
        catch (Exception e) { }
        finally {
            // Clearing the helpers makes the next tick re-read the schedule and preferences.
            if (scheduleSettings != null)
                scheduleSettings = null;

            if (sessionStore != null)
                sessionStore = null;

            if (locationStatus != null)
                locationStatus = null;

            if (networkStatus != null)
                networkStatus = null;

        }
    }
}
