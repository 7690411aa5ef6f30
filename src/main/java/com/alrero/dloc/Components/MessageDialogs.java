/*
 * Shows an OK-only message dialog by posting its construction to the main looper, so it can be
 * called from any thread. The two-argument form passes an empty title to the three-argument form.
 */
package com.alrero.dloc.Components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * An OK dialog. It is posted to the main thread, so the page's JavaScript thread can show one too.
 */
public class MessageDialogs {

    public static void show(Context context, String message) {
        show(context, "", message);
    }

    public static void show(final Context context, final String title, final String message) {
        // The builder and show() run in a posted Runnable, so this method returns before the
        // dialog exists. Tests must idle the main looper before they can read it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only dismisses, and no result goes back to the caller.
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }
}
