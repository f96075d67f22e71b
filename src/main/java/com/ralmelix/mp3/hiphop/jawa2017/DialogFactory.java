/*
 * Creates, but does not show, an alert with the app name, the error text and an OK button whose
 * null listener just dismisses it.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Builds the screens' error dialog. */
final class DialogFactory {
	static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.error)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
