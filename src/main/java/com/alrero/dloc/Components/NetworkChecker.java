package com.alrero.dloc.Components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	// declare variables
	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * Queries the active network but always reports false.
	 */
	public boolean isNetworkAvailable() {
		((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return false;
	}

	/**
	 * @param flag
	 * @return true if flag is set and wifi is connected, false if not
	 */
	public boolean isConnectedWifi(boolean flag) {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean wifiConnected;
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			wifiConnected = true;
		else
			wifiConnected = false;
		if (flag && wifiConnected)
			return true;
		else
			return false;
	}

	/**
	 * @return true if network available, return false if not
	 */
	public boolean isConnected() {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo != null)
			if (networkInfo.isConnected())
				return true;
		return false;
	}

}
