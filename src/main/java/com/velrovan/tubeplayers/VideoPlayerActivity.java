/*
 * Puts a YouTube player fragment over the whole screen and plays the list of video ids from the
 * start intent once the player is ready. The same fragment is the provider handed back to the
 * failure-recovery base class.
 */
package com.velrovan.tubeplayers;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import unnamed.ApiKeyHelper;

/**
 * Plays the videos of the String list extra "videoIds" from the int extra "position".
 */
public class VideoPlayerActivity extends YouTubeFailureRecoveryActivity {
	public static final String EXTRA_VIDEO_IDS = "videoIds";
	public static final String EXTRA_POSITION = "position";
	
	private YouTubePlayerSupportFragment playerFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playerFragment = new YouTubePlayerSupportFragment();
		// commitNow attaches the fragment at once, so it is in place before initialize is called
		// on the next line.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, playerFragment).commitNow();
		playerFragment.initialize(ApiKeyHelper.getApiKey(this), this);
	}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		if (!wasRestored) {
			// Starts at the given index of the list, 0 ms into that video; a missing position
			// extra means the first video.
			player.loadVideos(getIntent().getStringArrayListExtra(EXTRA_VIDEO_IDS), getIntent().getIntExtra(EXTRA_POSITION, 0), 0);
		}
	}
	
	@Override
	protected YouTubePlayer.Provider getProvider() {
		return playerFragment;
	}
}
