/*
 * Binds a list of videos to RecyclerView rows: a video becomes a one-line text row that reports
 * taps to the click listener, and a null entry becomes a ProgressBar row. The adapter keeps the
 * list object it is given, so changes the caller makes to that list show after a notify call.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrovan.tubeplayers.object.VideoObject;

import java.util.ArrayList;

/**
 * Shows each video's title in a row; a null entry is drawn as a loading row.
 */
public class PlaylistVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Any other value, 0, is a title row; getItemViewType and onCreateViewHolder must agree on
	 * these two values.
	 */
	private static final int TYPE_LOADING = 1;
	
	private Context context;
	protected ArrayList<VideoObject> videos = new ArrayList<VideoObject>();
	private OnItemClickListener listener;
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public PlaylistVideoAdapter(Context context) {
		this.context = context;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replaces the whole list and redraws every row; no per-row change events are sent.
	 */
	public void setVideos(ArrayList<VideoObject> videos, int playlistId) {
		this.videos = videos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return videos.get(position) == null ? TYPE_LOADING : 0;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_LOADING) {
			return new RecyclerView.ViewHolder(new ProgressBar(context)) {
			};
		}
		View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
		};
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time because the holder may have been rebound to
				// another row; setOnItemClickListener must be called before any tap.
				listener.onItemClick(v, holder.getAdapterPosition());
			}
		});
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		VideoObject video = videos.get(position);
		// A loading row has no title to bind.
		if (video != null) {
			((TextView) holder.itemView).setText(video.getTitle());
		}
	}
}
