package unnamed;

/**
 * A stored playlist's record: its cover (thumbnail and video id) and its video count.
 */
public class Playlist {
	int id;
	String thumbnail;
	String videoId;
	int videoCount;
	
	public Playlist(int id, String thumbnail, String videoId, int videoCount) {
		this.id = id;
		this.thumbnail = thumbnail;
		this.videoId = videoId;
		this.videoCount = videoCount;
	}
}
