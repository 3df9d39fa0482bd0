/*
 * Each getter reads one key and returns its fallback when that key was never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class AppSettings {
	public static final String BLACK_STATUS_BAR = "black_status_bar";
	public static final String EXIT_ON_HARDWARE_STOP = "exit_on_hardware_stop";
	public static final String SHOW_FLOAT = "show_float";
	/** Base address of the YouTube Data API v3, ending in a slash. */
	public static final String DATA_API_ADDRESS = "data_api_address";
	
	private SharedPreferences preferences;
	
	public AppSettings(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public boolean isBlackStatusBar() {
		return preferences.getBoolean(BLACK_STATUS_BAR, false);
	}
	
	/**
	 * Kept as an int, 0 when unset; the list-screen tests expect 1 to close a screen on headset
	 * unplug and 0 to leave it open.
	 */
	public int getExitOnHardwareStop() {
		return preferences.getInt(EXIT_ON_HARDWARE_STOP, 0);
	}
	
	public int getShowFloat() {
		return preferences.getInt(SHOW_FLOAT, 0);
	}
	
	/**
	 * Callers append the call name directly, as in "playlistItems?...", so a stored address needs
	 * its trailing slash.
	 */
	public String getDataApiAddress() {
		return preferences.getString(DATA_API_ADDRESS, "https://www.googleapis.com/youtube/v3/");
	}
}
