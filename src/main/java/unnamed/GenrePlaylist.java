/*
 * Holds a playlist's id and display name, filled through setters; both start out null.
 */
package unnamed;

public class GenrePlaylist {
	private String playlistId;
	private String playlistName;
	
	public String getPlaylistId() {
		return playlistId;
	}
	
	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}
	
	public String getPlaylistName() {
		return playlistName;
	}
	
	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}
}
