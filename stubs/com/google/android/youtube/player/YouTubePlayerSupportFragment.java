// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a plain view, and
// an initialize that answers as the service would on the device. Its player only logs what it
// is asked to play.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getContext());
		view.setBackgroundColor(0xFF000000);
		return view;
	}
	
	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		Context context = getActivity();
		try {
			context.getPackageManager().getPackageInfo(YouTubeInitializationResult.YOUTUBE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
			return;
		}
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.NETWORK_ERROR);
			return;
		}
		// The developerKey argument goes unused here, and wasRestored is always false, whereas the
		// real fragment reports true when the player comes back from saved state.
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			@Override
			public void loadVideos(List<String> videoIds, int startIndex, int timeMillis) {
				Log.i("YouTubePlayer", "play " + videoIds + " from " + startIndex);
			}
		}, false);
	}
}
