/*
 * Static helpers for date display, automatic-time settings, Play Services availability and network
 * type. formatDate reformats timestamps, and the two auto-time checks read Settings.Global on
 * newer releases. getNetworkType maps the active network to AppConfig's connection codes, and
 * LocationJsBridge uses the Play Services check to choose which location service to start.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
	
	/**
	 * Parses inputDate with the pattern "yyyy-MM-dd HH:mm:ss"; if it is null or does not match,
	 * the exception is swallowed and the current time is formatted instead. A true flag selects
	 * "dd MMM yyyy HH:mm:ss" and false selects the date alone, with month names following the
	 * default locale.
	 */
	public static  String formatDate(String inputDate, boolean date) {

			
			Date cur = new Date();
			
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale
							.getDefault());

			SimpleDateFormat newDate = new SimpleDateFormat(
					"dd MMM yyyy HH:mm:ss", Locale
							.getDefault());

			SimpleDateFormat newDate2 = new SimpleDateFormat(
					"dd MMM yyyy");
			
			try {
			cur = sdf.parse(inputDate);
			} catch(Exception ex) {
				
			}
			if(date) {
			return newDate.format(cur);
			} else {
				return newDate2.format(cur);
			}
	}

	@SuppressWarnings("deprecation")
	public static boolean isAutoTimeEnabled(Context context) {

		int autoTime=0;
		int autoTimeZone=0;
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// JELLY_BEAN_MR1 is API 17, so this branch runs from API 18 on, where a missing setting
		// reads as 0 and the method reports false.
		if(sdkVersion>Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    autoTime = android.provider.Settings.Global.getInt(context.getContentResolver(), 
		    Settings.Global.AUTO_TIME, 0);
			autoTimeZone = android.provider.Settings.Global.getInt(context.getContentResolver(), 
		    Settings.Global.AUTO_TIME_ZONE, 0);
		} else {
		
			android.provider.Settings.System.putInt(context.getContentResolver(), 
		        Settings.System.AUTO_TIME, 1);
			android.provider.Settings.System.putInt(context.getContentResolver(), 
		        Settings.System.AUTO_TIME_ZONE, 1);
		    autoTime = android.provider.Settings.System.getInt(context.getContentResolver(), 
		    Settings.System.AUTO_TIME, 1);
			autoTimeZone = android.provider.Settings.System.getInt(context.getContentResolver(), 
		    Settings.System.AUTO_TIME_ZONE, 1);
			
			// On API 17 and below the method writes 1 to both System settings and returns true
			// without using the values read back.
			return true;
		}

	    if(autoTime ==1)
	    	return true;
	    else
	    	return false;
	}

	@SuppressWarnings("deprecation")
	public static boolean isAutoTimeZoneEnabled(Context context) {
		int autoTime=0;
		int autoTimeZone=0;
		int sdkVersion = Build.VERSION.SDK_INT;
		
		if(sdkVersion>Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    autoTime = android.provider.Settings.Global.getInt(context.getContentResolver(), 
		    Settings.Global.AUTO_TIME, 0);
			autoTimeZone = android.provider.Settings.Global.getInt(context.getContentResolver(), 
		    Settings.Global.AUTO_TIME_ZONE, 0);
		} else {
		
			android.provider.Settings.System.putInt(context.getContentResolver(), 
		        Settings.System.AUTO_TIME, 1);
			android.provider.Settings.System.putInt(context.getContentResolver(), 
		        Settings.System.AUTO_TIME_ZONE, 1);
		    autoTime = android.provider.Settings.System.getInt(context.getContentResolver(), 
		    Settings.System.AUTO_TIME, 1);
			autoTimeZone = android.provider.Settings.System.getInt(context.getContentResolver(), 
		    Settings.System.AUTO_TIME_ZONE, 1);
			return true;
		}

	    // Only AUTO_TIME_ZONE decides the result here; the auto-time value read above plays no
	    // part.
	    if(autoTimeZone ==1)
	    	return true;
	    else
	    	return false;
	}
	
	public static boolean isGooglePlayServicesAvailable(Context context) {
		int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		// Any status other than SUCCESS, such as a missing or outdated Play Services install,
		// gives false.
		if (status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
			return true;

		} else {
			return false;
		}

	}
	
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    
	    // A connected network of any type other than Wi-Fi or mobile, such as Ethernet, also falls
	    // through to connectionNone.
	    if(activeNetwork != null) {
		    if(activeNetwork.isConnected()) {
		    	if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
		    		return AppConfig.connectionWifi; 
		    	} else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) { 
		    		return AppConfig.connectionMobile; 
		    	}
		    } 
	    } 
	    
	    return AppConfig.connectionNone; 
	}
}
