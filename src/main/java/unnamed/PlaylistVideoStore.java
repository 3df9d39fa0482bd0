/*
 * Deletes a playlist's video rows; its record in the playlists table is left as it is.
 */
package unnamed;

import android.content.Context;

public class PlaylistVideoStore {
	private PlaylistManager database;
	
	public PlaylistVideoStore(Context context) {
		database = new PlaylistManager(context);
	}
	
	public void removeAllVideos(int playlistId) {
		database.getWritableDatabase().delete("playlist_videos", "playlist_id = ?", new String[]{String.valueOf(playlistId)});
	}
}
