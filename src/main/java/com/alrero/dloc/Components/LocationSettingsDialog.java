package com.alrero.dloc.Components;

import android.app.Activity;
import android.provider.Settings;

/**
 * Asks to turn location on; YES opens the location settings, NO closes the dialog.
 */
public class LocationSettingsDialog {

    public static void show(Activity activity, String message) {
        MobileDataDialog.showSettings(activity, message, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }
}
