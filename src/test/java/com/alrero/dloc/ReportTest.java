/*
 * Robolectric tests for Report, the web screen that opens after login. They check that it POSTs
 * the credentials to the site's pages and installs a LocationJsBridge under the name DreyReceiver.
 * They also check how link clicks are routed: to downloads, to credentialed posts, to the
 * WebView's own loading, or back to login. Geolocation prompts are granted only for the logged-in
 * domain. RecordingWebView overrides postUrl so that each posted URL and body can be read as text,
 * and bridge calls run on their own thread before the main looper is idled.
 */
package com.alrero.dloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrero.dloc.Components.LocationJsBridge;
import com.alrero.dloc.Location.AndroidServicesGLS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SetAddresses.class)
public class ReportTest {
    Application app;
    ActivityController<Report> controller;

    /** A WebView that keeps the POSTs it is asked for. */
    static class RecordingWebView extends WebView {
        /**
         * Each entry is the URL, a space, and then the form body decoded as text.
         */
        final List<String> posts = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void postUrl(String url, byte[] postData) {
            // Not calling super means nothing is actually loaded, only recorded.
            posts.add(url + " " + new String(postData));
        }
    }

    @Before
    public void setUp() {
        app = MainActivityTest.host();
    }

    Report start(String domain) {
        return start(domain, "alice123");
    }

    Report start(String domain, String password) {
        Intent intent = new Intent(app, Report.class).putExtra("domain", domain).putExtra("userName", "alice")
                .putExtra("password", password).putExtra("restarted", "0");
        controller = Robolectric.buildActivity(Report.class, intent).setup();
        return controller.get();
    }

    static String credentials(String domain) {
        // The form body in the order Report builds it; AppVersion is 11 and imei appears as the
        // text null.
        return "domain=" + domain + "&userName=alice&password=alice123&AppVersion=11&restarted=0&imei=null";
    }

    @Test
    public void reportPostsTheCredentialsInstallsTheBridgeShowsTheIndexMessageAndRefreshes() throws Exception {
        String domain = StandIn.domain();
        Report report = start(domain);

        // postData holds the exact encoded form body sent on the first load.
        assertEquals(credentials(domain), new String(report.postData));
        assertTrue(shadowOf(report.webView).getJavascriptInterface("DreyReceiver") instanceof LocationJsBridge);
        StandIn.line("indexMessageURL.aspx", "user=alice");
        StandIn.await(() -> MainActivityTest.latestDialog() != null);
        assertEquals("Submit your tour plan by Friday.", MainActivityTest.latestDialogMessage());

        RecordingWebView page = new RecordingWebView(report);
        String home = "http://" + domain + "/m/android/home.aspx";
        // The client posts the home URL with the credentials into the recording view.
        shadowOf(report.webView).getWebViewClient().shouldOverrideUrlLoading(page, home);
        // Swapping in the recording view lets the repost from onRefresh be seen, which is why page
        // ends up with two identical posts.
        report.webView = page;
        report.onRefresh();
        // Advancing the clock two seconds lets any refresh work scheduled within that delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(home + " " + credentials(domain), home + " " + credentials(domain)), page.posts);

        // a password with & and = stays one form value
        assertEquals(credentials(domain).replace("alice123", "a%26b%3Dc"), new String(start(domain, "a&b=c").postData));
    }

