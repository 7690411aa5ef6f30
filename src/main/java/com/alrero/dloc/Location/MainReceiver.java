/*
 * Schedules the repeating alarm that drives AlarmReceiver, starting today at the logged-in user's
 * morning time and repeating at the stored interval in minutes. When the user is not logged in or
 * the stored values cannot be parsed, it uses 9:00 and 30 minutes.
 */
package com.alrero.dloc.Location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrero.dloc.Components.LoginPreferences;

import java.util.Calendar;

public class MainReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        final int DEFAULT_START_HOUR = 9;
        final int DEFAULT_INTERVAL_MINUTES = 30;

        int start_Hour = DEFAULT_START_HOUR;
        int start_Min = 0;

        int interval_minutes = DEFAULT_INTERVAL_MINUTES;

        String schedule_Morning = null;

        try {
            LoginPreferences scheduleSettings = new LoginPreferences(context);

            if (scheduleSettings.isLoggedIn()) {
                schedule_Morning = scheduleSettings.getMorningCallsTime();

                // Same "hour.minute" format as AlarmReceiver, e.g. "8.15" starts the alarm at
                // 8:15.
                start_Hour = Integer.parseInt(schedule_Morning.split("\\.")[0]);
                start_Min = Integer.parseInt(schedule_Morning.split("\\.")[1]);

                interval_minutes = Integer.parseInt(scheduleSettings.getLocationDuration());
            }
        }
        catch (Exception e) {
            // Unreadable schedule: fall back to the default start time
            start_Hour = DEFAULT_START_HOUR;
            start_Min = 0;
            interval_minutes = DEFAULT_INTERVAL_MINUTES;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);

        // The time is set on today's date; if it has already passed, AlarmManager treats the
        // trigger as due, and AlarmReceiver then decides whether the window has ended.
        calendar.set(Calendar.HOUR_OF_DAY, start_Hour);
        calendar.set(Calendar.MINUTE, start_Min);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // Same request code and flag as AlarmReceiver, so this replaces that alarm instead of
        // adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval_minutes * 60 * 1000, pendingIntent);
    }
}
