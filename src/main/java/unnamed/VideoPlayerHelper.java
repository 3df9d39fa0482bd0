package unnamed;

import android.content.Context;
import android.content.Intent;

import com.velrovan.tubeplayers.VideoPlayerActivity;
import com.velrovan.tubeplayers.object.VideoObject;

import java.util.ArrayList;

public class VideoPlayerHelper {
	/** Starts the player screen on the list's videos from the given position. */
	public static void playVideo(Context context, ArrayList<VideoObject> videos, int position) {
		ArrayList<String> videoIds = new ArrayList<String>();
		for (VideoObject video : videos) {
			// A null entry is the genre list's loading row, not a video.
			if (video != null) {
				videoIds.add(video.getVideoId());
			}
		}
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putStringArrayListExtra(VideoPlayerActivity.EXTRA_VIDEO_IDS, videoIds);
		intent.putExtra(VideoPlayerActivity.EXTRA_POSITION, position);
		context.startActivity(intent);
	}
}