    @Test
    public void linksDownloadPostOrLeaveTheWebViewWithoutTheBridgeOrTheLocation() throws Exception {
        String domain = StandIn.domain();
        Report report = start(domain);
        WebViewClient client = shadowOf(report.webView).getWebViewClient();
        RecordingWebView page = new RecordingWebView(report);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // An .apk and a .pdf both go to DownloadManager rather than the page. The package is
        // titled "Reporting App", and other files take their file name as the title.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://" + domain + "/files/app.apk"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://" + domain + "/files/plan.pdf"));
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals("Reporting App", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
        assertEquals("plan.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getTitle());
        // Downloading also creates the App and Download folders under Reporting in public external
        // storage.
        File reporting = Environment.getExternalStoragePublicDirectory("Reporting");
        assertTrue(new File(reporting, "App").isDirectory() && new File(reporting, "Download").isDirectory());
        assertTrue(page.posts.isEmpty());

        String mail = "http://" + domain + "/mailmobile/showmail.aspx?id=7";
        String other = "http://" + domain + "/m/android/leave.aspx";
        // Mail pages and other pages on the logged-in domain are posted into the given view with
        // the credentials and get the bridge.
        assertTrue(client.shouldOverrideUrlLoading(page, mail));
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        assertEquals(List.of(mail + " " + credentials(domain), other + " " + credentials(domain)), page.posts);
        assertTrue(shadowOf(page).getJavascriptInterface("DreyReceiver") instanceof LocationJsBridge);

        // A link to another host returns false, so the WebView loads it itself with no post.
        assertFalse(client.shouldOverrideUrlLoading(page, "http://www.example.com/news.aspx"));
        assertEquals(2, page.posts.size());
        // The foreign link also removes the bridge that the earlier links installed on this view.
        assertNull(shadowOf(page).getJavascriptInterface("DreyReceiver"));
        List<Boolean> located = new ArrayList<>();
        for (String origin : new String[]{"http://" + domain, "http://www.example.com"})
            shadowOf(report.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> located.add(allow));
        assertEquals(List.of(true, false), located);

        // The login page leaves Report, starts MainActivity and finishes this screen.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://" + domain + "/m/login.aspx"));
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertTrue(report.isFinishing());
    }

    @Test
    public void resumeOfflineOrWithLocationOffReturnsToMain() {
        Report report = start("127.0.0.1:1");
        // Going offline and then resuming sends the screen back to MainActivity.
        MainActivityTest.setNetwork(-1);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());

        MainActivityTest.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Location off with a working network does the same.
        MainActivityTest.setLocationEnabled(false);
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    /** Presses Back and answers the exit question. */
    static void exit(Report report, int button) {
        report.onBackPressed();
        AlertDialog question = MainActivityTest.latestDialog();
        assertEquals("Exit application?", shadowOf(question).getTitle().toString());
        question.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitAsksThenLogsOutAndReturnsToMain() throws Exception {
        Report report = start(StandIn.domain());
        // Answering NO leaves the screen open.
        exit(report, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(report.isFinishing());

        exit(report, DialogInterface.BUTTON_POSITIVE);
        // The screen finishes first, and only a successful logout then opens MainActivity.
        StandIn.await(report::isFinishing);
        StandIn.line("logout.aspx", "user=alice");
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitWithAFailedLogoutJustFinishes() {
        Report report = start("127.0.0.1:1");
        exit(report, DialogInterface.BUTTON_POSITIVE);
        StandIn.await(report::isFinishing);
        // When the logout fails, the screen just finishes and starts nothing.
        assertNull(shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void pageGetsTheFixWithEveryAddressLineOrZerosAndItsAlerts() throws Exception {
        Report report = start(StandIn.domain());
        LocationJsBridge bridge = (LocationJsBridge) shadowOf(report.webView).getJavascriptInterface("DreyReceiver");
        // The bridge is called from its own thread, the way the page calls it, and joined before
        // the looper is idled to run the posted load.
        Thread page = new Thread(() -> bridge.getLocation(""));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix, the page gets zeros and an empty provider before the address argument.
        assertTrue(shadowOf(report.webView).getLastLoadedUrl().startsWith("javascript:getAndroidLocation('0','0','0','','0',"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Once a last known GPS fix exists, the next call has a location to report.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 MG Road");
        address.setAddressLine(1, "Bengaluru 560001");
        SetAddresses.addresses = List.of(address);
        page = new Thread(() -> bridge.getLocation(""));
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The address lines are joined with an escaped newline so that the JavaScript string
        // literal stays on one line.
        assertEquals("javascript:getAndroidLocation('12.9716','77.5946','5.0','gps','0','12 MG Road\\nBengaluru 560001')", shadowOf(report.webView).getLastLoadedUrl());
        // Reading the location also starts AndroidServicesGLS.
        assertEquals(AndroidServicesGLS.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // An alert from a page thread still appears because MessageDialogs posts the dialog to the
        // main looper.
        page = new Thread(() -> bridge.showAlert("Tour plan", "Due Friday"));
        page.start();
        page.join();
        assertEquals("Due Friday", MainActivityTest.latestDialogMessage());
        assertEquals("Tour plan", shadowOf(MainActivityTest.latestDialog()).getTitle().toString());
    }
}
