/*
 * Shows an alert offering an update and reports the user's choice by broadcasting a
 * "com.finish.slash.RECEIVER" intent whose "finish" extra is "cancel" or "update". Each broadcast
 * is sent from a new thread through the application context from WaterDrinking.getContext().
 * Whatever receiver is registered for that action handles the outcome, rather than the code that
 * showed the dialog.
 */
package com.rs.waterdrinking.main.support;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.rs.waterdrinking.main.WaterDrinking;

public class WDHasUpdateFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("ALERT").setMessage(
				"New update available.")
				.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						final Intent broadcastIntent = new Intent("com.finish.slash.RECEIVER");
						new Thread(new Runnable() {
							public void run() {
								broadcastIntent.putExtra("finish", "cancel");
								WaterDrinking.getContext().sendBroadcast(broadcastIntent);
							}
						}).start();
					}
				}).setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						final Intent broadcastIntent = new Intent("com.finish.slash.RECEIVER");
						new Thread(new Runnable() {
							public void run() {
								broadcastIntent.putExtra("finish", "update");
								WaterDrinking.getContext().sendBroadcast(broadcastIntent);
							}
						}).start();
					}
				});

		// Create the AlertDialog object and return it
		Dialog returnDialog = builder.create();
		// Outside taps do not close the dialog, but the back button still can, and in that case no
		// broadcast is sent.
		returnDialog.setCanceledOnTouchOutside(false);
		return returnDialog;
	}

}
