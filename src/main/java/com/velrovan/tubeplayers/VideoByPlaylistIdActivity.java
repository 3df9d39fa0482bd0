/*
 * Shows the videos of one locally stored playlist, whose integer id and title come from the
 * launching intent's extras. onCreate reads the id, builds the helpers and the list, registers a
 * hardware listener and a broadcast receiver, then starts a background load whose result reaches
 * the adapter when the task completes. Broadcasts from elsewhere in the app redraw rows, recolor
 * the status bar, toggle fullscreen or the orientation lock, open the sleep timer or close the
 * screen. The clear menu item empties the playlist in the background and then shows an empty list.
 * onDestroy unregisters both receivers.
 */
package com.velrovan.tubeplayers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velrovan.tubeplayers.object.VideoObject;
import com.velrovan.tubeplayers.utils.HardwareReceiver;
import com.velrovan.tubeplayerss.R;

import java.util.ArrayList;

import unnamed.AppSettings;
import unnamed.BackgroundTask;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.PlaylistVideoAdapter;
import unnamed.PlaylistVideoLoader;
import unnamed.PlaylistVideoStore;
import unnamed.SleepTimerDialog;
import unnamed.VideoPlayerHelper;

public class VideoByPlaylistIdActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {
	private RecyclerView recyclerView;
	/**
	 * Reassigned rather than edited by each load and by clear, so the click handler always indexes
	 * whichever list was assigned last.
	 */
	private ArrayList<VideoObject> videos;
	private PlaylistVideoAdapter adapter;
	private ProgressBar progressBar;
	private PlaylistVideoLoader videoLoader;
	/**
	 * Stays 0 when the intent has no "playlistId" extra, and that 0 is then passed to the loader,
	 * the store and the adapter.
	 */
	private int playlistId = 0;
	Context context;
	HardwareReceiver hardwareReceiver;
	private PlaylistManager playlistManager;
	PlaylistVideoStore playlistStore;
	AppSettings settings;
	BackgroundTask loadTask;
	
	/**
	 * Called on the main thread for every action added in registerActionReceiver. The first three
	 * actions only rebind the visible rows so per-row state is read again; they do not reload the
	 * list.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("action.it.reload.bookmark")) {
				adapter.notifyDataSetChanged();
			}
			else if (action.equals("action.it.download.video.success")) {
				adapter.notifyDataSetChanged();
			}
			else if (action.equals("action.it.remove.file.sus")) {
				adapter.notifyDataSetChanged();
			}
			else if ("action.it.change.statusbar.color".equals(action)) {
				updateStatusBar(settings.isBlackStatusBar());
			}
			else if ("action.it.timer.showdialog.sleep".equals(action)) {
				showSleepDialog();
			}
			else if ("action.it.is.screen".equals(action)) {
				// The flag is kept in a field so onConfigurationChanged can apply it again after a
				// rotation.
				fullScreen = intent.getBooleanExtra("isScreen", false);
				applyFullScreen();
			}
			else if ("action.it.change.view".equals(action)) {
				boolean change = intent.getBooleanExtra("change", false);
				if (change) {
					// Only change=true starts the two-second delayed rebroadcast, which carries
					// change=false; that echo reaches this receiver too and is ignored, so it
					// cannot loop.
					refreshViewAfterDelay(2000);
				}
			}
			else if ("action.it.INTENT_LOCK_SCREEN".equals(action)) {
				// Each lock-screen broadcast flips the state: the first locks the current
				// orientation and the next one releases it.
				if (!orientationLocked) {
					lockOrientation();
				} else {
					unlockOrientation();
				}
			}
			else if ("action.it.notification.close".equals(action)) {
				finish();
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_of_playlistid_activity);
		
		//---Start Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//----End Toolbar

		context = VideoByPlaylistIdActivity.this;
		// Must run before loadVideos, because the background task reads playlistId.
		readPlaylistId();
		settings = new AppSettings(context);
		videoLoader = new PlaylistVideoLoader(context);
		playlistManager = new PlaylistManager(context);
		playlistStore = new PlaylistVideoStore(context);
		adapter = new PlaylistVideoAdapter(context);
		videos = new ArrayList<VideoObject>();
		
		initHardwareReceiver();
		
		recyclerView = findViewById(R.id.card_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(llm);
		
		// The handler reads the videos field when the click happens, not when the handler is
		// built, so positions match the most recently loaded list.
		adapter.setOnItemClickListener(new PlaylistVideoAdapter.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				VideoPlayerHelper.playVideo(context, videos, position);
			}
		});
		
		recyclerView.setAdapter(adapter);
		
		progressBar = findViewById(R.id.progressBar);
		// Stays hidden until loadVideos shows it for the length of a load.
		progressBar.setVisibility(View.GONE);
		
		// Registered before the first load starts, so list broadcasts that arrive during loading
		// only rebind the adapter that is already attached.
		registerActionReceiver();
		loadVideos();
	}
	
	/**
	 * The null check makes repeated calls register only once; onDestroy sets the field back to
	 * null after unregistering.
	 */
	private void initHardwareReceiver() {
		if (hardwareReceiver == null) {
			hardwareReceiver = new HardwareReceiver(this);
			hardwareReceiver.setListener(this);
			hardwareReceiver.register();
		}
	}
	
