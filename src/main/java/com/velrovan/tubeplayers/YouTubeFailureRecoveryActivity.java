/*
 * Base for screens that host a YouTube player and handle its initialization failures. Recoverable
 * errors open the library's dialog with request code 1, and other errors show a toast with the
 * reason. When that request returns, initialization is retried through the subclass's provider.
 */
package com.velrovan.tubeplayers;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.velrovan.tubeplayerss.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import unnamed.ApiKeyHelper;

public abstract class YouTubeFailureRecoveryActivity extends AppCompatActivity
	implements YouTubePlayer.OnInitializedListener {
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, 1).show();
		} else {
			String errorMessage = String.format(getString(R.string.error_youtube_fragment_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so any return from request 1 retries with a freshly read
		// API key.
		if (requestCode == 1) {
			// Retry initialization after the user returns from the recovery dialog
			getProvider().initialize(ApiKeyHelper.getApiKey(getApplicationContext()), this);
		}
	}
	
	protected abstract YouTubePlayer.Provider getProvider();
}
