package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the stored playlists and, in the order they were added, their videos.
 */
public class PlaylistManager extends SQLiteOpenHelper {
	public PlaylistManager(Context context) {
		super(context, "tubeplayers.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, thumbnail TEXT, video_id TEXT, video_count INTEGER)");
		db.execSQL("CREATE TABLE playlist_videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, video_id TEXT, title TEXT)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/** Writes the record's cover and count over the row with its id; the name stays. */
	public void updatePlaylist(Playlist playlist) {
		ContentValues values = new ContentValues();
		values.put("thumbnail", playlist.thumbnail);
		values.put("video_id", playlist.videoId);
		values.put("video_count", playlist.videoCount);
		getWritableDatabase().update("playlists", values, "_id = ?", new String[]{String.valueOf(playlist.id)});
	}
}
