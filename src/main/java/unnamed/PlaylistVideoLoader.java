/*
 * Reads one stored playlist's videos from the database with a single query.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.velrovan.tubeplayers.object.VideoObject;

import java.util.ArrayList;

public class PlaylistVideoLoader {
	private PlaylistManager database;
	
	public PlaylistVideoLoader(Context context) {
		database = new PlaylistManager(context);
	}
	
	/** The playlist's videos in the order they were added. */
	public ArrayList<VideoObject> loadVideos(int playlistId) {
		ArrayList<VideoObject> videos = new ArrayList<VideoObject>();
		// Ordering by the autoincrement _id gives insertion order; rows added as vA, vX of another
		// playlist, then vB give vA then vB.
		Cursor cursor = database.getReadableDatabase().rawQuery("SELECT video_id, title FROM playlist_videos WHERE playlist_id = ? ORDER BY _id", new String[]{String.valueOf(playlistId)});
		while (cursor.moveToNext()) {
			videos.add(new VideoObject(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return videos;
	}
}
