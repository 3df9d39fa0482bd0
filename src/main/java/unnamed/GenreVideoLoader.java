/*
 * Fetches one playlist's videos from the Data API in pages, keeping the playlist id and the next
 * page token between calls. loadVideos sets the playlist and starts from the first page.
 * loadMoreVideos continues with the token the previous response left, so it needs a loadVideos
 * call before it. Each page is one blocking HTTP request whose whole body is read, then parsed as
 * JSON.
 */
package unnamed;

import android.content.Context;

import com.velrovan.tubeplayers.object.VideoObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Reads a YouTube playlist page by page (20 videos a page) through the Data API's playlistItems
 * call, at the address that AppSettings gives.
 */
public class GenreVideoLoader {
	private AppSettings settings;
	private String playlistId;
	private String nextPageToken;
	/**
	 * Comes from pageInfo of the latest successful response; a failed request leaves the previous
	 * value.
	 */
	private int totalResults;
	
	public GenreVideoLoader(Context context) {
		settings = new AppSettings(context);
	}
	
	public ArrayList<VideoObject> loadVideos(String playlistId, String apiKey) {
		this.playlistId = playlistId;
		nextPageToken = null;
		return loadPage(apiKey);
	}
	
	public ArrayList<VideoObject> loadMoreVideos(String apiKey) {
		return loadPage(apiKey);
	}
	
	public int getTotalResults() {
		return totalResults;
	}
	
	/** A request that fails gives an empty page. */
	private ArrayList<VideoObject> loadPage(String apiKey) {
		ArrayList<VideoObject> videos = new ArrayList<VideoObject>();
		try {
			// Both ids are URL-encoded so characters such as & or spaces in them cannot break the
			// query.
			String url = settings.getDataApiAddress() + "playlistItems?part=snippet&maxResults=20&playlistId="
				+ URLEncoder.encode(playlistId, "UTF-8") + "&key=" + URLEncoder.encode(apiKey, "UTF-8");
			if (nextPageToken != null) {
				url += "&pageToken=" + URLEncoder.encode(nextPageToken, "UTF-8");
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			} finally {
				connection.disconnect();
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			JSONArray items = answer.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
				videos.add(new VideoObject(snippet.getJSONObject("resourceId").getString("videoId"), snippet.getString("title")));
			}
			// The null fallback leaves the token null on the last page, whose response has no
			// nextPageToken; a null token sends no pageToken parameter.
			nextPageToken = answer.optString("nextPageToken", null);
			totalResults = answer.getJSONObject("pageInfo").getInt("totalResults");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a parse error after some items were already added, empties
			// the page, so callers never get a partial one.
			videos.clear();
		}
		return videos;
	}
}
