/*
 * Returns the telephony device identifier from the system TelephonyManager, which requires the
 * phone-state permission.
 */
package com.alrero.dloc.Components;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdProvider {
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
