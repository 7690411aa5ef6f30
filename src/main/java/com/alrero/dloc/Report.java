/*
 * Shows a reporting site in a WebView that logs in by POSTing the user's credentials as form data,
 * then posts them again on every same-host link, refresh and initial load. onCreate reads the
 * domain, credentials and restart flag from the launching Intent and fills fields that the web
 * client, refresh handler and Volley requests all share. Navigation is routed in
 * shouldOverrideUrlLoading: file links go to DownloadManager, the login page and several
 * connectivity or permission outcomes go back to MainActivity, and same-host pages are re-posted.
 * The "DreyReceiver" JavaScript bridge is attached only while the requested URL's host matches the
 * domain. Back asks for confirmation and sends a Volley logout POST, and either of its outcomes
 * finishes the activity.
 */
package com.alrero.dloc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alrero.dloc.Components.AppConfig;
import com.alrero.dloc.Components.DateTimeUtils;
import com.alrero.dloc.Components.DeviceIdProvider;
import com.alrero.dloc.Components.DreySwipeRefreshLayout;
import com.alrero.dloc.Components.LocationJsBridge;
import com.alrero.dloc.Components.LocationStatus;
import com.alrero.dloc.Components.LoginPreferences;
import com.alrero.dloc.Components.NetworkChecker;
import com.alrero.dloc.Components.ProgressDialogFactory;
import com.alrero.dloc.Components.VolleySingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Also acts as the swipe layout's refresh listener and its scroll-up callback, so pull-to-refresh
 * reaches onRefresh and canChildScrollUp.
 */
public class Report extends android.support.v7.app.AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,DreySwipeRefreshLayout.CanChildScrollUpCallback  {
	public class ReportChromeClient extends WebChromeClient {
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// Grants geolocation only when the requesting origin's host matches the domain. The
			// final false means the grant is not retained, so each later prompt is decided again.
			callback.invoke(origin, isDomainUrl(origin), false);
		}

