/*
 * Runs the same broadcast, lifecycle and settings checks against both list screens, once per
 * screen class through the parameterized Robolectric runner. Each test opens its screen fresh,
 * sends app-wide broadcasts and then drains the main looper so the receivers have run before the
 * assertions. Preferences are written with commit so the screen reads the new value at once.
 */
package com.velrovan.tubeplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.velrovan.tubeplayerss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import unnamed.AppSettings;

/** What both list screens share. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListScreensTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// Each row becomes one run of every test, named after the class through {0}.
		return Arrays.asList(new Object[][]{{VideoByPlaylistIdActivity.class}, {VideoGenresActivity.class}});
	}
	
	private final Class<? extends AppCompatActivity> screen;
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<? extends AppCompatActivity> controller;
	private AppCompatActivity activity;
	
	public ListScreensTest(Class<? extends AppCompatActivity> screen) {
		this.screen = screen;
	}
	
	@Before
	public void setUp() {
		// Nothing answers here: the genre screen, opened without extras, must not reach the real service.
		preferences.edit().putString(AppSettings.DATA_API_ADDRESS, "http://127.0.0.1:9/").commit();
	}
	
	private void open() {
		// setup drives the activity through create, start and resume, so each test begins on a
		// resumed screen.
		controller = Robolectric.buildActivity(screen).setup();
		activity = controller.get();
	}
	
	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcasts are delivered through the main looper; idling it runs the receivers and
		// anything they post.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void send(String action) {
		send(new Intent(action));
	}
	
	@Test
	public void broadcastsRedrawRowsAndSetStatusBar() {
		open();
		final int[] redraws = {0};
		((RecyclerView) activity.findViewById(R.id.card_recycler_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				redraws[0]++;
			}
		});
		send("action.it.reload.bookmark");
		send("action.it.download.video.success");
		send("action.it.remove.file.sus");
		// Each of the three actions must cause exactly one onChanged on the list's adapter.
		assertEquals(3, redraws[0]);
		
		preferences.edit().putBoolean(AppSettings.BLACK_STATUS_BAR, true).commit();
		send("action.it.change.statusbar.color");
		// With the setting on, the status bar is opaque black; with it off, it returns to the
		// theme's colorPrimaryDark.
		assertEquals(0xFF000000, activity.getWindow().getStatusBarColor());
		preferences.edit().putBoolean(AppSettings.BLACK_STATUS_BAR, false).commit();
		send("action.it.change.statusbar.color");
		assertEquals(app.getResources().getColor(R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
	}
	
	@Test
	public void fullScreenOnlyInLandscapeAndReappliedOnRotation() {
		open();
		// In portrait the request must not hide the status bar.
		send(new Intent("action.it.is.screen").putExtra("isScreen", true));
		assertFalse(isFullScreen());
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotating to landscape reapplies the earlier request without a new broadcast.
		controller.configurationChange(landscape);
		assertTrue(isFullScreen());
		// The same action without the extra turns full screen off again.
		send("action.it.is.screen");
		assertFalse(isFullScreen());
	}
	
	private boolean isFullScreen() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
	
	@Test
	public void changeViewIsAnsweredWithFalseLater() throws InterruptedException {
		open();
		final List<Boolean> changes = new ArrayList<Boolean>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes.add(intent.getBooleanExtra("change", true));
			}
		}, new IntentFilter("action.it.change.view"));
		send(new Intent("action.it.change.view").putExtra("change", true));
		assertEquals(Arrays.asList(true), changes);
		// The screen answers change=true with a change=false broadcast some time later; the wait
		// polls until the receiver has seen both.
		Wait.until(() -> changes.size() == 2);
		// The short sleep and idle then make sure no third broadcast follows.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, false), changes);
	}
	
	@Test
	public void lockScreenTogglesAndCloseFinishes() {
		open();
		// The first lock request pins portrait; a second one returns to sensor orientation.
		send("action.it.INTENT_LOCK_SCREEN");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		send("action.it.INTENT_LOCK_SCREEN");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		assertFalse(activity.isFinishing());
		send("action.it.notification.close");
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void sleepTimerShowsOnlyWhileResumedAndClosesWhenTimeIsUp() {
		open();
		controller.pause();
		send("action.it.timer.showdialog.sleep");
		// A paused screen ignores the request, so no fragment is added.
		assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
		controller.resume();
		send("action.it.timer.showdialog.sleep");
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// The screen shows the timer dialog under the tag "datetimes".
		DialogFragment timer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datetimes");
		AlertDialog dialog = (AlertDialog) timer.getDialog();
		// Picks the first item, 15 minutes.
		dialog.getListView().performItemClick(null, 0, 0);
		// A second short of 15 minutes the screen is still open; the last second fires the delayed
		// close broadcast, which makes the screen finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).minusSeconds(1));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void headsetUnplugClosesOnlyWithTheSetting() {
		Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
		preferences.edit().putInt(AppSettings.EXIT_ON_HARDWARE_STOP, 1).commit();
		// The sticky state replayed at registration is no change.
		app.sendStickyBroadcast(unplugged);
		open();
		assertFalse(activity.isFinishing());
		// Plugging in never closes the screen.
		send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertFalse(activity.isFinishing());
		preferences.edit().putInt(AppSettings.EXIT_ON_HARDWARE_STOP, 0).commit();
		// Unplugging with the setting at 0 leaves the screen open; at 1 the same broadcast
		// finishes it.
		send(unplugged);
		assertFalse(activity.isFinishing());
		preferences.edit().putInt(AppSettings.EXIT_ON_HARDWARE_STOP, 1).commit();
		send(unplugged);
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void backShowsTheFloatingPlayerOrCloses() {
		open();
		// A nonzero SHOW_FLOAT makes back broadcast the floating-player action with that value
		// instead of closing; with 0, back finishes the screen.
		preferences.edit().putInt(AppSettings.SHOW_FLOAT, 2).commit();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		// Robolectric records every broadcast the app sends, so the last one is the screen's
		// answer to back.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("action.it.INTENT_FLOAT_SHOW", last.getAction());
		assertEquals(2, last.getIntExtra("showFloat", 0));
		preferences.edit().putInt(AppSettings.SHOW_FLOAT, 0).commit();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