	/**
	 * Nothing changes below API 21. System bar backgrounds must be drawn and translucent status
	 * cleared for setStatusBarColor to take effect; only the color differs between the two
	 * branches.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void updateStatusBar(boolean dark) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (dark) {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
				
			} else {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
			}
		}
	}
	
	/**
	 * The title is set only when the id key is present, and it may be null if no "playlistName"
	 * extra was sent.
	 */
	private int readPlaylistId() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("playlistId")) {
				playlistId = bundle.getInt("playlistId");
				setTitle(bundle.getString("playlistName"));
				
			}
		}
		
		return playlistId;
	}
	
	private void registerActionReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.it.reload.bookmark");
		intentFilter.addAction("action.it.download.video.success");
		intentFilter.addAction("action.it.remove.file.sus");
		intentFilter.addAction("action.it.change.statusbar.color");
		intentFilter.addAction("action.it.timer.showdialog.sleep");
		intentFilter.addAction("action.it.is.screen");
		intentFilter.addAction("action.it.change.view");
		intentFilter.addAction("action.it.INTENT_LOCK_SCREEN");
		intentFilter.addAction("action.it.notification.close");
		registerReceiver(actionReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		// Both receivers are released here before super, because they hold this activity as their
		// context and listener.
		unregisterReceiver(actionReceiver);
		if (hardwareReceiver != null) {
			hardwareReceiver.unregister();
			hardwareReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onHardwareConnected() {
		
	}
	
	@Override
	public void onHardwareStopped() {
		// Closes the screen only when the stored setting is positive; zero or less keeps it open.
		if (settings.getExitOnHardwareStop() > 0) {
			this.finish();
		}
	}
	
	/**
	 * Any earlier load is cancelled first, and videos is reset to an empty list until the new
	 * result arrives.
	 */
	private void loadVideos() {
		if (loadTask != null) {
			loadTask.cancel();
		}
		
		progressBar.setVisibility(View.VISIBLE);
		videos = new ArrayList<VideoObject>();
		
		loadTask = new BackgroundTask(VideoByPlaylistIdActivity.this) {
			@Override
			protected void doInBackground() {
				// Runs off the main thread and only assigns the field; the adapter is touched in
				// onPostExecute, on completion.
				videos = videoLoader.loadVideos(playlistId);
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				progressBar.setVisibility(View.GONE);
				adapter.setVideos(videos, playlistId);
			}
		};
		
		loadTask.start();
	}
	
	@Override
	public void onBackPressed() {
		// With a positive float setting the screen stays open, and the setting's value is
		// broadcast instead.
		if (settings.getShowFloat() > 0) {
			Intent intent = new Intent("action.it.INTENT_FLOAT_SHOW");
			intent.putExtra("showFloat", settings.getShowFloat());
			this.sendBroadcast(intent);
		} else {
			this.finish();
		}
	}
	
	private void showSleepDialog() {
		// The dialog is shown only between onResume and onPause, so a timer broadcast while paused
		// or stopped is dropped.
		if (!paused) {
			SleepTimerDialog dialogFragment = new SleepTimerDialog();
			dialogFragment.show(getSupportFragmentManager(), "datetimes");
		}
	}
	
	/**
	 * Set by onPause and onStop, and cleared by onResume.
	 */
	public boolean paused = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	protected void onStop() {
		super.onStop();
		paused = true;
	}
	
	/**
	 * Full Screen
	 */
	private boolean fullScreen = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyFullScreen();
	}
	
	/**
	 * Fullscreen applies only in landscape. For example, with isScreen=true in portrait the flag
	 * is cleared; after a rotation to landscape, onConfigurationChanged runs this again and sets
	 * it.
	 */
	private void applyFullScreen() {
		if (fullScreen) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	//End Full Screen
	
	/**
	 * Lock Screen
	 */
	private boolean orientationLocked = false;
	
	/**
	 * Combines rotation and configuration into a fixed request. For example, rotation 270 with a
	 * landscape configuration requests REVERSE_LANDSCAPE, and rotation 0 with portrait requests
	 * PORTRAIT. The locked flag is set even when no branch matched.
	 */
	private void lockOrientation() {
		if (!orientationLocked) {
			int currentOrientation = getResources().getConfiguration().orientation;
			int rotation = getWindowManager().getDefaultDisplay().getOrientation();
			
			if (rotation == android.view.Surface.ROTATION_0 || rotation == android.view.Surface.ROTATION_90) {
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
			} else if (rotation == android.view.Surface.ROTATION_180 || rotation == android.view.Surface.ROTATION_270) {
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
			
			orientationLocked = true;
			
		}
	}
	
	/**
	 * Hands rotation back to the sensor whatever the locked orientation was.
	 */
	private void unlockOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		orientationLocked = false;
	}
	//End Lock Screen
	
	/**
	 * Broadcasts the change-view action with change=false after the given delay
	 */
	private void refreshViewAfterDelay(final int delay) {
		new BackgroundTask(VideoByPlaylistIdActivity.this) {
			@Override
			protected void doInBackground() {
				try {
					Thread.sleep(delay);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				Intent intent = new Intent("action.it.change.view");
				intent.putExtra("change", false);
				VideoByPlaylistIdActivity.this.sendBroadcast(intent);
			}
		}.start();
	}
	
	/**
	 * MENU
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// action_clear from this menu is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.main_watched, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		// Every other item, including the home button, goes to the default handling, and its
		// return value is passed back.
		switch (item.getItemId()) {
			case R.id.action_clear:
				clearVideos();
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}
	
	/**
	 * The store work runs off the main thread; only afterwards is the list replaced with an empty
	 * one for the adapter.
	 */
	private void clearVideos() {
		new BackgroundTask(VideoByPlaylistIdActivity.this) {
			@Override
			protected void doInBackground() {
				VideoByPlaylistIdActivity.this.clearPlaylist();
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				videos = new ArrayList<VideoObject>();
				adapter.setVideos(videos, playlistId);
			}
		}.start();
	}
	
	/**
	 * Called from clearVideos' background thread. It removes the stored videos, rewrites the
	 * playlist record with the same id, empty strings and 0, then broadcasts so other screens can
	 * refresh their playlist lists.
	 */
	public void clearPlaylist() {
		playlistStore.removeAllVideos(playlistId);
		Playlist pl = new Playlist(playlistId, "", "", 0);
		playlistManager.updatePlaylist(pl);
		
		Intent intent = new Intent("action.it.refesh.my.playlist");
		context.sendBroadcast(intent);
	}
}
