/*
 * Robolectric tests for the background location chain. They check that BOOT_COMPLETED arms a
 * repeating wake-up alarm from the stored session schedule. They also check that the alarm starts
 * AndroidServicesGLS or ManageToVolley depending on working hours and whether location is on, that
 * a fresh fix reaches UpdateToServerVolley, and that the address lookup service answers correctly.
 * Helpers save a session string, boot, fire the armed alarm and start services the way the system
 * does. Each step idles the main looper so that posted work runs before the assertions.
 */
package com.alrero.dloc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;

import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.LoginPreferences;
import com.alrero.dloc.Location.AndroidServicesGLS;
import com.alrero.dloc.Location.FetchAddressIntentService;
import com.alrero.dloc.Location.ManageToVolley;
import com.alrero.dloc.Location.UpdateToServerVolley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * SetAddresses is installed as a shadow, and each test picks what the address lookup answers
 * through its static addresses field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetAddresses.class)
public class LocationServicesTest {
    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before every test, so the location and device-id reads made
        // by the code under test are allowed.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, READ_PHONE_STATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A device id is set on the telephony shadow so that device-id reads return a value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    /** Stores a session whose morning time, evening time and interval are these. */
    void saveSession(String morning, String evening, String interval) throws Exception {
        // The session is one string split on ~ into 23 parts. The morning time lands in the 17th
        // part, the evening time in the 19th and the interval in the 23rd, and these are the only
        // parts the tests vary.
        new LoginPreferences(app).saveSessionFromString("E101~D1~MR~KA~Alice Rao~true~true~false~true~true~false~true~true~false~true~30~"
                + morning + "~true~" + evening + "~true~false~true~" + interval);
    }

