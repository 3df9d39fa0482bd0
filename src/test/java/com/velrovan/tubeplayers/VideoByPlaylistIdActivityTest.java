/*
 * Checks the stored-playlist screen against rows written straight into the app's database: it
 * lists one playlist's videos in insertion order, starts the player from a tapped row and clears
 * the playlist from its toolbar menu. Playlist 8 is seeded alongside playlist 7 so the tests also
 * show that only the chosen playlist is read or changed.
 */
package com.velrovan.tubeplayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.velrovan.tubeplayerss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import unnamed.PlaylistManager;

@RunWith(RobolectricTestRunner.class)
public class VideoByPlaylistIdActivityTest {
	private Application app = RuntimeEnvironment.getApplication();
	private SQLiteDatabase db;
	private VideoByPlaylistIdActivity activity;
	private RecyclerView rows;
	
	@Before
	public void setUp() {
		db = new PlaylistManager(app).getWritableDatabase();
		db.execSQL("INSERT INTO playlists VALUES (7, 'Road trip', 'thumb.jpg', 'vA', 3), (8, 'Other', 't', 'vX', 1)");
		// The rows are interleaved as 7, 8, 7, 7, so the listed order depends on the playlist
		// filter and ORDER BY _id, not on rows being inserted together.
		db.execSQL("INSERT INTO playlist_videos (playlist_id, video_id, title) VALUES (7, 'vA', 'First'), (8, 'vX', 'Kept'), (7, 'vB', 'Second'), (7, 'vC', 'Third')");
	}
	
	private void open(int playlistId) throws InterruptedException {
		Intent intent = new Intent(app, VideoByPlaylistIdActivity.class).putExtra("playlistId", playlistId).putExtra("playlistName", "Road trip");
		activity = Robolectric.buildActivity(VideoByPlaylistIdActivity.class, intent).setup().get();
		rows = activity.findViewById(R.id.card_recycler_view);
		// Loading is asynchronous; the wait ends when the progress bar is gone and every row is
		// laid out as a child, so getChildAt can reach each title.
		Wait.until(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE && rows.getChildCount() == rows.getAdapter().getItemCount());
	}
	
	private String title(int row) {
		return ((TextView) rows.getChildAt(row)).getText().toString();
	}
	
	@Test
	public void listsThePlaylistsVideosInOrder() throws InterruptedException {
		open(7);
		assertEquals("Road trip", activity.getTitle());
		assertEquals(3, rows.getAdapter().getItemCount());
		assertEquals(Arrays.asList("First", "Second", "Third"), Arrays.asList(title(0), title(1), title(2)));
	}
	
	@Test
	public void tappingARowPlaysTheListFromThere() throws InterruptedException {
		open(7);
		rows.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		// The player gets the whole list, not just the tapped video, with the tapped row's index
		// as its start.
		assertEquals(Arrays.asList("vA", "vB", "vC"), started.getStringArrayListExtra("videoIds"));
		assertEquals(1, started.getIntExtra("position", -1));
	}
	
	@Test
	public void clearEmptiesThePlaylistAndResetsItsRecord() throws InterruptedException {
		open(7);
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals("Clear", toolbar.getMenu().findItem(R.id.action_clear).getTitle());
		toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
		// Clearing runs in the background; the list empties once it is done.
		Wait.until(() -> rows.getAdapter().getItemCount() == 0);
		
		assertEquals(0, count("SELECT * FROM playlist_videos WHERE playlist_id = 7"));
		assertEquals(1, count("SELECT * FROM playlist_videos WHERE playlist_id = 8"));
		// Playlist 7 keeps its name, but its cover becomes empty strings and its count 0, while
		// playlist 8 keeps its count.
		assertEquals(1, count("SELECT * FROM playlists WHERE _id = 7 AND name = 'Road trip' AND thumbnail = '' AND video_id = '' AND video_count = 0"));
		assertEquals(1, count("SELECT * FROM playlists WHERE _id = 8 AND video_count = 1"));
		// Any broadcast with the refresh action counts, whatever else was sent.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action.it.refesh.my.playlist".equals(i.getAction())));
	}
	
	private int count(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
