package unnamed;

import android.content.Context;

import com.velrovan.tubeplayerss.R;

/**
 * The YouTube API key, from the string resource youtube_api_key that the user fills in.
 */
public class ApiKeyHelper {
	public static String getApiKey(Context context) {
		return context.getString(R.string.youtube_api_key);
	}
}
