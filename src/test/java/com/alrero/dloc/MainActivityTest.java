/*
 * Robolectric tests for MainActivity, the credential and login screen. They cover field checks,
 * saving credentials, and the company check that stores the website and the date-time. They also
 * cover logging in, which stores the session and opens Report, and each condition that stops a
 * login before any request goes out. host sets automatic time, automatic time zone and the
 * permissions, and setNetwork and setLocationEnabled change shadow system state; all three are
 * shared with the other test classes. Several tests stop the shared Volley queue so that an answer
 * arrives only after the screen has paused.
 */
package com.alrero.dloc;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.LoginPreferences;
import com.alrero.dloc.Components.LoginSaveException;
import com.alrero.dloc.Components.VolleySingleton;
import com.alrero.dloc.Location.AndroidServicesGLS;
import com.alrero.dloc.Location.ManageToVolley;
import com.android.volley.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The string splits on ~ into 23 parts. The 17th part, 8.45, is what getMorningCallsTime later
     * returns, and the last part, 30, is read back as the location duration.
     */
    static final String ALICE_SESSION = "E101~D1~MR~KA~Alice Rao~true~true~false~true~true~false~true~true~false~true~30~8.45~true~19.30~true~false~true~30";

    Application app;
    ActivityController<MainActivity> controller;

    /** The host with automatic date and time and the permissions that the app asks for. */
    static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        // Automatic date and time are switched on because login refuses to proceed with manual
        // time, as the last test shows.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // Storage permission is granted as well because ReportTest reuses this host and creates
        // folders in public external storage.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        return app;
    }

    @Before
    public void setUp() {
        app = host();
    }

    /** Starts MainActivity with these credentials saved, once its company check has been answered. */
    MainActivity startSaved(String domain, String userName, String password) {
        new AppPreferences(app).saveLogin(domain, userName, password);
        // setup() drives the activity through create, start and resume, so the company check has
        // already been sent when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StandIn.await(() -> new AppPreferences(app).getWebsite().startsWith("http://"));
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String latestDialogMessage() {
        // MessageDialogs posts its dialogs to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(latestDialog()).getMessage().toString();
    }

    /** Clicks YES on the latest dialog and gives the action of the activity that it starts. */
    static String clickYes(MainActivity activity) {
        // YES cancels the dialog and starts the settings activity, and idling lets that start
        // register.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getAction();
    }

    static void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means there is no active network at all; any other value means a
        // connected network of that type.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void setLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(enabled);
    }

    @Test
    public void launcherStartsTheRegisterScreenWithLogInHidden() {
        // Resolving the launch intent checks that the manifest makes MainActivity the launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.alrero.dloc");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Before anything is saved, the save button btnSubmit is shown and the Log In button
        // btnReport is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnReport).getVisibility());
        for (int id : new int[]{R.id.edit_domain, R.id.edit_userName, R.id.edit_password, R.id.txtCurrentTime, R.id.txtFooter, R.id.networkImageView})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void saveNamesAnEmptyFieldThenStoresTheCredentialsThatTheNextResumeRestores() throws Exception {
        String domain = StandIn.domain();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View save = activity.findViewById(R.id.btnSubmit);

        // Fields are checked in the order domain, user name, password, and each click names only
        // the first empty one.
        save.performClick();
        assertEquals("Enter Domain Name. Ex. www.yourdomain.com", latestDialogMessage());
        ((EditText) activity.findViewById(R.id.edit_domain)).setText(domain);
        save.performClick();
        assertEquals("Enter User Name.", latestDialogMessage());
        ((EditText) activity.findViewById(R.id.edit_userName)).setText("alice");
        save.performClick();
        assertEquals("Enter Password.", latestDialogMessage());
        ((EditText) activity.findViewById(R.id.edit_password)).setText("alice123");
        // The fourth click, with all three fields filled, saves the credentials.
        save.performClick();

        assertEquals("Done. Credentials Updated.", text(activity, R.id.txtCurrentTime));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReport).getVisibility());
        // After saving, the screen is the reverse of the first one: save is hidden and Log In is
        // shown.
        assertEquals(View.GONE, save.getVisibility());

        // Pausing and resuming refills the fields from the stored credentials and disables them.
        controller.pause().resume();
        int[] fields = {R.id.edit_domain, R.id.edit_userName, R.id.edit_password};
        String[] values = {domain, "alice", "alice123"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(values[i], text(activity, fields[i]));
            assertFalse(activity.findViewById(fields[i]).isEnabled());
        }
        ImageView logo = activity.findViewById(R.id.networkImageView);
        // The logo appears later than the click, so the test polls until a bitmap 96 pixels wide
        // has been set.
        StandIn.await(() -> logo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 96);
    }

    @Test
    public void companyCheckStoresWebsiteAndDateTimeShowsTheMessageAndStartsManageToVolleyWithLocationOff() throws Exception {
        // With location off, handling the company check's answer also starts ManageToVolley.
        setLocationEnabled(false);
        new AppPreferences(app).saveLogin(StandIn.domain(), "alice", "alice123");
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        queue.stop(); // the answer arrives once the screen is paused
        // Pausing before the queue restarts makes sure the answer is handled while the screen is
        // paused.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
        queue.start();

        // The second ^-separated field of the answer is the date-time that must be stored and
        // shown.
        String dateTime = StandIn.line("companyWebsiteURL.aspx").split("\\^")[1];
        AppPreferences preferences = new AppPreferences(app);
        // The test polls because the answer is handled after this line runs.
        StandIn.await(() -> dateTime.equals(preferences.getDateTime()));
        assertEquals("http://www.example.com", preferences.getWebsite());
        assertEquals(dateTime, text(activity, R.id.txtCurrentTime));
        assertEquals("Monthly reports close on the 25th.", latestDialogMessage());
        assertEquals(ManageToVolley.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void companyCheckFailureStoresTheGoogleHost() {
        startSaved("127.0.0.1:1", "alice", "alice123");
        assertEquals("http://www.google.com", new AppPreferences(app).getWebsite());
    }

    @Test
    public void logoClickToastsAndOpensTheStoredWebsite() throws Exception {
        MainActivity activity = startSaved(StandIn.domain(), "alice", "alice123");
        activity.findViewById(R.id.networkImageView).performClick();

        assertEquals("http://www.example.com", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.example.com"), view.getData());
    }

    @Test
    public void logInStoresTheSessionStartsTheLocationServiceAndOpensReport() throws Exception {
        String domain = StandIn.domain();
        MainActivity activity = startSaved(domain, "alice", "alice123");
        RequestQueue queue = VolleySingleton.getInstance(app).getRequestQueue();
        queue.stop(); // the login goes out and its answer arrives once the screen is paused
        activity.findViewById(R.id.btnReport).performClick();
        // A dialog is already showing while the login request is held in the stopped queue.
        assertTrue(latestDialog().isShowing());
        controller.pause();
        queue.start();

        // The test polls until the answer, delivered once the queue restarts, starts Report.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(Report.class.getName(), report.getComponent().getClassName());
        assertEquals(domain, report.getStringExtra("domain"));
        assertEquals("alice", report.getStringExtra("userName"));
        assertEquals("alice123", report.getStringExtra("password"));
        // restarted is "0" for a login started from this screen.
        assertEquals("0", report.getStringExtra("restarted"));
        assertTrue(activity.isFinishing());
        LoginPreferences session = new LoginPreferences(app);
        assertTrue(session.isLoggedIn());
        // The morning time from the stored session, 8.45, is readable through LoginPreferences.
        assertEquals("8.45", session.getMorningCallsTime());
        assertEquals(AndroidServicesGLS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Logs in with these credentials and gives the Log In button's text once it changes. */
    String logIn(String domain, String userName, String password) {
        MainActivity activity = startSaved(domain, userName, password);
        Button logIn = activity.findViewById(R.id.btnReport);
        logIn.performClick();
        // The button's own text carries the outcome, so the wait ends as soon as the text is no
        // longer "Log In".
        StandIn.await(() -> !logIn.getText().toString().equals("Log In"));
        return logIn.getText().toString();
    }

    @Test
    public void logInAnswersAWrongPasswordAnInactiveUserAndAFailedRequest() throws Exception {
        String domain = StandIn.domain();
        LoginPreferences session = new LoginPreferences(app);
        // A valid session is stored first so that the wrong-password case can show the session is
        // cleared.
        session.saveSessionFromString(ALICE_SESSION);

        assertEquals("Incorrect Login Details !", logIn(domain, "alice", "wrong"));
        assertFalse(session.isLoggedIn());
        assertEquals("Kindly Contact Admin!", logIn(domain, "bob", "bob123"));
        // A domain that cannot be reached produces the request-failure text.
        assertEquals("Error, Please Try Again.", logIn("127.0.0.1:1", "alice", "alice123"));

        // an empty last field still makes 23 parts; any other count is refused
        session.saveSessionFromString(ALICE_SESSION.substring(0, ALICE_SESSION.length() - 2));
        // Dropping the last two characters removes "30" but keeps the final ~, so the duration
        // reads back as empty.
        assertEquals("", session.getLocationDuration());
        assertThrows(LoginSaveException.class, () -> session.saveSessionFromString("E101~D1"));
    }

    @Test
    public void logInStopsAtWifiOfflineLocationOffAnEmptyFieldManualTimeAndMissingPermissions() throws Exception {
        new LoginPreferences(app).saveSessionFromString(ALICE_SESSION);
        // Each step changes one condition and leaves the others as they are, so the expected
        // messages also show which check is made first.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = startSaved(StandIn.domain(), "alice", "alice123");
        View logIn = activity.findViewById(R.id.btnReport);

        logIn.performClick();
        assertEquals("Wifi is on. Turn off Wifi ?", latestDialogMessage());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, clickYes(activity));

        setNetwork(-1);
        logIn.performClick();
        // Being offline also writes a message into the time text view, in addition to showing the
        // dialog.
        assertEquals("Check Your Connection !", text(activity, R.id.txtCurrentTime));
        assertEquals("Mobile Data is off. Turn on Mobile Data ?", latestDialogMessage());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        setLocationEnabled(false);
        logIn.performClick();
        assertEquals("Location Service is off. Turn on Location Services ?", latestDialogMessage());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, clickYes(activity));

        ((EditText) activity.findViewById(R.id.edit_password)).setText("");
        // Location is still off here, so an empty field is reported ahead of the location prompt.
        logIn.performClick();
        assertEquals("Enter Domain Name/User Name/Password.", latestDialogMessage());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // The empty password is still in place, so manual time is reported ahead of the empty
        // field.
        logIn.performClick();
        assertEquals("Set Date and Time Zone to Automatic in Settings !!!", latestDialogMessage());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        ((EditText) activity.findViewById(R.id.edit_password)).setText("alice123");
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        // Location is still off, so the permission request comes ahead of the location prompt.
        logIn.performClick();
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No recorded line mentions Login.aspx, so none of these stops let a login request
        // through.
        assertEquals(0, StandIn.lines.stream().filter(line -> line.contains("Login.aspx")).count());
    }
}
