/*
 * Builds a YES/NO dialog whose YES starts an activity for a given settings intent action. show
 * passes the wireless settings action, and the package-private showSettings is also used by
 * LocationSettingsDialog with the location settings action.
 */
package com.alrero.dloc.Components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Asks a question about the network; YES opens the network settings, NO closes the dialog.
 */
public class MobileDataDialog {

    public static void show(Activity activity, String message) {
        showSettings(activity, message, Settings.ACTION_WIRELESS_SETTINGS);
    }

    /**
     * Unlike MessageDialogs, this builds and shows the dialog on the calling thread, with no post
     * to the main looper. settingsAction may be any Settings intent action string.
     */
    static void showSettings(final Activity activity, String message, final String settingsAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is cancelled before the settings screen starts, so it is already
                // closed when the user comes back.
                dialog.cancel();
                activity.startActivity(new Intent(settingsAction));
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
