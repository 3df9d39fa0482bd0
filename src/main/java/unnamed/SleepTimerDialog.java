/*
 * Lists the sleep times; picking one schedules, on the main looper, a broadcast of the close
 * action after that many minutes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Lets the user pick a sleep time; when it has passed, the app-wide close action is broadcast.
 */
public class SleepTimerDialog extends DialogFragment {
	private static final int[] MINUTES = {15, 30, 45, 60, 90};
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = new String[MINUTES.length];
		for (int i = 0; i < MINUTES.length; i++) {
			labels[i] = MINUTES[i] + " min";
		}
		// The application context is captured so the delayed broadcast still has a context after
		// the dialog and its activity are gone.
		final Context app = getActivity().getApplicationContext();
		return new AlertDialog.Builder(getActivity())
			.setTitle("Sleep timer")
			.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delay is minutes times 60000 in milliseconds, kept in long; picking 90
					// gives 5,400,000.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							app.sendBroadcast(new Intent("action.it.notification.close"));
						}
					}, MINUTES[which] * 60000L);
				}
			})
			.create();
	}
}
