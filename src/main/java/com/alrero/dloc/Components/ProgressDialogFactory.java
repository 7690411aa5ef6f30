/*
 * Builds a progress dialog whose only button, the negative one, cancels every request carrying the
 * tag in the given Volley queue. The dialog is returned unshown, so the caller must show it.
 */
package com.alrero.dloc.Components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogFactory {

	public static ProgressDialog createProgressDialog(Context context,
			String positiveButtonText, String negetiveButtonText,
			String message, boolean cancellable,
			final com.android.volley.RequestQueue listener,
			final String tag) {

		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// Outside taps never close it, while the back key closes it only when cancellable is true.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(cancellable);
		progressDialog
		.setButton(ProgressDialog.BUTTON_NEGATIVE,
				negetiveButtonText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						try {
							// With a null queue the click cancels nothing.
							if (listener != null) {
								listener.cancelAll(tag);
								dialog.dismiss();
							}
						} catch (final Exception e) {
						}
					}
				});

		return progressDialog;
	}

}
