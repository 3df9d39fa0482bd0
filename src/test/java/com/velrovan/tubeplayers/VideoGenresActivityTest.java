/*
 * Drives the genre screen against a local Data API server started once for the class and fed from
 * a stubs file. Each test points the app's Data API address at that server, opens the screen on a
 * playlist id, waits for the first page and then records every insert and removal the adapter
 * announces. The recorded changes show the paging sequence: loading row in, loading row out, next
 * page in.
 */
package com.velrovan.tubeplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velrovan.tubeplayerss.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import dataapi.DataApiServer;
import unnamed.AppSettings;

/** Against the Data API replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class VideoGenresActivityTest {
	private static HttpServer server;
	private Application app = RuntimeEnvironment.getApplication();
	private VideoGenresActivity activity;
	private RecyclerView rows;
	/** What the adapter announced, with its size then: +position for an insert, -position for a removal. */
	private List<String> changes = new ArrayList<String>();
	
	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port; setUp reads the actual one back from the
		// server.
		server = DataApiServer.start(0, Paths.get("stubs/dataapi/playlists.txt"));
	}
	
	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}
	
	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
			.putString(AppSettings.DATA_API_ADDRESS, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
	}
	
	private void open(String playlistId) throws InterruptedException {
		Intent intent = new Intent(app, VideoGenresActivity.class).putExtra("playlistId", playlistId).putExtra("playlistName", "Rock");
		activity = Robolectric.buildActivity(VideoGenresActivity.class, intent).setup().get();
		rows = activity.findViewById(R.id.card_recycler_view);
		Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The observer is attached only after the first page has loaded, so changes holds paging
		// events alone.
		rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				// For example, +20x1=21 means one row was inserted at 20, leaving 21 rows.
				changes.add("+" + positionStart + "x" + itemCount + "=" + rows.getAdapter().getItemCount());
			}
			
			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				changes.add("-" + positionStart + "x" + itemCount + "=" + rows.getAdapter().getItemCount());
			}
		});
	}
	
	private void scrollToEnd() {
		// Reaching the last row is what makes the screen ask for the next page.
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private String title(int position) {
		rows.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolling first makes sure a holder exists for the position, since rows that were never
		// laid out have none.
		return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView).getText().toString();
	}
	
	@Test
	public void opensOnTheFirstPage() throws InterruptedException {
		open("PLgenreTwentyFive");
		assertEquals("Rock", activity.getTitle());
		assertEquals(20, rows.getAdapter().getItemCount());
		assertEquals("Genre video 1", title(0));
		assertEquals("Genre video 20", title(19));
	}
	
	@Test
	public void scrollingToTheEndShowsALoadingRowThenTheNextPage() throws InterruptedException {
		open("PLgenreTwentyFive");
		scrollToEnd();
		Wait.until(() -> rows.getAdapter().getItemCount() == 25);
		// The loading row is added at 20 and removed again, then the 5 remaining videos of 25
		// arrive at 20.
		assertEquals("[+20x1=21, -20x1=20, +20x5=25]", changes.toString());
		assertEquals("Genre video 25", title(24));
		scrollToEnd();
		// With all 25 shown, reaching the end again loads nothing.
		assertEquals(25, rows.getAdapter().getItemCount());
	}
	
	@Test
	public void aShortPlaylistNeverPages() throws InterruptedException {
		open("PLgenreShort");
		scrollToEnd();
		// A playlist of 3 fits in one page, so reaching the end adds no loading row.
		assertEquals(3, rows.getAdapter().getItemCount());
		assertEquals("[]", changes.toString());
	}
	
	@Test
	public void anUnknownPlaylistShowsNoRows() throws InterruptedException {
		open("PLnoSuchPlaylist");
		// A failed request gives an empty page, so the screen shows no rows and stays open.
		assertEquals(0, rows.getAdapter().getItemCount());
		assertFalse(activity.isFinishing());
	}
	
	@Test
	public void tappingARowPlaysTheListFromThere() throws InterruptedException {
		open("PLgenreTwentyFive");
		rows.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		// Only the 20 loaded videos are handed on, and the tapped index 2 becomes the start
		// position.
		assertEquals(20, started.getStringArrayListExtra("videoIds").size());
		assertEquals("gv01", started.getStringArrayListExtra("videoIds").get(0));
		assertEquals(2, started.getIntExtra("position", -1));
	}
}
