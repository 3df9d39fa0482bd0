/*
 * Shows the videos of a remote genre playlist whose string id and title come from the intent's
 * extras. Each request sends an API key, and further pages are fetched as the list scrolls near
 * its end. One BackgroundTask field holds either the first load or a page load; a page load
 * appends a null placeholder row to the shared videos list while it runs and removes it on
 * completion. Broadcasts from elsewhere redraw rows, recolor the status bar, toggle fullscreen or
 * the orientation lock, open the sleep timer or close the screen. onDestroy unregisters both
 * receivers.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.velrovan.tubeplayers.object.VideoObject;
import com.velrovan.tubeplayers.utils.HardwareReceiver;
import com.velrovan.tubeplayerss.R;

import java.util.ArrayList;

import unnamed.ApiKeyHelper;
import unnamed.AppSettings;
import unnamed.BackgroundTask;
import unnamed.GenrePlaylist;
import unnamed.GenreVideoAdapter;
import unnamed.GenreVideoLoader;
import unnamed.SleepTimerDialog;
import unnamed.VideoPlayerHelper;

public class VideoGenresActivity extends AppCompatActivity implements HardwareReceiver.HardwareListener {
	private RecyclerView recyclerView;
	private ArrayList<VideoObject> videos;
	private GenreVideoAdapter adapter;
	private ProgressBar progressBar;
	Context context;
	HardwareReceiver hardwareReceiver;
	
	GenrePlaylist playlistInfo;
	AppSettings settings;
	GenreVideoLoader genreLoader;
	BackgroundTask loadTask;
	/**
	 * Updated on every scroll event and compared against loadThreshold to decide whether to
	 * request the next page.
	 */
	private int lastVisibleItem, totalItems;
	/**
	 * True from the moment the placeholder row is added until its page arrives, so scroll events
	 * in between do not start a second page request.
	 */
	private boolean loadingMore;
	/**
	 * A page is requested once the last visible row is within this many rows of the end.
	 */
	private int loadThreshold = 5;
	
	/**
	 * Called on the main thread for the actions added in registerActionReceiver. The list actions
	 * only rebind rows; the rest control window state, the sleep dialog or closing.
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
					// Only change=true starts the delayed echo, which carries change=false and is
					// therefore ignored here.
					refreshViewAfterDelay(2000);
				}
			}
			else if ("action.it.INTENT_LOCK_SCREEN".equals(action)) {
				// Each lock-screen broadcast flips between locking the current orientation and
				// releasing it.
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

		context = VideoGenresActivity.this;
		// playlistInfo is always non-null afterwards, so the name check below is safe even without
		// extras; without extras the name is simply null.
		readPlaylistInfo();
		
		// set playlist name
		if (playlistInfo.getPlaylistName() != null) {
			setTitle(playlistInfo.getPlaylistName());
		}
		
		initHardwareReceiver();
		
		settings = new AppSettings(context);
		genreLoader = new GenreVideoLoader(context);
		adapter = new GenreVideoAdapter(context);
		videos = new ArrayList<VideoObject>();
		
		
		recyclerView = findViewById(R.id.card_recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(llm);
		
		// With 20 items and row 15 last visible, 20 <= 15 + 5 holds and a page is requested. With
		// row 14 last visible it does not. loadMoreVideos applies its own further limits.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				totalItems = llm.getItemCount();
				lastVisibleItem = llm.findLastVisibleItemPosition();
				
				if (!loadingMore) {
					if (totalItems <= lastVisibleItem + loadThreshold) {
						loadMoreVideos();
					}
				}
			}
		});
		
		adapter.setOnItemClickListener(new GenreVideoAdapter.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				// Reads the videos field at click time, so the positions refer to the list that
				// currently includes any appended pages.
				VideoPlayerHelper.playVideo(context, videos, position);
			}
		});
		
		recyclerView.setAdapter(adapter);
		
		progressBar = findViewById(R.id.progressBar);
		// Stays hidden except during the first load; page loads show the placeholder row instead.
		progressBar.setVisibility(View.GONE);
		
		registerActionReceiver();
		// The receiver is registered before the first load starts, so broadcasts during loading
		// rebind the adapter that is already attached.
		loadVideos();
	}
	
	
	/**
	 * The null check makes repeated calls register only once; onDestroy sets the field back to
	 * null.
	 */
	private void initHardwareReceiver() {
		if (hardwareReceiver == null) {
			hardwareReceiver = new HardwareReceiver(this);
			hardwareReceiver.setListener(this);
			hardwareReceiver.register();
		}
	}
	
	/**
	 * The id and name are taken as strings and stay unset when the intent has no extras.
	 */
	private GenrePlaylist readPlaylistInfo() {
		playlistInfo = new GenrePlaylist();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String playlistId = bundle.getString("playlistId");
			String playlistName = bundle.getString("playlistName");
			
			playlistInfo.setPlaylistId(playlistId);
			playlistInfo.setPlaylistName(playlistName);
		}
		return playlistInfo;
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
		if (settings.getExitOnHardwareStop() > 0) {
			this.finish();
		}
	}
	
	private void loadVideos() {
		// Cancels any pending task, page loads included, before starting over with an empty list.
		if (loadTask != null) {
			loadTask.cancel();
		}
		
		progressBar.setVisibility(View.VISIBLE);
		videos = new ArrayList<VideoObject>();
		
		loadTask = new BackgroundTask(VideoGenresActivity.this) {
			@Override
			protected void doInBackground() {
				// The key is fetched for each request, and the loader keeps its own paging state
				// that loadMoreVideos continues from.
				videos = genreLoader.loadVideos(playlistInfo.getPlaylistId(), ApiKeyHelper.getApiKey(VideoGenresActivity.this.context));
			}
			
			@Override
			protected void onPostExecute() {
				super.onPostExecute();
				progressBar.setVisibility(View.GONE);
				adapter.setVideos(videos);
			}
		};
		
		loadTask.start();
	}
	
	/**
	 * A page is requested only when the loader reports more results than the adapter holds and at
	 * least 20 are already shown. For example, 50 total with 20 shown loads a page, while 20 total
	 * with 20 shown, or 12 shown, does nothing.
	 */
	private void loadMoreVideos() {
		if (loadTask != null) {
			loadTask.cancel();
		}
		
		if (genreLoader != null) {
			if (genreLoader.getTotalResults() > adapter.getItemCount() && 20 <= adapter.getItemCount()) {
				// The null entry at the end marks a pending page, and it is reported as inserted
				// at the last index.
				videos.add(null);
				adapter.notifyItemInserted(videos.size() - 1);
				loadingMore = true;
				
				loadTask = new BackgroundTask(VideoGenresActivity.this) {
					ArrayList<VideoObject> moreVideos = new ArrayList<VideoObject>();
					
					@Override
					protected void doInBackground() {
						moreVideos = genreLoader.loadMoreVideos(ApiKeyHelper.getApiKey(VideoGenresActivity.this.context));
					}
					
					@Override
					protected void onPostExecute() {
						super.onPostExecute();
						loadingMore = false;
						// The placeholder is dropped before the page is appended. With 21 entries,
						// removing index 20 leaves size 20, so notifyItemRemoved(20) points at the
						// old placeholder position.
						videos.remove(videos.size() - 1);
						adapter.notifyItemRemoved(videos.size());
						adapter.addVideos(moreVideos);
					}
				};
				
				loadTask.start();
			}
		}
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
	
	
	/**
	 * SET BACKGROUND COLOR STATUSBAR
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void updateStatusBar(boolean dark) {
		// Nothing changes below API 21. System bar backgrounds must be drawn and translucent
		// status cleared for setStatusBarColor to take effect.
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
	
	private void showSleepDialog() {
		// A sleep-timer broadcast that arrives while paused or stopped is dropped rather than
		// shown.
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
	 * The flag goes on only when fullscreen is requested and the device is in landscape; any other
	 * combination clears it.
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
	 * For example, rotation 180 with a portrait configuration requests REVERSE_PORTRAIT, and
	 * rotation 90 with landscape requests LANDSCAPE. The locked flag is set even if no branch
	 * matched.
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
	 * Returns orientation to the sensor and resets the flag, so the next lock broadcast locks
	 * again.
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
		new BackgroundTask(VideoGenresActivity.this) {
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
				VideoGenresActivity.this.sendBroadcast(intent);
			}
		}.start();
	}
}
