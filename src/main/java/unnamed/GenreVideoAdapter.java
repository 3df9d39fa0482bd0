package unnamed;

import android.content.Context;

import com.velrovan.tubeplayers.object.VideoObject;

import java.util.ArrayList;

/**
 * Rows of a genre playlist, which grows page by page. It keeps the screen's own list, into which
 * the screen puts a null entry, the loading row, while the next page loads.
 */
public class GenreVideoAdapter extends PlaylistVideoAdapter {
	public GenreVideoAdapter(Context context) {
		super(context);
	}
	
	public void setVideos(ArrayList<VideoObject> videos) {
		setVideos(videos, 0);
	}
	
	public void addVideos(ArrayList<VideoObject> page) {
		int start = videos.size();
		videos.addAll(page);
		notifyItemRangeInserted(start, page.size());
	}
}
