/*
 * Exposed to a WebView's JavaScript: a page call to getLocation starts a location service, reads a
 * fix through LocationTracker, reverse-geocodes it and calls the page's getAndroidLocation
 * function with the results. fetchLocation fills the fix and address fields, which getLocation
 * then passes on, so those steps must run in that order. Results are pushed back by loading a
 * javascript: URL on the UI thread, because JavaScript interface methods run on a separate thread.
 */
package com.alrero.dloc.Components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alrero.dloc.Location.AndroidServicesGLS;
import com.alrero.dloc.Location.GoogleServicesGLS;
import com.alrero.dloc.Location.LocationTracker;
import com.alrero.dloc.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationJsBridge {

	Context context;
	WebView webView;
	Activity activity;

	LocationTracker locationHelper;

	private String latitude;
	private String longitude;
	private String accuracy;
	private String locationName;
	private String locationSource;
	private String address;

	public LocationJsBridge(Activity activity, WebView webView) {
		this.context = activity;
		this.webView = webView;
		this.activity = activity;
	}

	/**
	 * Asks the Geocoder for at most one result and also stores the text in the address field.
	 * Whatever message a catch block sets, the finally block decides the returned text. A result
	 * yields its address lines joined by the line separator; no result, including after any
	 * exception, yields the no_address_found string.
	 */
	private String reverseGeocode(String latitude, String longitude) {
		Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
		List<Address> addresses = null;
		try {
			address = "";
			addresses = geocoder.getFromLocation(Double.parseDouble(latitude),
					Double.parseDouble(longitude), 1);
		} catch (IOException e1) {
			address = activity.getString(R.string.service_not_available);
		} catch (IllegalArgumentException e2) {
			address = activity.getString(R.string.invalid_lat_long_used);
		} catch (Exception e3) {
			address = "";
		} finally {
			try {
				if (addresses != null && addresses.size() != 0) {
					Address foundAddress = addresses.get(0);
					ArrayList<String> addressLines = new ArrayList<String>();
					if (foundAddress.getMaxAddressLineIndex() > 0) {
						for (int i = 0; i <= foundAddress
								.getMaxAddressLineIndex(); i++) {
							addressLines.add(foundAddress.getAddressLine(i));
						}
					} else {
						try {
							addressLines.add(foundAddress.getAddressLine(0));
						} catch (Exception e) {

						}
					}

					address = TextUtils.join(
							System.getProperty("line.separator"), addressLines);

				} else {
					address = activity.getString(R.string.no_address_found);
				}
			} catch (Exception e) {
				address = activity.getString(R.string.no_address_found);
			}
		}

		return address;
	}

	private void fetchLocation() {
		try {
			locationHelper = new LocationTracker(activity);
			if (locationHelper.isProviderAvailable()) {
				latitude = Double.toString(locationHelper.getLatitude());
				longitude = Double.toString(locationHelper.getLongitude());
				accuracy = Double.toString(locationHelper.getAccuracy());
				locationName = locationHelper.getProvider();
				locationSource = locationHelper.getMockStatus();
				address = reverseGeocode(latitude, longitude);
				locationHelper.stopLocationUpdates();
			} else {
				latitude = "0";
				longitude = "0";
				accuracy = "0";
				locationName = "";
				locationSource = "0";
				address = "";
			}
		} catch (Exception e) {
			latitude = "0";
			longitude = "0";
			accuracy = "0";
			locationName = "";
			locationSource = "0";
			address = "";
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again. For example, O'Brien becomes O\'Brien.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	public void sendLocationToWeb(String latitude, String longitude,
			String accuracy, String provider, String isMockLocation,
			String address) {
		try {
			final String script = "javascript:getAndroidLocation('" + escapeJs(latitude)
					+ "','" + escapeJs(longitude) + "','" + escapeJs(accuracy) + "','" + escapeJs(provider)
					+ "','" + escapeJs(isMockLocation) + "','" + escapeJs(address) + "')";
			// Skipped while the activity is finishing. Exceptions are swallowed, so in those cases
			// the page simply gets no callback.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl(script);
					}
				});
			}
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void getLocation(String parameter) {
		try {
			Intent mServiceIntent = null;
			// The service class depends on whether Play Services reports SUCCESS. The call then
			// blocks the JavaScript bridge thread until the fix is read and the synchronous
			// geocoding returns.
			if (DateTimeUtils.isGooglePlayServicesAvailable(context)) {
				mServiceIntent = new Intent(context, GoogleServicesGLS.class);
			} else {
				mServiceIntent = new Intent(context, AndroidServicesGLS.class);
			}
			context.startService(mServiceIntent);
			fetchLocation();
			sendLocationToWeb(latitude, longitude, accuracy, locationName,
					locationSource, address);
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void showAlert(String title, String message) {
		try {
			MessageDialogs.show(context, title, message);
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void showShopping(String shoppingItem) {
	}

}
