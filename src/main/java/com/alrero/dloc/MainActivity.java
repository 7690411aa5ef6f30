/*
 * Acts as the app's start and login screen. It restores a saved domain, user name and password
 * into the form, posts them once per creation to the company-website URL, and reads back a
 * caret-separated answer of website, server time and message. The report button gates login on
 * automatic date and time, filled fields, three runtime permissions, network state and location
 * service. A successful login starts a location service, opens Report and finishes this screen.
 * onPause nulls the view fields and onResume finds them again, while onStop and onDestroy cancel
 * every request tagged MainActivityTag and drop the preference store, which onResume rebuilds.
 */
package com.alrero.dloc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.alrero.dloc.Components.AppConfig;
import com.alrero.dloc.Components.AppPreferences;
import com.alrero.dloc.Components.DateTimeUtils;
import com.alrero.dloc.Components.LocationSettingsDialog;
import com.alrero.dloc.Components.LocationStatus;
import com.alrero.dloc.Components.LoginPreferences;
import com.alrero.dloc.Components.MessageDialogs;
import com.alrero.dloc.Components.MobileDataDialog;
import com.alrero.dloc.Components.NetworkChecker;
import com.alrero.dloc.Components.ProgressDialogFactory;
import com.alrero.dloc.Components.SessionStringRequest;
import com.alrero.dloc.Components.VolleySingleton;
import com.alrero.dloc.Location.AndroidServicesGLS;
import com.alrero.dloc.Location.GoogleServicesGLS;
import com.alrero.dloc.Location.ManageToVolley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Volley listeners are inner classes, so they read and overwrite this activity's fields directly,
 * including view fields that onPause may have set to null.
 */
public class MainActivity extends AppCompatActivity {

    TextView domainLabel, userNameLabel, passwordLabel, footerText;
    EditText domainInput, userNameInput, passwordInput;
    Button submitButton, reportButton;
    AlertDialog alertDialog;
    /**
     * Set to null in onStop and onDestroy and rebuilt in onCreate and onResume, so callbacks
     * arriving after onStop see null here unless they guard the call, as ConnectionErrorListener
     * does with its try block.
     */
    AppPreferences credentialStore = null;
    /**
     * Start empty and are filled only by restoreCredentials, so for a user who never saved
     * credentials requestCredentialsCheck posts empty strings.
     */
    String domain = "", userName = "", password = "", restartedFlag = "";
    NetworkChecker networkChecker = null;
    LocationStatus locationChecker = null;
    TextView currentTimeText;
    Calendar calendar;
    SimpleDateFormat dateFormat;
    private RequestQueue requestQueue;
    private StringRequest connectionRequest;
    private SessionStringRequest loginRequest;
    private ProgressDialog progressDialog;
    private NetworkImageView logoView;
    private ImageLoader imageLoader;
    /**
     * Reset in onCreate and raised after the first check in onResume, so pause and resume cycles
     * on one instance send the credentials check only once: resume sends it and sets 1, and later
     * resumes skip it.
     */
    private int loginCheckCount = 0;
    LoginPreferences loginPreferences = null;
    /**
     * mobileDcrEnabled is computed once in onCreate and later passed to
     * NetworkChecker.isConnectedWifi in reportDCR.
     */
    boolean mobileDcrEnabled, firstRun = true;
    /**
     * Overwritten by startLogin before the login request is built, so this initial value is never
     * posted.
     */
    String loginUrl = "www.google.com";

