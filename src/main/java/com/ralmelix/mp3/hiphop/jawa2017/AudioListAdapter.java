/*
 * Maps the playlist to rows, reusing the row views the list hands back. Only the current track's
 * row asks ArtworkLoader for an icon, and its index is the ordinal of the player state.
 * player_state_icons must therefore list its drawables in PlayerState's constant order.
 * setPlaylist swaps the data and redraws.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row per track of the playlist with its title and description. The current track's row shows
 * the player state by an icon of player_state_icons, loaded through ArtworkLoader.
 */
final class AudioListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private final ArtworkLoader artworkLoader;
	private Playlist playlist;

	AudioListAdapter(Activity activity, Playlist playlist, int rowLayout) {
		inflater = activity.getLayoutInflater();
		this.playlist = playlist;
		this.rowLayout = rowLayout;
		artworkLoader = new ArtworkLoader(activity, R.array.player_state_icons);
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows as an empty list, so getView is not called while it is null.
		return (playlist == null) ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return (playlist == null) ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null) {
			row = inflater.inflate(rowLayout, parent, false);
		}
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());

		ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
		// Cleared first, so a reused row does not keep the icon of its earlier track.
		icon.setImageDrawable(null);
		// A reused row may still await the icon of the row it showed before: only the latest
		// request, kept as the tag, may set it.
		Object request = new Object();
		icon.setTag(request);
		if (playlist.isCurrentIndex(position)) {
			artworkLoader.load(playlist.getPlayerState().ordinal(), drawable -> {
				// The callback runs on the main thread, so it can compare the tag and set the
				// drawable without locking.
				if (icon.getTag() == request) {
					icon.setImageDrawable(drawable);
				}
			});
		}
		return row;
	}
}