    /** Sends BOOT_COMPLETED and gives the repeating alarm it arms: hour, minute and interval in minutes. */
    List<Long> bootAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot handling queued on the main looper before the alarm is read.
        shadowOf(Looper.getMainLooper()).idle();
        // bootReadsTheStoredSchedule boots three times in a row and expects each new schedule
        // here, so each boot must leave its own alarm as the next one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The interval is in milliseconds, so dividing by 60000 gives minutes; for example,
        // 1800000 ms becomes 30.
        return List.of((long) at.get(Calendar.HOUR_OF_DAY), (long) at.get(Calendar.MINUTE), alarm.interval / 60000);
    }

    @Test
    public void bootArmsTheAlarmAtNineEveryThirtyMinutesWhenNothingIsStored() {
        // With no stored session the alarm falls back to 9:00 with a 30-minute interval.
        assertEquals(List.of(9L, 0L, 30L), bootAlarm());
    }

    @Test
    public void bootReadsTheStoredScheduleOrFallsBackWhenItIsUnreadable() throws Exception {
        // "8.45" reads as hour 8, minute 45, and "15" as a 15-minute interval.
        saveSession("8.45", "19.30", "15");
        assertEquals(List.of(8L, 45L, 15L), bootAlarm());
        // A time with no dot, or an interval that is not a number, sends the whole schedule back
        // to 9:00 every 30 minutes, not only the bad field.
        saveSession("8", "19.30", "15");
        assertEquals(List.of(9L, 0L, 30L), bootAlarm());
        saveSession("8.45", "19.30", "half an hour");
        assertEquals(List.of(9L, 0L, 30L), bootAlarm());
    }

    /** Fires the alarm that boot arms, with the evening time this many minutes from now, and gives the service it starts. */
    Intent fireAlarm(int minutesLeft) throws Exception {
        Calendar now = Calendar.getInstance();
        // This is minutes since midnight. For example, at 14:20 with minutesLeft 1, end is 861 and
        // is written as "14.21". floorDiv and floorMod keep the minute part in the range 0 to 59
        // even when end is negative, so -1 becomes "-1.59".
        int end = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutesLeft;
        saveSession("8.45", Math.floorDiv(end, 60) + "." + Math.floorMod(end, 60), "30");
        bootAlarm();
        // Firing delivers the alarm's pending intent, and idling lets whatever it starts reach the
        // shadow's started-service list.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the alarm starts nothing, as happens after working hours.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void alarmInWorkingHoursStartsTheLocationServiceOrManageToVolleyWithLocationOff() throws Exception {
        // One minute before the evening time is still inside working hours, and location has not
        // been switched off, so the location service starts.
        assertEquals(AndroidServicesGLS.class.getName(), fireAlarm(1).getComponent().getClassName());
        // The same alarm with location off starts ManageToVolley instead.
        MainActivityTest.setLocationEnabled(false);
        assertEquals(ManageToVolley.class.getName(), fireAlarm(1).getComponent().getClassName());
    }

    @Test
    public void alarmAfterWorkingHoursMovesToTheNextMorning() throws Exception {
        // An alarm both one minute and one hour past the evening time must roll the alarm over to
        // the next morning.
        for (int minutesAgo : new int[]{1, 60}) {
            assertNull(fireAlarm(-minutesAgo));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DATE, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 8);
            tomorrow.set(Calendar.MINUTE, 45);
            tomorrow.set(Calendar.SECOND, 0);
            // The times are compared in whole seconds because this Calendar keeps the current
            // milliseconds.
            assertEquals(tomorrow.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
            // The 30-minute interval, 1800000 ms, survives the move to the next morning.
            assertEquals(30 * 60000, alarm.interval);
        }
    }

    /** A GPS fix this many minutes old. */
    static Location fix(int minutesOld) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setAccuracy(5);
        // The fix time is what sets its age; for example, 6 gives a fix that is 360000 ms old.
        fix.setTime(System.currentTimeMillis() - minutesOld * 60000L);
        return fix;
    }

    /** Starts the service as Android does for this intent. */
    static <T extends Service> T start(Class<T> service, Intent intent) {
        // create() followed by startCommand(0, 1) matches onCreate and then onStartCommand with no
        // flags and start id 1.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void freshFixGoesOnceToUpdateToServerVolleyWhichPostsItWithTheStoredLogin() throws Exception {
        new AppPreferences(app).saveLogin(StandIn.domain(), "alice", "alice123");
        // A last known fix that is one minute old is fresh enough to send without waiting for an
        // update.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1));
        AndroidServicesGLS gls = start(AndroidServicesGLS.class, fireAlarm(1));

        // The location service passes the fix on by starting UpdateToServerVolley with the fix in
        // its extras.
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateToServerVolley.class.getName(), update.getComponent().getClassName());
        assertEquals("0", update.getStringExtra("gls"));
        assertTrue(shadowOf(gls).isStoppedBySelf());
        // A second poll finds no further start, so the fix is sent only once.
        assertNull(shadowOf(app).getNextStartedService());

        UpdateToServerVolley poster = start(UpdateToServerVolley.class, update);
        StandIn.line("ManagerLocationNew.aspx", "user=alice", "fix latitude=12.9716 longitude=77.5946 accuracy=5.0 provider=gps gls=0 mock=0");
        // UpdateToServerVolley stops itself only from its Volley listeners, so waiting for
        // stopSelf means waiting for the post's outcome.
        StandIn.await(() -> shadowOf(poster).isStoppedBySelf());
    }

    @Test
    public void aStaleFixWaitsForAnUpdateYoungerThanFiveMinutes() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Six minutes is past the five-minute limit, so nothing is sent from the last known fix.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(6));
        start(AndroidServicesGLS.class, new Intent(app, AndroidServicesGLS.class));
        assertNull(shadowOf(app).getNextStartedService());

        // A new update with age zero goes to the service's registered listener.
        shadowOf(locationManager).simulateLocation(fix(0));
        // Idling delivers the update on the main looper, and the service then sends it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateToServerVolley.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void manageToVolleyPostsTheStoredLoginWithLocationOff() throws Exception {
        new AppPreferences(app).saveLogin(StandIn.domain(), "alice", "alice123");
        MainActivityTest.setLocationEnabled(false);
        ManageToVolley service = start(ManageToVolley.class, fireAlarm(1));
        StandIn.line("Login.aspx", "user=alice locationOff=1");
        // As with UpdateToServerVolley, the service stopping itself marks the end of its request.
        StandIn.await(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Runs FetchAddressIntentService on these extras and gives the code and text it answers. */
    static List<Object> fetchAddress(Bundle extras) {
        List<Object> result = new ArrayList<>();
        // A ResultReceiver with a null handler calls onReceiveResult on the sending thread, so the
        // list is already filled when handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                result.add(resultCode);
                // This key must match the one under which the service stores its text.
                result.add(data.getString("com.alrero.dloc.RESULT_DATA_KEY"));
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchAddressIntentService.class).putExtras(extras)
                .putExtra("com.alrero.dloc.RECEIVER", receiver);
        // handleIntent runs the service's work on this thread, so there is no worker thread to
        // wait for.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();
        return result;
    }

    static Bundle coordinates() {
        Bundle coordinates = new Bundle();
        coordinates.putDouble("latitude", 12.9716);
        coordinates.putDouble("longitude", 77.5946);
        return coordinates;
    }

    @Test
    public void fetchAddressAnswersEveryAddressLine() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 MG Road");
        address.setAddressLine(1, "Bengaluru 560001");
        SetAddresses.addresses = List.of(address);
        // Code 0 comes back with the address lines joined by newlines.
        assertEquals(List.of(0, "12 MG Road\nBengaluru 560001"), fetchAddress(coordinates()));
    }

    @Test
    public void fetchAddressAnswersOneWithoutCoordinatesOrAnAddress() {
        SetAddresses.addresses = List.of();
        // Code 1 is returned both for missing coordinates and for an empty lookup, each with its
        // own text.
        assertEquals(List.of(1, "No location data provided"), fetchAddress(new Bundle()));
        assertEquals(List.of(1, "No address found"), fetchAddress(coordinates()));
    }
}