    /**
     * Used only when the store reports a login. It copies the saved map (keys domain, username,
     * password, IsRestarted) into the fields and inputs, locks the inputs and loads the logo;
     * otherwise it hides the report button so only the submit button remains.
     */
    private void restoreCredentials(){
        if(credentialStore.isLoggedIn()){
            HashMap<String, String> result = credentialStore.getLoginDetails();
            domain = result.get("domain");
            userName = result.get("username");
            password = result.get("password");
            restartedFlag = result.get("IsRestarted");

            domainInput.setText(domain);
            userNameInput.setText(userName);
            passwordInput.setText(password);
            domainInput.setEnabled(false);
            userNameInput.setEnabled(false);
            passwordInput.setEnabled(false);
            // Focus is moved to the button first so getCurrentFocus returns a view whose window
            // token can be used to close the soft keyboard.
            reportButton.requestFocus();
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // The logo is fetched from a fixed path under the saved domain over plain http.
            String logoUrl = "http://" + domain + "/images/mobile_toolbar_logo.png";
            imageLoader = VolleySingleton.getInstance(getApplicationContext()).getImageLoader();
            // The listener shows the no-internet mipmap both while loading and on failure;
            // setImageUrl then lets the NetworkImageView track the same URL.
            imageLoader.get(logoUrl, ImageLoader.getImageListener(logoView,
                    R.mipmap.toolbar_nointernet_logo, R.mipmap.toolbar_nointernet_logo));

            logoView.setImageUrl(logoUrl, imageLoader);
            footerText.setText("Reporting Application.");
            submitButton.setVisibility(View.GONE);
            // Submit is already hidden at this point, so this only changes its label, and only
            // when at least one saved value is non-empty; with all three empty the label stays as
            // it is.
            if(domain.length() != 0 || userName.length() != 0 || password.length() != 0)
                submitButton.setText("Change Credentials ?");
        }else{
            reportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the system says a rationale should be shown. YES opens this package's app-details
     * settings page, where the user can grant the permission by hand.
     */
    public void showSettingsDialog(String setMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("");
        builder.setMessage(setMessage);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", MainActivity.this.getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * YES opens the system date settings with request code 0; reportDCR shows this when automatic
     * time or time zone is off.
     */
    public void showDateSettingsDialog(String setMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Important");
        builder.setMessage(setMessage);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The dialog is kept in alertDialog so the OK handler and the onPause, onStop and onDestroy
     * cleanup can dismiss it. A second call replaces the reference with the newer dialog.
     */
    public void showMessageDialog(String setMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        builder.setMessage(setMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss() ;
                alertDialog = null;
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Lazy: once loginPreferences is built the cached flag is returned unchanged. If construction
     * or a read throws, the field goes back to null and false is returned, so the next call tries
     * again.
     */
    public boolean isMobileDcrEnabled() {
        if (loginPreferences == null) {
            try {
                loginPreferences = new LoginPreferences(getApplicationContext());
                if (loginPreferences.isLoggedIn()) {
                    mobileDcrEnabled = loginPreferences.isMobileDcrEnabled();
                } else {
                    mobileDcrEnabled = false;
                }
            }catch (Exception e){
                loginPreferences = null;
                mobileDcrEnabled = false;
            }
        }
        return mobileDcrEnabled;
    }

    /**
     * Volley calls getParams when it builds the body, so it reads domain, userName and password as
     * they are then, not as they were when this was queued. The reply goes to
     * ServerResponseListener and a failure goes to ConnectionErrorListener.
     */
    public void requestCredentialsCheck() {
        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        connectionRequest = new StringRequest(Request.Method.POST, AppConfig.buildCompanyWebsiteUrl(domain), new ServerResponseListener(), new ConnectionErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("domain", domain);
                params.put("userName", userName);
                params.put("password", password);
                params.put("AppVersion", AppConfig.defaultCode);
                return params;
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }
        };
        // The shared tag lets onStop, onDestroy and both listeners cancel this request together
        // with any login request in one cancelAll call.
        connectionRequest.setTag("MainActivityTag");
        VolleySingleton.getInstance(this).addToRequestQueue(connectionRequest);
    }

    /**
     * Returns the stored restart flag. Any exception, including a null credentialStore after
     * onStop, falls through to true.
     */
    public boolean hasRestarted(){
        try{
            if(credentialStore.isRestarted()){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            e.getMessage().toString();
            e.toString();
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so true. On 23 and later: granted gives
     * true; a denied permission with a rationale shows the settings dialog and gives false;
     * otherwise the system prompt is requested with code 1 and the result is false, so the user
     * must press the button again after granting.
     */
    public boolean checkLocationPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showSettingsDialog("Kindly give permission to use Location !");
                    return false;
                }else{
                    android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                }
            }
        }else{
            return true;
        }
        return false;
    }

    /**
     * Same three-way pattern as checkLocationPermission, for external-storage writes, also with
     * request code 1.
     */
    public boolean checkStoragePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    showSettingsDialog("Kindly give permission to use Storage !");
                    return false;
                }else{
                    android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
            }
        }else{
            return true;
        }
        return false;
    }

    /**
     * Same pattern for reading phone state; all three checks share request code 1.
     */
    public boolean checkPhoneStatePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                return true;
            }else{
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.READ_PHONE_STATE))
                {
                    showSettingsDialog("Kindly give permission to use Phone State !");
                    return false;
                }else{
                    android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
                }
            }
        }else{
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are created before any view work because isMobileDcrEnabled and the logo
        // click handler depend on the stored state.
        if (credentialStore == null) {
            credentialStore = new AppPreferences(getApplicationContext());
        }
        loginCheckCount = 0;
        setContentView(R.layout.register);
        domainLabel = (TextView) findViewById(R.id.txtDomain);
        userNameLabel = (TextView) findViewById(R.id.txtUserName);
        passwordLabel = (TextView) findViewById(R.id.txtPassword);
        footerText = (TextView) findViewById(R.id.txtFooter);
        mobileDcrEnabled = this.isMobileDcrEnabled();
        currentTimeText = (TextView) findViewById(R.id.txtCurrentTime);
        domainInput = (EditText) findViewById(R.id.edit_domain);
        userNameInput = (EditText) findViewById(R.id.edit_userName);
        passwordInput = (EditText) findViewById(R.id.edit_password);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        reportButton = (Button) findViewById(R.id.btnReport);
        logoView = (NetworkImageView) findViewById(R.id.networkImageView);

        // Opens the stored website, showing its URL in a toast first. If reading or launching
        // throws, it falls back to AppConfig.getGoogleHost(), and a failure there is silently
        // ignored.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = credentialStore.getWebsite();
                    Toast.makeText(getApplicationContext(), url, Toast.LENGTH_LONG).show();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(credentialStore.getWebsite()));
                    startActivity(i);
                } catch (Exception e) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getGoogleHost()));
                        startActivity(i);
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Mirrors onStop so that a destroy without a prior stop still dismisses dialogs and cancels
     * tagged requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (networkChecker != null) {
            networkChecker = null;
        }
        if(locationChecker != null){
            locationChecker = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss() ;
            alertDialog = null;
        }
        if(credentialStore != null){
            credentialStore = null;
        }
        // requestQueue is assigned only by requestCredentialsCheck or startLogin, so tagged
        // requests are cancelled only if one of them ran.
        if (requestQueue != null) {
            VolleySingleton.getInstance(getApplicationContext()).cancelAll("MainActivityTag");
        }
        if (connectionRequest != null) {
            connectionRequest.cancel();
        }
        if (loginRequest != null) {
            loginRequest = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only the form views are dropped; currentTimeText and logoView keep their references.
     * Listeners that touch the form while paused must call findViewById again, as both login
     * listeners do.
     */
    @Override
    protected void onPause(){
        super.onPause();
        domainLabel = null;
        userNameLabel = null;
        passwordLabel = null;
        footerText = null;
        domainInput = null;
        userNameInput = null;
        passwordInput = null;
        submitButton = null;
        reportButton = null;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss() ;
            alertDialog = null;
        }

    }

    /**
     * onStop nulls the checkers and the store, so they are rebuilt here before restoreCredentials
     * needs the store and reportDCR needs the checkers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        domainLabel = (TextView) findViewById(R.id.txtDomain);
        userNameLabel = (TextView) findViewById(R.id.txtUserName);
        passwordLabel = (TextView) findViewById(R.id.txtPassword);
        footerText = (TextView) findViewById(R.id.txtFooter);
        domainInput = (EditText) findViewById(R.id.edit_domain);
        userNameInput = (EditText) findViewById(R.id.edit_userName);
        passwordInput = (EditText) findViewById(R.id.edit_password);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        reportButton = (Button) findViewById(R.id.btnReport);
        if (networkChecker == null) {
            networkChecker = new NetworkChecker(this);
        }
        if(locationChecker == null){
            locationChecker = new LocationStatus(this);
        }


        if (credentialStore == null) {
            credentialStore = new AppPreferences(getApplicationContext());
        }

        restoreCredentials();

        try {
            // The check runs before the time label is set, so the label shows stored or local time
            // until ServerResponseListener writes the server time.
            if(0 == loginCheckCount) {
                requestCredentialsCheck();
                loginCheckCount++;
            }
            // Retrieve Last recorded Date Time.
            String dateStr = credentialStore.getDateTime();
            // With no stored server time, the current local time is formatted by DateTimeUtils
            // from Calendar's toString form and shown in white. Any exception leaves the label as
            // it was.
            if(dateStr.equals("")){
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                calendar = Calendar.getInstance();
                dateStr = DateTimeUtils.formatDate(calendar.getTime().toString(), true);
                currentTimeText.setText(dateStr);
                currentTimeText.setTextColor(Color.WHITE);
            }else{
                currentTimeText.setText(credentialStore.getDateTime());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Releases the checkers and the store and cancels tagged requests. onStart and onResume follow
     * before the screen is usable again, and onResume recreates what is needed.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (networkChecker != null) {
            networkChecker = null;
        }
        if(locationChecker != null){
            locationChecker = null;
        }
        if(credentialStore != null){
            credentialStore = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss() ;
            alertDialog = null;
        }
        if (requestQueue != null) {
            VolleySingleton.getInstance(getApplicationContext()).cancelAll("MainActivityTag");
        }
        if (connectionRequest != null) {
            connectionRequest.cancel();
        }
        if (loginRequest != null) {
            loginRequest = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Start Login on Button Press
    public boolean startLogin() {
        //Setup Login Url
        loginUrl = AppConfig.buildLoginUrl(domainInput.getText().toString().trim());
        // Read now: Volley asks for the params later, on its own thread, when onPause may have cleared the views.
        final String userNameText = userNameInput.getText().toString().trim(), passwordText = passwordInput.getText().toString().trim();
        //Setup Login Request
        requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
        // The user name and password come from the final copies taken above, while the URL comes
        // from the domain field; the request receives this activity as its first argument.
        loginRequest = new SessionStringRequest(MainActivity.this, Request.Method.POST, loginUrl, new LoginResponseListener(), new LoginErrorListener()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userName", userNameText);
                params.put("password", passwordText);
                params.put("AppVersion", AppConfig.defaultCode);
                return params;
            }
        };
        loginRequest.setPriority(Request.Priority.IMMEDIATE);
        loginRequest.setTag("MainActivityTag");
        // The progress dialog is shown before the request is queued so that either login listener
        // can dismiss it; it is built with the queue and the MainActivityTag tag.
        progressDialog = ProgressDialogFactory.createProgressDialog(this, "", "Cancel Login", "Checking Login Details", false, requestQueue, "MainActivityTag");
        progressDialog.show();
        //Make Post Request
        VolleySingleton.getInstance(this).addToRequestQueue(loginRequest);

        // Always true; the outcome arrives later in LoginResponseListener or LoginErrorListener.
        return true;
    }

    // Report DCR on a button press
    public void reportDCR(View view) {
        // Checks run in order and the first failure stops the press: automatic date and time zone,
        // non-empty fields (untrimmed here), the three permissions, then network and location
        // state. Any exception is swallowed, so the press then does nothing.
        String alertMessage = "";
        // Check Date Time settings
        try {
            if (DateTimeUtils.isAutoTimeEnabled(this) && DateTimeUtils.isAutoTimeZoneEnabled(this)) {
                if (this.domainInput.getText().toString().length() == 0 || userNameInput.getText().toString().length() == 0 || passwordInput.getText().toString().length() == 0) {
                    alertMessage = "Enter Domain Name/User Name/Password.";
                    MessageDialogs.show(MainActivity.this, alertMessage);
                } else {
                    // && short-circuits, so while location is not granted the storage and
                    // phone-state checks are not reached on that press.
                    if(this.checkLocationPermission() && this.checkStoragePermission() && this.checkPhoneStatePermission()) {
                        alertMessage = "";
                        // A single-pass loop used as a block that break can leave, so exactly one
                        // branch sets the message or acts.
                        do {
                            // Wi-Fi is checked before general connectivity, so a connected Wi-Fi
                            // produces the turn-off message even when data would work.
                            if (networkChecker.isConnectedWifi(mobileDcrEnabled)) {
                                alertMessage = "Wifi is on. Turn off Wifi ?";
                                break;
                            }

                            if (networkChecker.isConnected()) {
                                if (!locationChecker.isLocationEnabled()) {
                                    // The location branch shows its own dialog and leaves
                                    // alertMessage empty, so the mobile-data dialog below is not
                                    // shown as well.
                                    LocationSettingsDialog.show(MainActivity.this, "Location Service is off. Turn on Location Services ?");
                                    break;
                                } else {
                                    startLogin();
                                    break;
                                }
                            } else {
                                // Only the no-connection branch writes a status into the time
                                // label.
                                currentTimeText.setText("Check Your Connection !");
                                alertMessage = "Mobile Data is off. Turn on Mobile Data ?";
                                break;
                            }
                        }
                        while (false);
                        if (alertMessage.length() != 0) {
                            MobileDataDialog.show(MainActivity.this, alertMessage);
                        }
                    }
                }
            } else { // Else Date time settings are Not Automatic
                alertMessage = "Set Date and Time Zone to Automatic in Settings !!!";
                showDateSettingsDialog(alertMessage);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Fields are validated after trimming, and the first empty one decides the message, so domain
     * is reported before user name and user name before password. Valid values are saved trimmed.
     */
    public void saveSharedPrefrences(View view) {
        String msg = "";
        try {
            if (this.domainInput.getText().toString().trim().length() == 0) {
                msg = "Enter Domain Name. Ex. www.yourdomain.com";
            } else if (userNameInput.getText().toString().trim().length() == 0) {
                msg = "Enter User Name.";
            } else if (passwordInput.getText().toString().trim().length() == 0) {
                msg = "Enter Password.";
            }

            if (msg.length() != 0){
                MessageDialogs.show(MainActivity.this, msg);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    credentialStore.saveLogin(this.domainInput.getText().toString().trim(), userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                } else {
                    credentialStore.saveLogin(this.domainInput.getText().toString().trim(), userNameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                }

                // The button swap runs only when submitButton is bound, which is not the case
                // between onPause and onResume.
                if (submitButton != null) {
                    currentTimeText.setText("Done. Credentials Updated.");
                    reportButton.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);

                }
                // Focus moves to the report button before the keyboard is closed, as in
                // restoreCredentials.
                reportButton.requestFocus();
                View view1 = this.getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
        }catch (Exception e){}
    }

    /**
     * Runs when the company-website check fails: the logo click target falls back to
     * AppConfig.getGoogleHost(). The try block covers a store already nulled by onStop.
     */
    private class ConnectionErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                credentialStore.setWebsite(AppConfig.getGoogleHost());

            }catch (Exception e){

            }
            // cancelAll with the shared tag also reaches a login request queued under
            // MainActivityTag.
            if (requestQueue != null) {
                VolleySingleton.getInstance(getApplicationContext()).cancelAll("MainActivityTag");
            }
            if (connectionRequest != null) {
                connectionRequest.cancel();
            }

            return;
        }
    }

    /**
     * Login request failed.
     */
    private class LoginErrorListener implements Response.ErrorListener {
        /**
         * The button is looked up again because onPause may have nulled the field; its text
         * carries the error, and the user retries with another press.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            reportButton = (Button) findViewById(R.id.btnReport);
            reportButton.setText("Error, Please Try Again.");
            return;
        }
    }

    /**
     * Parses the website-check reply and then cancels every request under the shared tag, login
     * included.
     */
    private class ServerResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String responseText) {
            // Looked up again because onPause clears this field.
            reportButton = (Button) findViewById(R.id.btnReport);
            // The caret is quoted because it is a regex anchor, and limit -1 keeps trailing empty
            // parts. For example "site^time^" gives three parts with an empty message; the default
            // limit would give two and take the fallback branch.
            String[] result = responseText.split(Pattern.quote("^"), -1);
            // Format
            // domainURL^dateTime^message;
            if (result.length == 3) {
                // An empty first part selects the fallback website and skips saving and showing
                // the time, even when one was sent.
                if (result[0].trim().equals(""))
                    credentialStore.setWebsite(AppConfig.getGoogleHost());
                else {
                    credentialStore.setWebsite(result[0].trim());
                    // Save DateTime
                    credentialStore.setDateTime(result[1].trim());
                    currentTimeText.setText(result[1]);
                    reportButton.setText("Log In");

                }
                // A non-empty third part is shown in the OK dialog whether or not a website was
                // returned.
                if (!result[2].trim().equals(""))
                    showMessageDialog(result[2].trim());
            } else
                credentialStore.setWebsite(AppConfig.getGoogleHost());

            if (requestQueue != null) {
                VolleySingleton.getInstance(getApplicationContext()).cancelAll("MainActivityTag");
            }

            if (connectionRequest != null) {
                connectionRequest.cancel();
            }
            // With a connection but location services off, ManageToVolley is started as a service
            // from the application context.
            if (networkChecker.isConnected() && !locationChecker.isLocationEnabled()) {
                Intent intent = new Intent(getApplicationContext(), ManageToVolley.class);
                getApplicationContext().startService(intent);
            }
            return;
        }
    }


    /**
     * Handles the login reply by text. A trimmed exact match for the wrong-credentials text or any
     * reply containing the admin text only changes the button label; every other reply counts as
     * success.
     */
    private class LoginResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            progressDialog.dismiss();
            // onPause clears the views; an answer can arrive before onResume finds them again.
            domainInput = (EditText) findViewById(R.id.edit_domain);
            userNameInput = (EditText) findViewById(R.id.edit_userName);
            passwordInput = (EditText) findViewById(R.id.edit_password);
            reportButton = (Button) findViewById(R.id.btnReport);

            if(response.trim().equals("Kindly check User Name and Password.!")){
                reportButton.setText("Incorrect Login Details !");
            }else if(response.trim().contains("Kindly Contact Admin!")){
                reportButton.setText("Kindly Contact Admin!");
            }else {
                reportButton.setText("Log In");
                Intent gLocationService = null;
                // Both branches choose the service the same way, by
                // DateTimeUtils.isGooglePlayServicesAvailable; a false restart flag only adds the
                // reminder toast.
                if (hasRestarted()) {
                    if (DateTimeUtils.isGooglePlayServicesAvailable(MainActivity.this)) {
                        gLocationService = new Intent(MainActivity.this, GoogleServicesGLS.class);
                    } else {
                        gLocationService = new Intent(MainActivity.this, AndroidServicesGLS.class);
                    }
                } else{
                    Toast.makeText(MainActivity.this, "Restart your mobile for better performance. Kindly ignore if already restarted !!", Toast.LENGTH_LONG).show();
                    if (DateTimeUtils.isGooglePlayServicesAvailable(MainActivity.this)) {
                        gLocationService = new Intent(MainActivity.this, GoogleServicesGLS.class);
                    } else {
                        gLocationService = new Intent(MainActivity.this, AndroidServicesGLS.class);
                    }
                }
                startService(gLocationService);

                // Report receives the trimmed form values and the restart flag read in
                // restoreCredentials, which stays empty when no login was stored.
                Intent i = new Intent(MainActivity.this, Report.class);
                i.putExtra("domain", domainInput.getText().toString().trim());
                i.putExtra("userName", userNameInput.getText().toString().trim());
                i.putExtra("password", passwordInput.getText().toString().trim());
                i.putExtra("restarted", restartedFlag);
                startActivity(i);
                // Finishing removes this screen from the back stack, so back from Report does not
                // return to the login form.
                finish();
            }

        }
    }
}
