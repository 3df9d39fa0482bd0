// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: only the results
// and members this app uses.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
	SUCCESS, SERVICE_MISSING, NETWORK_ERROR;
	
	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}
	
	/** A dialog whose button starts, for result with requestCode, the install of the YouTube app. */
	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
			.setMessage("The YouTube app is missing.")
			.setPositiveButton("Install", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + YOUTUBE_PACKAGE)), requestCode);
				}
			})
			.create();
	}
}
