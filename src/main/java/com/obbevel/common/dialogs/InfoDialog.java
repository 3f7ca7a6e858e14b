/*
 * Shows a one-button message dialog, built from string resource ids, on the context of the current
 * ActivityTracker host, so a host must be registered first. The button only dismisses the dialog,
 * and DialogHelper does the showing.
 */
package com.obbevel.common.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obbevel.common.activity.ActivityTracker;
import com.obbevel.common.util.DialogHelper;

/**
 * A plain message dialog on the current host.
 */
public class InfoDialog {

	public static void show(int title, int text, int button) {
		AlertDialog dialog = new AlertDialog.Builder(ActivityTracker.getInstance().getHost().getContext())
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.create();
		DialogHelper.show(dialog);
	}
}
