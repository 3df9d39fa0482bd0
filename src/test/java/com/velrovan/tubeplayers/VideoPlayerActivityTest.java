/*
 * Starts the player screen the way a list does, through VideoPlayerHelper from a list activity,
 * and checks what is played and how the screen reacts when the YouTube app is missing or there is
 * no network. Playback is checked by looking for the play line logged under the YouTubePlayer tag.
 */
package com.velrovan.tubeplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velrovan.tubeplayers.object.VideoObject;
import com.velrovan.tubeplayerss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.VideoPlayerHelper;

/** The player screen as a list starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private Application app = RuntimeEnvironment.getApplication();
	
	private void installYouTube() {
		PackageInfo youtube = new PackageInfo();
		// Registering this package with the package manager shadow makes the YouTube app count as
		// installed.
		youtube.packageName = "com.google.android.youtube";
		shadowOf(app.getPackageManager()).installPackage(youtube);
	}
	
	private VideoPlayerActivity play() {
		VideoByPlaylistIdActivity list = Robolectric.setupActivity(VideoByPlaylistIdActivity.class);
		// As a genre list still showing its loading row hands it on.
		VideoPlayerHelper.playVideo(list, new ArrayList<VideoObject>(Arrays.asList(new VideoObject("vA", "A"), new VideoObject("vB", "B"), null)), 1);
		// The intent the list started is used as it is to build the player screen.
		return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
	}
	
	private boolean played() {
		return ShadowLog.getLogsForTag("YouTubePlayer").stream().anyMatch(l -> l.msg.equals("play [vA, vB] from 1"));
	}
	
	@Test
	public void playsThePickedListFromThePickedPosition() {
		installYouTube();
		play();
		assertTrue(played());
	}
	
	@Test
	public void aMissingYouTubeAppIsOfferedAndThenPlays() {
		VideoPlayerActivity activity = play();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(!played());
		
		installYouTube();
		// After installing, accepting the dialog opens the store page; coming back from it, even
		// cancelled, lets the player start again and play.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("market://details?id=com.google.android.youtube", install.getDataString());
		shadowOf(activity).receiveResult(install, Activity.RESULT_CANCELED, null);
		assertTrue(played());
	}
	
	@Test
	public void noNetworkShowsAToast() {
		installYouTube();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		play();
		// No network gives a toast naming NETWORK_ERROR and no recovery dialog.
		assertEquals(app.getString(R.string.error_youtube_fragment_player, "NETWORK_ERROR"), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