		// For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
        {
			// Keeps the base behaviour, which declines the request, so no file chooser opens from
			// this client.
			return super.onShowFileChooser(mWebView, filePathCallback, fileChooserParams);
        }
	}

	/**
	 * Decides every link the page follows. Returning true means the WebView does not load the URL
	 * itself, because this code has downloaded it, re-posted it or left the activity.
	 */
	public class ReportWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Recorded before any check so onRefresh reloads the last requested URL, even when
			// that navigation was intercepted.
			currentUrl=url;
			// Toggled per navigation so pages on other hosts cannot reach the bridge.
			if (isDomainUrl(url)) view.addJavascriptInterface(jsBridge, "DreyReceiver");
			else view.removeJavascriptInterface("DreyReceiver");

			try {

				// If either automatic time check fails, the user is prompted and the navigation is
				// cancelled before any other routing runs.
				if (!DateTimeUtils.isAutoTimeEnabled(getApplicationContext())||!DateTimeUtils.isAutoTimeZoneEnabled(getApplicationContext())){

					showDateSettingsAlert("Set Date and Time Zone to Automatic in Settings !!!");

					return true;

				}

				// The results are ignored. Each check may ask for the permission or send the user
				// back to MainActivity.
				checkLocationPermission();

				checkStoragePermission();

				checkPhoneStatePermission();

			}
			catch (Exception ex){}

			// This does not return, so the routing below still runs after finish() has been
			// called.
			if (networkChecker.isConnectedWifi(mobileDcrEnabled)) {
				Intent intent=new Intent(Report.this, MainActivity.class);
				startActivity(intent);
				finish();
			}

			// The match is case-sensitive and covers the whole URL. "…/Reporting.apk?v=2" does not
			// match and falls through to the later branches.
			if(url.endsWith(".apk")) {
				Uri source = Uri.parse(url);
				File publicdir = Environment.getExternalStoragePublicDirectory(AppConfig.reportingPage);
				File file = new File(publicdir + File.separator+AppConfig.appPage);
				file.mkdirs();
				File localFile = new File(file, "Reporting.apk");
				// Removes any earlier copy at this path before a new download is queued.
				if (localFile.exists()) {
					localFile.delete();
				}
				DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(source);
				try {
					request.setTitle("Reporting App")
							.setDescription("Reporting Application")
							.setDestinationInExternalPublicDir("/Reporting/App", "Reporting.apk");
					// The notification and media-scan calls are made only from API level 11
					// upward.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // download notification
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}
				} catch (Exception e) {
					e.getMessage();
					e.toString();
					e.getMessage().toString();
				}
				// The download runs in the system DownloadManager. Returning true keeps the
				// WebView on the current page.
				downloadManager.enqueue(request);
				return true;
			}
			else if (    url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".pdf")
					|| url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".txt")
					|| url.endsWith(".jpg") || url.endsWith(".jpge") || url.endsWith(".gif")
					|| url.endsWith(".png") || url.endsWith(".zip") || url.endsWith(".rar")) {
				String name = url.substring(url.lastIndexOf('/') + 1, url.length());
				Uri source = Uri.parse(url);
				File publicdir = Environment.getExternalStoragePublicDirectory(AppConfig.reportingPage);
				File file = new File(publicdir + File.separator+AppConfig.downloadPage);
				file.mkdirs();
				File localFile = new File(file, name);
				if (localFile.exists()) {
					localFile.delete();
				}
				DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(source);
				try {
					request.setTitle(name)
							.setDescription("Reporting Application")
							.setDestinationInExternalPublicDir("/Reporting/Download", name);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // download notification
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}
				} catch (Exception e) {
					e.getMessage();
					e.toString();
					e.getMessage().toString();
				}
				downloadManager.enqueue(request);
				return true;
			}
			else if (url.contains("/mailmobile/showmail.aspx")) {
				// Off-domain mail links return false, so the WebView loads them itself without
				// credentials.
				if (!isDomainUrl(url)) {
					return false;
				}
				// The body is form-encoded by hand. Only userName and password go through
				// Uri.encode; domain, restarted and imei are inserted as they are.
				postData = EncodingUtils.getBytes("domain="+domain+"&userName="+Uri.encode(userName)+"&password="+Uri.encode(password)+"&AppVersion="+AppConfig.defaultCode+"&restarted="+restarted+"&imei="+imei+"", "UTF-8");
				view.postUrl(url, postData);
				return true;
			}
			else if (url.contains("/m/login.aspx")) {

				try {
					Intent intent=new Intent(Report.this,MainActivity.class);
					startActivity(intent);
					finish();
				}

				catch (Exception ex) {

				}

				return true;
			}
			else {
				// Any other same-host link is re-posted with credentials. Other hosts load
				// normally through the WebView.
				if (!isDomainUrl(url)) {
					return false;
				}
				postData = EncodingUtils.getBytes("domain="+domain+"&userName="+Uri.encode(userName)+"&password="+Uri.encode(password)+"&AppVersion="+AppConfig.defaultCode+"&restarted="+restarted+"&imei="+imei+"", "UTF-8");
				view.postUrl(url, postData);
				return true;
			}
		}



	}

	/**
	 * Extras loaded in onCreate can replace these defaults with null when a key is absent, which
	 * is why isDomainUrl checks domain for null.
	 */
	String domain = "";
	String userName = "";
	String password = "";
	/**
	 * onCreate normalises this to "0" when it is null or "false"; any other value is sent
	 * unchanged.
	 */
	String restarted="";
	NetworkChecker networkChecker=null;
	LocationStatus locationChecker=null;
	LocationJsBridge jsBridge;
	AlertDialog alertDialog;
	String imei="";
	LoginPreferences loginPreferences=null;
	/**
	 * Cached by isMobileDcrEnabled and read directly by the web client, so it stays false until
	 * that method has run.
	 */
	boolean mobileDcrEnabled;
	/**
	 * Holds the most recently built form body. It is rebuilt before each post, so its earlier
	 * value is never reused.
	 */
	byte[] postData;
	/**
	 * Set only in shouldOverrideUrlLoading. It remains null after the initial login post until the
	 * page follows a link.
	 */
	String currentUrl;

	protected WebView webView;

	protected FrameLayout webViewContainer;

	private ProgressDialog progressDialog;

	/**
	 * Assigned when a login or logout request is sent. Being non-null is the signal that tagged
	 * requests may need cancelling.
	 */
	private RequestQueue requestQueue;

	/**
	 * Holds whichever Volley request was sent last, login or logout, because both methods store
	 * their request here.
	 */
	private StringRequest logoutRequest;

	DreySwipeRefreshLayout swipeLayout;

	private boolean isDomainUrl(String url) {
		if (url == null || domain == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String domainHost = Uri.parse("http://" + domain).getHost();
		return host != null && host.equalsIgnoreCase(domainHost);
	}

	/**
	 * Shows a progress dialog, then POSTs the credentials to the logout URL. The "DreyLogoutTAG"
	 * tag lets onStop, onDestroy and the listeners cancel the request.
	 */
	private void logout(){
		progressDialog = ProgressDialogFactory.createProgressDialog(this,"", "Cancel Logout", "Logging out ...", false, requestQueue, "DreyLogoutTAG");
		progressDialog.show();
		String url= AppConfig.buildLogoutUrl(domain);
		requestQueue= VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
		logoutRequest=new StringRequest(Request.Method.POST,url,new LogoutResponseListener(),new LogoutErrorListener()){
			@Override
			protected Map<String, String> getParams() {
				Map<String,String> params=new HashMap<String,String>();
				params.put("domain", domain);
				params.put("userName", userName);
				params.put("password", password);
				return params;
			}
			@Override
			public Request.Priority getPriority() {
				return Request.Priority.IMMEDIATE;
			}
		};
		logoutRequest.setTag("DreyLogoutTAG");
		VolleySingleton.getInstance(this).addToRequestQueue(logoutRequest);
	}

	/**
	 * Starts MainActivity and finishes this activity. The message argument is not used.
	 */
	public void returnToMain(String message){
		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	/**
	 * YES opens the system date settings and NO only closes the dialog. Neither choice reloads the
	 * page here.
	 */
	public void showDateSettingsAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Important");
		builder.setMessage(message);
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS),0);
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public boolean canChildScrollUp() {
		// Pull-to-refresh is allowed only when the WebView is scrolled to the top, that is, when
		// scrollY is 0.
		return webView.getScrollY() > 0;
	}

	@Override
	public void onRefresh() {
		try {
			swipeLayout.setRefreshing(true);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeLayout.setRefreshing(false);
					if (isDomainUrl(currentUrl)) {
						postData = EncodingUtils.getBytes("domain="+domain+"&userName="+Uri.encode(userName)+"&password="+Uri.encode(password)+"&AppVersion="+ AppConfig.defaultCode +"&restarted="+restarted+"&imei="+imei+"", "UTF-8");
						webView.postUrl(currentUrl, postData);
					} else if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					}
				}
			}, 2000);
		}
		catch (Exception ex){
		}
	}

	/**
	 * The dialog is kept in alertDialog so the OK button, onStop and onDestroy can dismiss it.
	 */
	public void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	public boolean isMobileDcrEnabled(){
		// Computed only on the first call, when loginPreferences is null. Later calls return the
		// cached flag. A failure resets both fields, so the next call tries again.
		if (loginPreferences==null){
			try{
				loginPreferences=new LoginPreferences(getApplicationContext());
				if (loginPreferences.isLoggedIn()){
					mobileDcrEnabled=loginPreferences.isMobileDcrEnabled();
				}
				else{
					mobileDcrEnabled=false;
				}
			}
			catch (Exception ex){
				loginPreferences=null;
				mobileDcrEnabled=false;
			}
		}
		return mobileDcrEnabled;
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
		try {

			webViewContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);

			//Swipe View
			swipeLayout = (DreySwipeRefreshLayout) findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);

			// Needed so the swipe layout asks canChildScrollUp instead of refreshing whenever the
			// user drags down.
			swipeLayout.setCanChildScrollUpCallback(this);

			swipeLayout.setColorSchemeColors(0xFF0000FF, 0xFFFF0000, 0xFFFF00FF);
			// The first page is always requested over plain http on the stored domain.
			String userLoginPage = "http://" + domain + "/m/android/devicelogin.aspx";

			swipeLayout.setOnRefreshListener(this);

			// If the WebView already exists, it is reused, and only the container and swipe layout
			// are new.
			if (webView == null) {

				// The webview for our app
				webView = new WebView(this);

				// Tell the web view to allow zoom
				WebSettings webSettings = webView.getSettings();
				webSettings.setSupportZoom(true); // Allow zoom

				// Scrollbars overlay the content and fade out
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.setScrollbarFadingEnabled(true);

				// Tell the web settings to automatically load images
				webSettings.setLoadsImagesAutomatically(true); // Get images

				webSettings.setAppCacheEnabled(true);   // Enabling application caching
				webSettings.setDatabaseEnabled(true);

				webSettings.setDomStorageEnabled(true);  // Enabling dom storage

				String databasePath = this.getFilesDir().getPath();
				// Derives the geolocation database path as a sibling of the files directory. For
				// example, ".../pkg/files" becomes ".../pkg/databases".
				webSettings.setGeolocationDatabasePath(databasePath.substring(0, databasePath.lastIndexOf("/"))+ "/databases");

				// Tell the web settings to allow JavaScript
				webSettings.setJavaScriptEnabled(true); // Enable JavaScript

				webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // Allow JavaScript to open windows automatically

				webView.setWebViewClient(new ReportWebViewClient());

				// GEO related stuff
				webSettings.setGeolocationEnabled(true); // Enable Geolocation

				webView.setWebChromeClient(new ReportChromeClient());

				try {
					// The bridge is attached at creation for the login page. After that,
					// shouldOverrideUrlLoading adds or removes it per host.
					jsBridge = new LocationJsBridge(this,webView);
					webView.addJavascriptInterface(jsBridge, "DreyReceiver");

				} catch (Exception ex) {
				}

				postData = EncodingUtils.getBytes("domain="+domain+"&userName="+Uri.encode(userName)+"&password="+Uri.encode(password)+"&AppVersion="+AppConfig.defaultCode+"&restarted="+restarted+"&imei="+imei+"", "UTF-8");
				// The login form is posted once, when the WebView is first created.
				webView.postUrl(userLoginPage, postData);

			}
			// A view can have only one parent, so onConfigurationChanged removes the WebView from
			// the old container before this call.
			webViewContainer.addView(webView);
		}
		catch (Exception ex){
		}
	}

	/**
	 * Logout runs only on YES. Closing the dialog leaves the session and the page as they are.
	 */
	public void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Exit application?");
		builder.setMessage("Are you sure you want to Close Reporting Application?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	// Location Permission
	public boolean checkLocationPermission(){
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION )
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_FINE_LOCATION)) {
				returnToMain("Kindly give permission to use Location !");
				return false;
			} else {

				// No explanation needed, we can request the permission.

				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						1 );
			}
			return false;
		}
		return true;
	}

	// Storage Permission
	public boolean checkStoragePermission(){
		// Follows the same three-way pattern as the location check, for external storage writes.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				returnToMain("Kindly give permission to use Storage !");
				return false;
			} else {

				// No explanation needed, we can request the permission.

				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1 );
			}
			return false;
		}
		return true;
	}

	// Phone state Permission
	public boolean checkPhoneStatePermission(){
		// Follows the same three-way pattern, for reading phone state.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED) {
				return true;
			} else if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.READ_PHONE_STATE)) {
				returnToMain("Kindly give permission to use Phone State !");
				return false;
			} else {

				// No explanation needed, we can request the permission.

				android.support.v4.app.ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						1 );
			}
			return false;
		}
		return true;
	}


	@Override
    public void onBackPressed() {
		confirmExit();
    }


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(webView != null){
			webViewContainer.removeView(webView);
		}
		if (swipeLayout != null)
		{
			swipeLayout.setRefreshing(false);
			swipeLayout = null;
		}

		setContentView(R.layout.reportdcr);
		try {

			initWebView();
		}
		catch (Exception ex){

		}

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportdcr);
		Bundle extras = getIntent().getExtras();
		imei=DeviceIdProvider.getDeviceId(getApplicationContext());

		if(extras !=null){
			domain = extras.getString("domain");
			userName=extras.getString("userName");
			password=extras.getString("password");
			restarted=extras.getString("restarted");
			if(restarted==null || "false".equals(restarted)) {
				restarted="0";
			}
		}
		try {

			// initWebView runs before startLoginRequest and isMobileDcrEnabled. Until the latter
			// runs, the web client sees mobileDcrEnabled as false.
			if (DateTimeUtils.isAutoTimeEnabled(this)&&DateTimeUtils.isAutoTimeZoneEnabled(this))
			{
					initWebView();
					startLoginRequest();
					isMobileDcrEnabled();
			}
			else {
				showDateSettingsAlert("Set Date and Time Zone to Automatic in Settings !!!");
			}
		}
		catch (Exception ex){}
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (networkChecker != null) {
			networkChecker = null;
		}

		if (locationChecker != null) {
			locationChecker = null;
		}
		if (alertDialog !=null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog=null;
		}

		if (requestQueue != null) {
			VolleySingleton.getInstance(getApplicationContext()).cancelAll("DreyLogoutTAG");
		}

		if (logoutRequest != null) {
			logoutRequest.cancel();
		}

		if (progressDialog !=null){
			progressDialog.dismiss();
			progressDialog = null;
		}

	}


	@Override
    public void onPause() {
		super.onPause();
		if(webView != null)
		{
			webView.getSettings().setJavaScriptEnabled(false);
		}
	}


	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    webView.restoreState(savedInstanceState);
	}


	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onResume() {
		super.onResume();
		try {
				if (networkChecker == null) networkChecker = new NetworkChecker(Report.this);
				if (locationChecker == null) locationChecker = new LocationStatus(Report.this);

				// When this check returns true, the activity hands over to MainActivity and
				// finishes at once.
				if (networkChecker.isNetworkAvailable()) {
					Intent intent = new Intent(Report.this, MainActivity.class);
					startActivity(intent);
					finish();
					return;
				}

				// If the device is not connected, or location is off, MainActivity is started but
				// this activity is not finished, so it remains on the back stack.
				if (networkChecker.isConnected()) {
					 if (locationChecker.isLocationEnabled()) {
						 if (webView != null) webView.getSettings().setJavaScriptEnabled(true);
					 } else {
						 Intent intent = new Intent(Report.this, MainActivity.class);
						 startActivity(intent);
					 }
				} else {
					Intent intent = new Intent(Report.this, MainActivity.class);
					startActivity(intent);
				}
		}
		catch (Exception ex)
		{

		}

	}



	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    webView.saveState(outState);
	}


	@Override
    public void onStop() {
		super.onStop();
		if (networkChecker != null) {
			networkChecker = null;
		}

		if (locationChecker != null) {
			locationChecker = null;
		}
		if (alertDialog !=null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog=null;
		}

		if (requestQueue != null) {
			VolleySingleton.getInstance(getApplicationContext()).cancelAll("DreyLogoutTAG");
		}

		if (logoutRequest != null) {
			logoutRequest.cancel();
		}

		if (progressDialog !=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * POSTs the credentials and AppVersion to the index-message URL. It reuses the logoutRequest
	 * field and the logout tag, so the same cleanup paths cancel it.
	 */
	public void startLoginRequest(){
		requestQueue= VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
		logoutRequest=new StringRequest(Request.Method.POST,AppConfig.buildIndexMessageUrl(domain) ,new LoginResponseListener(),new LoginErrorListener()){
			@Override
			protected Map<String, String> getParams() {
				Map<String,String> params=new HashMap<String,String>();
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
		logoutRequest.setTag("DreyLogoutTAG");
		VolleySingleton.getInstance(this).addToRequestQueue(logoutRequest);
	}


	/**
	 * Shows any non-blank reply as a dialog; for example, "  Notice " is shown as "Notice". An
	 * empty or whitespace-only reply shows nothing. Cancelling tagged requests afterwards also
	 * drops anything else queued under the shared tag.
	 */
	private class LoginResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {

			if (! response.trim().equals("")){
				showErrorDialog(response.trim());
			}
			if (requestQueue != null) {
				VolleySingleton.getInstance(getApplicationContext()).cancelAll("DreyLogoutTAG");
			}

			if (logoutRequest != null) {
				logoutRequest.cancel();
			}
		}
	}

	/**
	 * A failed login request is dropped without informing the user; only the tagged requests are
	 * cancelled.
	 */
	private class LoginErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (requestQueue != null) {
				VolleySingleton.getInstance(getApplicationContext()).cancelAll("DreyLogoutTAG");
			}

			if (logoutRequest != null) {
				logoutRequest.cancel();
			}
		}
	}

	/**
	 * On any reply, it dismisses progress, cancels tagged requests, then returns to MainActivity
	 * and finishes.
	 */
	private class LogoutResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			try{
				progressDialog.dismiss();
				if (requestQueue != null) {
					VolleySingleton.getInstance(getApplicationContext()).cancelAll("DreyLogoutTAG");
				}

				if (logoutRequest != null) {
					logoutRequest.cancel();
				}

				if (networkChecker != null) {
					networkChecker = null;
				}
				if (progressDialog !=null){
					progressDialog.dismiss();
				}
				Intent intent=new Intent(Report.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			catch (Exception ex){

			}
		}
	}

	/**
	 * A failed logout dismisses progress and finishes without opening MainActivity.
	 */
	private class LogoutErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {

			try{
				progressDialog.dismiss();
				if (logoutRequest != null) {
					logoutRequest.cancel();
				}

				if (networkChecker != null) {
					networkChecker = null;
				}

				if (progressDialog !=null){
					progressDialog.dismiss();
				}

				finish();
			}
			catch (Exception ex){

			}
		}
	}


}
