package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Activity wherein the user may listen to streaming audio feeds or mp3 files
 * of a playlist, and can download and cache the mp3 files for later playback.
 * 
 */
public class Audio117723 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * These are showDialog IDs, matched in onCreateDialog and onPrepareDialog, so each must be
	 * unique.
	 */
	private static final int ERROR_DIALOG = 0;

	static final int TRACK_INFO_DIALOG = 2;

	static final int GET_TRACK_INFO_IN_PROGRESS_DIALOG = 3;

	/**
	 * The group ID selects the context action and the item ID carries the list position, so group
	 * values must stay distinct.
	 */
	private static final int SET_RINGTONE_CONTEXTMENU_GROUP = 1;

	private static final int SET_NOTIFICATION_CONTEXTMENU_GROUP = 2;

	private static final int SET_ALARM_CONTEXTMENU_GROUP = 3;

	private static final int SHARE_CONTEXTMENU_GROUP = 4;

	private static final int TRACK_INFO_CONTEXTMENU_GROUP = 6;

	private static final int DOWNLOAD_OPTION_CONTEXTMENU_GROUP = 11;

	private static final int DOWNLOAD_ONLY_CONTEXTMENU_GROUP = 12;

	private static final int PAUSE_DOWNLOADS_CONTEXTMENU_GROUP = 13;

	private static final int PLAY_ALWAYS_CONTEXTMENU_GROUP = 14;

	private static final int PLAY_ON_LOAD_CONTEXTMENU_GROUP = 15;

	private static final int PAUSE_TRACK_CONTEXTMENU_GROUP = 16;

	private static final int STOP_TRACK_CONTEXTMENU_GROUP = 17;

	private static final int CLEAR_CACHE_CONTEXTMENU_GROUP = 18;

	private static final int DELETE_FILE_CONTEXTMENU_GROUP = 19;

	private static boolean sFirstLaunch = true;

	private static AdBannerFactory adBannerFactory = new AdBannerFactory();

	private PlaylistManagerReceiver playlistReceiver;

	private CacheRefreshTask cacheRefreshTask;

	private boolean retainedConfig;

	private View trackInfoView;

	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	AudioItem trackInfoItem;

	TrackInfoTask metadataTask;

	/**
	 * volatile makes the latest write from any thread visible to the reads in isNewTrack and
	 * onSaveInstanceState.
	 */
	volatile String lastBadHtml;

	private boolean playlistExpandable;

	boolean playlistNeedsLoad;

	private Parcelable savedListState;

	private MenuItem refreshMenuItem;

	private boolean showProgressOnReady;

	boolean showingTrackInfo;

	/**
	 * -1 means not yet chosen. onCreate computes the value once per instance, and it then tints
	 * the ActionBar and feeds the share fallback text.
	 */
	private int themeId = -1;

	private boolean needRefreshAction;

	private int listOffset;

	Playlist currentPlaylist;

	AudioCache pendingPlaylistTask;

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView totalTimeView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private PlayerType playbackMode = PlayerType.STREAM;

	private Toast toast = null;

	boolean serviceBound = false;

	/**
	 * This is true from the bindService call until onStop clears it. It keeps onStart from binding
	 * twice.
	 */
	private boolean serviceBinding = false;

	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Used for making alterations to the activity's Views in the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * -1 stays when no default display is returned.
	 */
	private int displayRotation = -1;

	private ServiceConnection playerConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection(
			this);

	AudioService audioService;

	private AudioServiceReceiver audioServiceReceiver;

	boolean cacheBound;

	AudioCacheService audioCacheService;

	private SetRingtoneReceiver setRingtoneReceiver;

	ProgressTicker autoHideController = new ProgressTicker(
			new BlinkRunnable(this));

	Runnable seekUpdater = new ProgressUpdater(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated root keeps the ID from its own layout, so lookups by the
			// IDs inside music_controls keep working.
			musicControls.setInflatedId(View.NO_ID);
			View musicControlsView = musicControls.inflate();
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControlsView
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// If the color fails to parse, the layout's own color stays.
					try {
						trackTitleView.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						/* can't parse that string */
					}
				}
			}
		}

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View playlistModeButton = this
				.findViewById(R.id.indicator_shuffle_box);
		if (playlistModeButton != null) {
			playlistModeButton.setOnClickListener(this);
		}

		View repeatModeButton = this
				.findViewById(R.id.indicator_repeat_box);
		if (repeatModeButton != null) {
			repeatModeButton.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		// configure the ActionBar, if we have one
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false,
					adBannerFactory.isAdEnabled(this, "list"));

			ActionBarHelper.applyTheme(this, actionBar,
					this.themeId);
		}

		// prepare for the attachment of a context menu
		ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		// optionally set the background image
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadBackground(backgroundImage, this.getResources(),
					R.drawable.audio117723_background_image);
		}

		// optionally set semi-transparent frosting over the screen to
		// subdue the background image
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// 0x7F333333: dark gray at 50% transparency
			frostingView.setBackgroundColor(0x7F333333);
		}

		// if recreating from a prior instance, get the playback and
		// playlist state, where available
		boolean gettingTrackInfo = false;
		// Keys missing from the Bundle read back as null, false or 0, the same as a first launch.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

			this.trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			gettingTrackInfo = (this.trackInfoItem != null);

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitleText(this.statusText);
			}

			this.showProgressOnReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		this.playlistNeedsLoad = false;

		// When Audio117723_PlaylistManager.isLoadingOrExpanding(this) is false, the playlist is either requested from
		// the saved file or built straight from the R.array resources.
		if (!Audio117723_PlaylistManager.isLoadingOrExpanding(this)) {
			// check for expansion availability
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio117723_track_types,
					R.array.Audio117723_track_files);
			if (this.playlistExpandable) {
				// Keeping needRefreshAction set makes onCreateOptionsMenu keep the Refresh item.
				// The saved playlist is requested with a max age of 0 when the track info dialog
				// was showing or being fetched. Otherwise the limit is 24 h, which is 24 × 60 × 60
				// × 1000 = 86,400,000 ms.
				this.needRefreshAction = true;

				// load the saved playlist file
				this.loadPlaylistFile(this.showingTrackInfo || gettingTrackInfo ? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				// use static playlist from R.array resources loaded
				// into a PlaylistBuilder

				this.currentPlaylist = new PlaylistBuilder(this)
						.setPath("Audio117723/playlist_573749_495624_117723")
						.setTrackResources(this, R.array.Audio117723_track_files,
								R.array.Audio117723_track_titles,
								R.array.Audio117723_track_descriptions,
								R.array.Audio117723_track_types)
						.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
						.setPlayOrder(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwner(this.getClass().getName()).build();

				// refresh ListView from built-in playlist
				this.refreshListView(listView);
				this.updateShuffleIcon(this.getPlaylistMode());
				this.updateRepeatIcon(this.getRepeatMode());
			}
		} else {
			// A recreated instance keeps playlistExpandable and needRefreshAction from the Bundle.
			// Only a fresh launch recomputes them.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio117723_track_types,
						R.array.Audio117723_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			if (Audio117723_PlaylistManager.isExpanding(this)) {
				// show progress bar indeterminate spins
				this.showProgressIndicator();
			}
		}

		// when user presses keys to adjust volume, control the music stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onActivityCreated(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		
		// remember the display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		if (disp != null) {
			displayRotation = disp.getRotation();		
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// check selected index against offset and container
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items carry the raw list position as their item ID. listOffset is added here for
		// the lookup and again in onContextItemSelected, so each side must apply it exactly once.
		int selectedIndex = info.position + this.listOffset;
		if ((this.currentPlaylist != null)
				&& this.currentPlaylist.isValidIndex(selectedIndex)) {

			AudioItem item = this.currentPlaylist.getItem(selectedIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_CONTEXTMENU_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only on devices with telephony. Notification and alarm sounds
			// are offered on any device.
			if (this.ringtoneEnabled && this.isPhoneDevice()) {
				menu.add(SET_RINGTONE_CONTEXTMENU_GROUP, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (this.notificationEnabled) {
				menu.add(SET_NOTIFICATION_CONTEXTMENU_GROUP, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (this.alarmEnabled) {
				menu.add(SET_ALARM_CONTEXTMENU_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (this.shareEnabled) {
				menu.add(SHARE_CONTEXTMENU_GROUP, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Create a new Dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Managed dialogs are created once and prepared on every show. The trackInfoView kept here
		// is what onPrepareDialog fills and what onSaveInstanceState reads the scroll offset from.
		case TRACK_INFO_DIALOG:
			// create a dialog to present with AlertDialog.Builder
			final LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener(this))
					.setOnCancelListener(new CancelResetListener(this))
					.create();
			break;
		// This dialog only spins. The request itself starts in onPrepareDialog, so every show of
		// this dialog starts a new background task.
		case GET_TRACK_INFO_IN_PROGRESS_DIALOG:
			// create a ProgressDialog for indeterminate progress spins
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new LoadCancelListener(this));
			break;
		case ERROR_DIALOG:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			// call super to create dialog
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built from the current track when the menu is created. With sharing
		// disabled, the item is removed.
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					// use this configuration file to track sharing history
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					// load an intent using the method below
					shareActionProvider.setShareIntent(this.buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		// Refresh stays only when needRefreshAction is set. A spinner requested before the menu
		// existed is applied now that refreshMenuItem is known.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.showProgressOnReady) {
				this.showProgressIndicator();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		// if downloading track info from metadata loader thread
		if (this.metadataTask != null) {
			// notify thread to stop earlier than it might otherwise
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}

		this.trackInfoItem = null;

		this.audioService = null;

		// The image's drawables are released so the bitmap is not held by a destroyed activity's
		// view.
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int selectedIndex = this.listOffset + position;
		// A negative offset-adjusted index is ignored, but the click is still passed to super.
		if (selectedIndex >= 0) {
			this.playTrackAt(selectedIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// processed starts false and is set only by the cases that fully handle the item.
		boolean processed = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass()));
			}
			processed = true;
			break;
		case R.id.refresh:
			this.savePlaybackPosition();
			this.expandPlaylist();
			processed = true;
			break;
		case R.id.share:
			startActivity(this.buildShareIntent());
			processed = true;
			break;
		// The shuffle choices leave processed false, so the same item also goes to
		// ActionBarHelper.handleOptionsItem and super below.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat choices count as handled only when a playlist exists. Otherwise the item
		// falls through to ActionBarHelper.handleOptionsItem and super.
		case R.id.repeat_mode_off:
			if (this.currentPlaylist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.currentPlaylist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.currentPlaylist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case R.id.goto_current_track:
			if (this.currentPlaylist != null) {
				// the list goes to the track the service plays or holds paused from this playlist
				if (this.isPlayingPlaylist() && this.audioService.isPrepared()) {
					this.getListView().setSelection(this.currentPlaylist.getCurrentIndex() - this.listOffset);
					processed = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;
		}

		// check whether ActionBarHelper processed the action
		if (!processed) {
			processed = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		// Saving here writes the listIndex and listTop values that refreshListView reads back.
		this.savePlaybackPosition();
		this.retainedConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// to show track info, must have it in field
			if (this.showingTrackInfo && (this.trackInfoView != null)) {
				// set fields of dialog to previously obtained data
				final View root = this.trackInfoView;
				TextView titleText = (TextView) root
						.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title still shows a row, using track_has_no_title.
					if ((this.trackInfoTitle != null)
							&& (this.trackInfoTitle.length() > 0)) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = root
						.findViewById(R.id.artist_heading);
				final View artistLine = root.findViewById(R.id.artist_line);
				TextView artistText = (TextView) root
						.findViewById(R.id.artist_text);
				// Each optional field follows one rule: when null or empty, its heading, line and
				// text are all GONE; otherwise all three are VISIBLE. A reused dialog thus never
				// shows a stale value.
				if ((this.trackInfoArtist != null)
						&& (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumHeading = root
						.findViewById(R.id.album_heading);
				final View albumLine = root.findViewById(R.id.album_line);
				TextView albumText = (TextView) root.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null)
						&& (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeading = root.findViewById(R.id.year_heading);
				final View yearLine = root.findViewById(R.id.year_line);
				TextView yearText = (TextView) root.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null)
						&& (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = root
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = root.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) root
						.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null)
						&& (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = root
						.findViewById(R.id.description_heading);
				final View descriptionLine = root
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) root
						.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null)
						&& (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// scroll the ScrollView around the TextView
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// Posting defers the scroll to the saved trackInfoScrollY until after the
						// current pass, when the new description text has been laid out.
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GET_TRACK_INFO_IN_PROGRESS_DIALOG) {
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {

				// get stream info for a Shoutcast-enabled stream
				if (audioItem.getTrackType().isLiveStream()) {
					// isNewTrack is false for a null value or for one equal to lastBadHtml. In
					// that case no request is made, and showStreamInfo runs with
					// ShoutcastStats.empty(), which setStreamTrackInfo treats like null stats.
					if (this.isNewTrack(audioItem.getUri())) {
						TrackLoadListener loadListener = new TrackLoadListener(
								this, audioItem);

						// store reference to HtmlFetchTask
						HtmlFetchTask htmlTask = new HtmlFetchTask(loadListener);
						this.metadataTask = htmlTask;

						// start the background thread
						htmlTask.execute(audioItem.getUri());
					} else {
						// deliver saved track info
						this.showStreamInfo(audioItem, ShoutcastStats.empty());
					}
				} else {
					// show track metadata for media file

					MetadataLoadedCallback metadataCallback = new MetadataLoadedCallback(this,
							audioItem);

					if (audioItem.isAsset()) {
						// get info for a media file
						// store reference to MetadataTask
						final MetadataTask metadataTask = new MetadataTask(metadataCallback);
						this.metadataTask = metadataTask;

						try {
							// The asset path is prefixed with the playlist's getFolder() folder when that
							// is non-empty. For example, folder "music" and name "a.mp3" open
							// "music/a.mp3", while an empty folder, or no playlist while it still loads,
							// opens "a.mp3" as is.
							String trackName = audioItem.getUri();
							String directory = (currentPlaylist != null) ? currentPlaylist.getFolder() : null;
							if ((directory != null) && (!"".equals(directory))) {
								trackName = directory + "/" + trackName;
							}

							// start the background thread
							AssetFileDescriptor afd = this.getAssets().openFd(trackName);
							metadataTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							// update UI to show there is no metadata

							this.metadataTask = null;
							this.trackInfoItem = null;

							// On an open failure both fields are cleared before posting. A later
							// onSaveInstanceState therefore stores no GettingTrackInfo for a
							// request that never started.
							if (this.uiHandler != null) {
								this.uiHandler
										.post(new MetadataUpdateRunnable(
												this, audioItem));
							}
						}
					} else {
						// assume stream
						StreamInfoTask streamTask = new StreamInfoTask(metadataCallback);
						this.metadataTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
				}
			} else {
				// show some sort of error
				if (this.uiHandler != null) {
					this.uiHandler.post(new UnableToGetInfoToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleParentItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleParentItem != null) {
			SubMenu shuffleSubMenu = shuffleParentItem.getSubMenu();
			if (shuffleSubMenu != null) {
				int selectedItemId;
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					selectedItemId = R.id.shuffle_mode_off;
				} else {
					selectedItemId = R.id.shuffle_mode_on;
				}

				MenuItem shuffleSelectedItem = shuffleSubMenu
						.findItem(selectedItemId);
				if (shuffleSelectedItem != null) {
					shuffleSelectedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatParentItem = menu.findItem(R.id.repeat_mode);
		if (repeatParentItem != null) {
			SubMenu repeatSubMenu = repeatParentItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = this.getRepeatMode();

				int selectedItemId;
				switch (repeatMode) {
				case OFF:
					selectedItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selectedItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selectedItemId = R.id.repeat_mode_all;
					break;
				default:
					selectedItemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem repeatSelectedItem = repeatSubMenu
						.findItem(selectedItemId);
				if (repeatSelectedItem != null) {
					repeatSelectedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// if the playlist can be expanded
		if (this.playlistExpandable) {
			LifecycleHelper.onActivityRestarted();
			PlaylistStatus playlistStatus = Audio117723_PlaylistManager.readStatus(this);
			// EXPANDED rebuilds from presets. SAVED reloads with the same 24-hour limit as
			// onCreate, 86,400,000 ms. Any other status leaves the list as it is.
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// use 24-hour maximum age
				this.loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is kept until onResume applies it once and clears it.
		this.savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// restore the scroll position, if available
		if (this.savedListState != null) {
			this.getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The state is also kept in the field, so if the activity resumes without being recreated,
		// onResume reapplies this same position.
		this.savedListState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.savedListState);

		AudioItem audioItem = this.trackInfoItem;
		// This is stored only while a fetch is pending. onCreate treats its presence as getting
		// track info, and then requests the saved playlist with a max age of 0.
		if (audioItem != null) {
			outState.putParcelable("GettingTrackInfo", audioItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read and saved only while the info dialog is showing. Otherwise no
		// TrackInfoScrollY key is written, and the next onCreate reads the default of 0.
		if (this.showingTrackInfo && (this.trackInfoView != null)) {
			final View root = this.trackInfoView;
			final View scrollView = root.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		// These keys must match the keys read in onCreate, including the "LastBad7Html" spelling.
		// A renamed key silently reads back as null.
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady",
				this.showProgressOnReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onActivityStarted(this);
		
		// make sure that ActionBar is tinted the expected color
		ActionBar actionBar = this.getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		// determine play mode (local audio or streaming audio)
		this.playbackMode = PodcastPreferences.getPlayerType(this);

		// bind to Service to display info and toggle playback
		if (!this.serviceBound && !this.serviceBinding) {
			// serviceBinding is set before bindService so a second onStart, or playTrackAt, does
			// not bind again while a bind is pending.
			this.serviceBinding = true;

			// bind to the Service, creating it if needed
			Intent bindIntent = new Intent(
					"com.example.mp3.hiphop.jawa2017.audio.action.START",
					null, this, AudioService.class);
			// PLAYER_TYPE 0 matches the value sent with the play intent in onClick.
			bindIntent.putExtra(
					"com.example.mp3.hiphop.jawa2017.extra.PLAYER_TYPE", 0);

			this.bindService(bindIntent, this.playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// bind to the cache Service, to show and change the cached tracks
		if (!this.cacheBound) {
			this.cacheBound = this.bindService(new Intent(
					"com.example.mp3.hiphop.jawa2017.AudioCache.action.START",
					null, this, AudioCacheService.class), this.cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// prepare a receiver to get feedback from AudioService
		if (this.audioServiceReceiver == null) {
			// Each receiver is registered only while its field is null, and is unregistered and
			// nulled in onStop. This keeps register and unregister calls paired across start and
			// stop cycles.
			IntentFilter audioFilter = new IntentFilter(
					"com.example.mp3.hiphop.jawa2017.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new AudioServiceReceiver(
					this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, audioFilter);
			}
		}

		if (this.setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}

		// prepare to receive any playlist notifications
		if (this.playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter
					.addAction("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter
					.addAction("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, playlistFilter);
			}
		}

		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saving on stop applies only to expandable playlists, and is skipped when
		// Audio117723_PlaylistManager.isSavingOrExpanding(this) is true.
		if (this.playlistExpandable
				&& !Audio117723_PlaylistManager
						.isSavingOrExpanding(this)) {
			this.savePlaylistFile();
		}

		// clean up CacheRefreshTask if there is one
		if (this.cacheRefreshTask != null) {
			// ask it to stop immediately if it is running
			this.cacheRefreshTask.cancel(true);
			this.cacheRefreshTask = null;
		}

		// if bound to AudioService, or a bind is still pending
		if (this.serviceBound || this.serviceBinding) {
			// A pending bind is undone too. Both flags are cleared together so the next onStart
			// binds again.
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		// if bound to AudioCacheService
		if (this.cacheBound) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Clearing these views makes updateSeekBar and setTrackTitleText look them up again after
		// a restart.
		this.trackTitleView = null;
		this.seekBar = null;

		// This also clears showProgressOnReady, so a menu built later does not start the spinner.
		this.hideProgressIndicator();
		LifecycleHelper.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Produce the "listening to" label for the given track.
	 * 
	 * @return The label.
	 * @param item
	 *            The AudioItem to describe.
	 */
	private String buildTrackLabel(AudioItem item) {
		String listeningTo = "";
		if (item != null) {
			final String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				final String providers = item.getProviders();
				final String genre = item.getGenre();
				final String language = item.getLanguage();
				final boolean hasProviders = ((providers != null) && (providers.length() > 0));
				final boolean hasGenre = ((genre != null) && (genre.length() > 0));
				final boolean hasLanguage = ((language != null) && (language.length() > 0));

				// Present parts are joined with ", " inside parentheses. For example, title "T"
				// with providers "P", no genre and language "L" gives "T (P, L)", and a title alone
				// gives "T".
				if (hasProviders || hasGenre || hasLanguage) {
					String format = title + " (";
					if (hasProviders) {
						format += providers;

						if (hasGenre) {
							format += ", " + genre;
						}

						if (hasLanguage) {
							format += ", " + language;
						}
					} else if (hasGenre) {
						format += genre;

						if (hasLanguage) {
							format += ", " + language;
						}
					} else if (hasLanguage) {
						format += language;
					}

					listeningTo = format + ")";
				} else {
					listeningTo = title;
				}

				// When hasShareableUri() is true, getUri() is appended after a space.
				if (item.hasShareableUri()) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += item.getUri();
				}
			} else {
				// Without a title, the label falls back to getUri(). A null item or an empty getUri() puts
				// an empty name into the listening_to text.
				final String url = item.getUri();
				final boolean hasUrl = ((url != null) && (url.length() > 0));
				if (hasUrl) {
					listeningTo = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, listeningTo);
	}

	/**
	 * Get the selected track and attempt to initiate set-as-ringtone process.
	 * 
	 * @param selectedIndex
	 * @param ringtoneType
	 */
	private void setTrackAsRingtone(int selectedIndex, int ringtoneType) {
		// check that external storage is available before proceeding
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		// The checks run in order: storage, then playlist, then item, then stream, then phone.
		// Each failure shows its own toast and starts nothing.
		if (externalStorageAvailable) {
			// check that there is a current playlist
			if (this.currentPlaylist != null) {
				// get the specified track
				AudioItem audioItem = null;
				if (this.currentPlaylist.isValidIndex(selectedIndex)) {
					audioItem = this.currentPlaylist.getItem(selectedIndex);
				}

				// if the current playlist contains the selected track index
				if (audioItem != null) {
					// The getTrackType().isLiveStream() test comes before the phone test, so such an item on a non-phone
					// device gets the stream message.
					if (audioItem.getTrackType().isLiveStream()) {
						// a live stream can't be set

						String message = this.getString(
								R.string.unable_to_set_live_stream,
								this.getRingtoneTypeName(ringtoneType));

						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (!this.isPhoneDevice()
							&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// set ringtone requires cellular phone
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// let the SetRingtoneService set the track
						final Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);
						// The item, the folder from getFolder() and the RingtoneManager type travel as
						// extras. The outcome arrives as RINGTONE_SET or ERROR at
						// SetRingtoneReceiver.
						setRingtoneIntent
								.putExtra(
										"com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_ITEM",
										audioItem);
						setRingtoneIntent
								.putExtra(
										"com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_FOLDER",
										this.currentPlaylist.getFolder());
						setRingtoneIntent
								.putExtra(
										"com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_TYPE",
										ringtoneType);
						this.startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.unable_to_set_no_external_storage,
							this.getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylistFile(long maxAgeInMilliseconds) {
		// start a separate Service to load the file
		final Intent playlistIntent = new Intent(
				"com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.action.LOAD", null,
				this, Audio117723_PlaylistManager.class);
		// The LOAD, EXPAND and SAVE intents all use this file name, and they must stay equal to
		// read back what was saved.
		playlistIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME",
				"Audio117723_playlist.json");

		// maximum age of the saved file
		playlistIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMilliseconds);

		this.startService(playlistIntent);
	}

	/** Run the pending set-up of the list. */
	static void loadPendingPlaylist(Audio117723 a) {
		a.refreshListView(a.getListView());
	}

	/** Redraw the rows. */
	static void refreshPendingList(Audio117723 a) {
		BaseAdapter listAdapter = (BaseAdapter) a.getListAdapter();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	private void refreshListView(ListView listView) {
		// check that we have a valid ListView
		if (listView != null) {
			// The first call creates the adapter, and later calls hand the new playlist to the
			// existing adapter. Either way the scroll position is set again below.
			if (this.getListAdapter() == null) {
				this.setListAdapter(new AudioListAdapter(this,
						this.currentPlaylist,
						R.layout.audio_list_row_audio117723));
			} else {
				AudioListAdapter listAdapter = (AudioListAdapter) this
						.getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(currentPlaylist);
				}
			}

			// restore scroll position, as setListAdapter resets it
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			// The scroll position comes from the values savePlaybackPosition wrote. For example,
			// listIndex 5 and listTop -30 put row 5 at the top, shifted 30 px up.
			if (prefs != null) {
				int firstVisiblePosition = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				this.getListView()
						.setSelectionFromTop(firstVisiblePosition, top);
			}

			// if playlist hasn't been loaded into service
			if (this.playlistNeedsLoad && (this.currentPlaylist != null)
					&& (this.audioService != null)) {
				// Playback starts from track 0 when shouldAutoPlay() is true, or when isIdle() is true and the
				// service holds another playlist. playlistNeedsLoad is then cleared so this
				// happens at most once per load.
				final Playlist servicePlaylist = this.audioService.getPlaylist();
				boolean playListLoadedInService = this.currentPlaylist
						.matches(servicePlaylist);

				if (this.audioService.shouldAutoPlay()
						|| (this.audioService.isIdle() && !playListLoadedInService)) {
					this.playTrackAt(0);
				}

				this.playlistNeedsLoad = false;
			}
		}
	}

	/**
	 * Save the specified mode, alter UI appropriately, and notify the audio
	 * service.
	 * 
	 * @param playlistMode
	 *            The required playlist mode.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		if (this.currentPlaylist != null) {
			this.currentPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.currentPlaylist.shuffle();
			}
		}

		final Playlist servicePlaylist = (this.audioService != null) ? this.audioService.getPlaylist()
				: null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE) {
				// shuffle the service playlist unless it matches the
				// one shown
				if ((this.currentPlaylist == null)
						|| !servicePlaylist.hasSameOrder(this.currentPlaylist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		this.updateShuffleIcon(playlistMode);
		// commit() writes synchronously. The stored name() is what getPlaylistMode later turns
		// back into the enum.
		final SharedPreferences applicationPreferences = this
				.getSharedPreferences(
						"com.example.mp3.hiphop.jawa2017.AudioActivity",
						Context.MODE_PRIVATE);
		if (applicationPreferences != null) {
			final SharedPreferences.Editor editor = applicationPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		// Menu selections pass null and show no toast, while the indicator taps pass a
		// confirmation text.
		if ((message != null) && (message.length() > 0)) {
			this.showToast(message);
		}
	}

	private void updateShuffleIcon(PlayOrder playlistMode) {
		// present the user an icon that represents the
		// new shuffle/sequential playlist mode
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			Drawable icon;

			switch (playlistMode) {
			case SEQUENTIAL:
				icon = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				shuffleIndicator.setImageDrawable(icon);
				break;
			case SHUFFLE:
				icon = getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on);
				shuffleIndicator.setImageDrawable(icon);
				break;
			default:
				icon = this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off);
				shuffleIndicator.setImageDrawable(icon);
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// notify the service and the Playlist
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (this.currentPlaylist != null) {
			this.currentPlaylist.setRepeatMode(repeatMode);
		}

		this.updateRepeatIcon(repeatMode);

		// persist the setting
		final SharedPreferences applicationPreferences = this
				.getSharedPreferences(
						"com.example.mp3.hiphop.jawa2017.AudioActivity",
						Context.MODE_PRIVATE);
		if (applicationPreferences != null) {
			final SharedPreferences.Editor editor = applicationPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			this.showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			Drawable icon;

			switch (repeatMode) {
			case OFF:
				icon = this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				repeatIndicator.setImageDrawable(icon);
				break;
			case ONE_TRACK:
				icon = this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one);
				repeatIndicator.setImageDrawable(icon);
				break;
			case ALL_TRACKS:
				icon = this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all);
				repeatIndicator.setImageDrawable(icon);
				break;
			default:
				icon = this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off);
				repeatIndicator.setImageDrawable(icon);
				break;
			}
		}
	}

	/**
	 * Update the state of the Play/Pause View controls with the latest state of
	 * the MediaPlayer.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and the service holds this playlist. The two buttons are
		// always opposite, one VISIBLE and one GONE.
		boolean isPlayingPlaylist = isPlaying && this.isPlayingPlaylist();

		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (this.playButton != null) {
			if (isPlayingPlaylist) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (this.pauseButton != null) {
			if (isPlayingPlaylist) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check whether the given value differs from the last bad one.
	 * 
	 * @param html
	 *            The value to check.
	 * @return whether the value is non-null and differs from the last bad one
	 */
	private boolean isNewTrack(String html) {
		return ((html != null) && !html.equals(this.lastBadHtml));
	}

	/** Start the cache refresh once the player is known. */
	static void finishServiceSetup(Audio117723 a) {
		a.cacheRefreshTask = new CacheRefreshTask(a);
		a.cacheRefreshTask.execute();
	}

	/** Without the cache service, the cache refresh stops as in onStop. */
	static void cacheDisconnected(Audio117723 a) {
		if (a.cacheRefreshTask != null) {
			a.cacheRefreshTask.cancel(true);
			a.cacheRefreshTask = null;
		}
	}

	/**
	 * Check whether the track with the given URI has a cached file.
	 */
	boolean isTrackCached(String uri) {
		// A cached file counts only when the cache service is bound and the URI is non-empty. The
		// path comes from the cache service's getFilePath().
		return (this.audioCacheService != null) && (uri != null)
				&& (uri.length() > 0)
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Fill the track info fields for a stream from its Shoutcast statistics.
	 */
	void setStreamTrackInfo(AudioItem item, ShoutcastStats stats) {
		// A null stats object and the ShoutcastStats.empty() value both lead to the title-only branch
		// with an empty Shoutcast section.
		if ((stats != null) && (stats != ShoutcastStats.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty getSongTitle() is put under the title after a blank line. For example, title "X"
			// and getSongTitle() "Y" give "X", an empty line, then "Y".
			if (stats.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ stats.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}

			this.trackInfoShoutcast = new StringBuilder()
					.append(stats.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(stats.getCurrentListeners()),
							Integer.valueOf(stats.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(stats.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(stats.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(stats.getBitrate()))).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}

		// Artist, album and year are set to empty, so onPrepareDialog hides those rows for this
		// item. The description comes from getDescription().
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	static void onTrackInfoReceived(Audio117723 a, AudioItem item, ShoutcastStats stats) {
		a.showStreamInfo(item, stats);
	}

	static void fillTrackInfo(Audio117723 a, AudioItem item, ShoutcastStats stats) {
		a.setStreamTrackInfo(item, stats);
	}

	/** Drop the running track info fetch. */
	static void clearTrackInfoTask(Audio117723 a) {
		a.metadataTask = null;
	}

	/** Drop the item whose track info was pending. */
	static void clearTrackInfoItem(Audio117723 a) {
		a.trackInfoItem = null;
	}

	/** New track info opens scrolled to the top. */
	static void scrollTrackInfoToTop(Audio117723 a) {
		a.trackInfoScrollY = 0;
	}

	/**
	 * Drop the pending track info request and show the given stream info
	 * on the UI thread.
	 */
	private void showStreamInfo(AudioItem item, ShoutcastStats stats) {
		// Clearing trackInfoItem first keeps onSaveInstanceState from storing a finished request
		// as still pending.
		this.metadataTask = null;
		this.trackInfoItem = null;
		if (this.uiHandler != null) {
			this.uiHandler.post(new TrackPlayAction(this, item, stats));
		}
	}

	/** Play the track of the shown playlist that has the given URI; nothing while it still loads. */
	static void startPlaybackFor(Audio117723 a, String uri) {
		int index = (a.currentPlaylist != null) ? a.currentPlaylist.indexOfUri(uri) : -1;
		if (index != -1) {
			a.playTrackAt(index);
		}
	}

	/**
	 * Set track index and call service to play from there.
	 */
	private void playTrackAt(int trackIndex) {
		if (this.currentPlaylist != null) {
			this.currentPlaylist.setCurrentIndex(trackIndex);
		}

		final AudioItem selectedAudioItem = (AudioItem) this.getListAdapter()
				.getItem(trackIndex);
		if ((selectedAudioItem != null) && (this.audioService != null)) {
			// update currently selected track in service
			this.audioService.setPlaylist(currentPlaylist);
			this.audioService.refreshPlaylist();
			this.audioService.setAutoResume(false);

			// prepare track playback
			final Intent audioIntent = new Intent(
					this.audioService.getPlayAction(), null, this,
					this.audioService.getClass());
			audioIntent.putExtra("com.example.mp3.hiphop.jawa2017.extra.TRACK_INDEX", trackIndex);
			this.startService(audioIntent);

			// force refresh of title
			this.trackTitleView = null;

			// make service aware of changes
			if (!this.serviceBound) {
				// trackTitleView was cleared just above, so the next updateSeekBar pulls the title
				// from the service again. When not yet bound, the play intent doubles as the bind
				// intent, and serviceBinding blocks a second bind in onStart.
				this.serviceBinding = true;
				this.bindService(audioIntent, this.playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}
	}

	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			// One Toast is reused, so a quick series of mode changes updates a single message
			// instead of queueing several.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Get the name of the specified RingtoneManager type.
	 * 
	 * @param ringtoneType
	 *            The type to retrieve the name for.
	 * @return The name of the specified type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = null;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types are accepted, and any other value throws. Every
			// caller in this class passes one of the three.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ringtoneTypeName;
	}

	/**
	 * Set the total track time.
	 * 
	 * @param durationString
	 *            The total track time as a String.
	 */
	private void setTotalTimeText(String durationString) {
		// The view is looked up lazily and cached. A layout without time_total just skips the
		// update.
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}

		if (this.totalTimeView != null) {
			this.totalTimeView.setText(durationString);
		}
	}

	static String formatTime(int ms) {
		return DurationFormatter.format(ms);
	}

	/**
	 * Set the elapsed track time.
	 * 
	 * @param durationString
	 *            The elapsed track time as a String.
	 */
	final void setCurrentTimeText(String durationString) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) this
					.findViewById(R.id.time_current);
		}

		if (this.currentTimeView != null) {
			this.currentTimeView.setText(durationString);
		}
	}

	final void expandPlaylist() {
		final Intent refreshIntent = new Intent(
				"com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(),
				Audio117723_PlaylistManager.class);

		// This playlist is built without track arrays. The resource IDs travel with the intent
		// below, and the playlist itself is handed over through Audio117723_PlaylistManager.setCurrentPlaylist
		// first.
		final Playlist playlist = new PlaylistBuilder(this)
				.setPath("Audio117723/playlist_573749_495624_117723")
				.setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			Audio117723_PlaylistManager.setCurrentPlaylist(playlist);
			refreshIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio117723_track_files);
			refreshIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio117723_track_titles);
			refreshIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio117723_track_descriptions);
			refreshIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio117723_track_types);
			refreshIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME",
					"Audio117723_playlist.json");
			// The manager is asked to save after expanding, which is why the EXPANDED receiver
			// branch does not call savePlaylistFile.
			refreshIntent.putExtra(
					"com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(refreshIntent);
			this.showProgressIndicator();
		} else {
			// If the builder gives no playlist, the list is redrawn with the current one.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.refreshListView(this.getListView());
		}
	}

	String statusText;

	final void setTrackTitleText(String titleString) {
		// statusText is kept even when the view is missing, so onSaveInstanceState can still store
		// the title text.
		this.statusText = titleString;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		}

		if (this.trackTitleView != null) {
			this.trackTitleView.setText(titleString);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		final SharedPreferences preferences = this
				.getSharedPreferences(
						"com.example.mp3.hiphop.jawa2017.AudioActivity",
						Context.MODE_PRIVATE);
		if (preferences != null) {
			// The stored text is whatever setRepeatMode wrote with name(). valueOf throws
			// IllegalArgumentException for any other string, and it never returns null.
			repeatMode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// Because valueOf never yields null, this fallback runs only when the preferences object
		// itself is null.
		if (repeatMode == null) {
			if (this.currentPlaylist != null) {
				repeatMode = currentPlaylist.getRepeatMode();
			} else {
				repeatMode = (this.audioService != null) ? this.audioService.getRepeatMode()
						: RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/** The player type the service plays this screen's tracks with. */
	final PlayerType getPlayMode() {
		return this.playbackMode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;

		final SharedPreferences prefs = this.getSharedPreferences(
				"com.example.mp3.hiphop.jawa2017.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same rule as getRepeatMode: the value must be a PlayOrder constant name as written
			// by setPlaylistMode, or valueOf throws.
			playlistMode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (this.currentPlaylist != null) {
				playlistMode = this.currentPlaylist.getPlayOrder();
			} else {
				playlistMode = (this.audioService != null) ? this.audioService.getPlayOrder()
						: PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	private void savePlaybackPosition() {
		// save scroll position (1/2: index of top item)
		int firstVisiblePosition = this.getListView()
				.getFirstVisiblePosition();
		// save scroll position (2/2: offset of top item)
		View topItem = this.getListView().getChildAt(0);
		// top is the first visible row's pixel offset, usually zero or negative, and 0 when the
		// list has no child views.
		int top = (topItem == null) ? 0 : topItem.getTop();

		// put list scrolling information in base activity
		SharedPreferences.Editor editor;
		SharedPreferences activityPrefs = this.getPreferences(MODE_PRIVATE);
		if (activityPrefs != null) {
			editor = activityPrefs.edit();
			if (editor != null) {
				// save scroll position (1/3: index of top item)
				editor.putInt("listIndex", firstVisiblePosition);

				// save scroll position (2/3: offset of top item)
				editor.putInt("listTop", top);

				// save player state and current track (3/3), if available
				if (this.currentPlaylist != null) {
					// The player state and track position are stored only when a playlist exists.
					// The scroll keys are always written.
					editor.putString("playerState",
							currentPlaylist.getPlayerState().name());
					editor.putInt("currentTrack",
							currentPlaylist.getCurrentIndex());
				}

				// commit changes to file
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		boolean isPlayingPlaylist = false;
		if ((this.audioService != null) && (this.currentPlaylist != null)) {
			final Playlist servicePlaylist = this.audioService.getPlaylist();
			isPlayingPlaylist = this.currentPlaylist
					.matches(servicePlaylist);
		}

		return isPlayingPlaylist;
	}

	/**
	 * Check whether this device has Telephony functionality.
	 * 
	 * @return Whether or not this device is a cellular handset.
	 */
	private boolean isPhoneDevice() {
		final TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE disables the ringtone
		// option.
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}

	/**
	 * Create an intent appropriate for sharing the text and link for the
	 * current activity.
	 * 
	 * @return the intent suitable for sharing the current activity
	 * 
	 */
	private Intent buildShareIntent() {
		String listeningTo = "";

		final AudioService currentAudioService = this.audioService;
		// When the service reports isPrepared(), the share text follows the service's title. It is left
		// empty when that title equals no_track.
		if ((currentAudioService != null)
				&& currentAudioService.isPrepared()) {
			final String streamTitle = currentAudioService.getNowPlayingText();
			if ((streamTitle != null) && (streamTitle.length() > 0)
					&& !streamTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, streamTitle);
			}

			final AudioItem audioItem = currentAudioService.getCurrentItem();
			if ((audioItem != null) && audioItem.hasShareableUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += audioItem.getUri();
			}
		} else if ((this.currentPlaylist != null)
				&& (this.currentPlaylist.getCurrentIndex() != -1)) {
			// A getCurrentIndex() of -1 means the playlist has no current track, and no label is built.
			listeningTo = buildTrackLabel(this.currentPlaylist.getCurrentItem());
		}

		// An empty label falls back to a text built from ActionBarHelper.getShareTitle with
		// themeId.
		String body = listeningTo.length() == 0 ? getString(
				R.string.listening_to,
				ActionBarHelper.getShareTitle(this, themeId))
				: listeningTo;

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		return sendIntent;
	}

	private void showProgressIndicator() {
		// Before onCreateOptionsMenu has run there is no Refresh item. The request is parked in
		// showProgressOnReady and applied there.
		if (this.refreshMenuItem != null) {
			// show the indeterminate progress spinner within the
			// Refresh menu item's area
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showProgressOnReady = false;
		} else {
			// wait for menu to get created and try again later
			this.showProgressOnReady = true;
		}
	}

	final void hideProgressIndicator() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.showProgressOnReady = false;
	}

	private void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}

		// "0:00" is the same placeholder updateSeekBar uses for unknown positions.
		this.setCurrentTimeText("0:00");
	}

	private void stopAutoHide() {
		// The controller is stopped only once the time view has been found. The elapsed time is
		// then forced visible, since auto-hide may have hidden it.
		if ((this.autoHideController != null) && (this.currentTimeView != null)) {
			this.autoHideController.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** A paused service found on connect starts the blink of the elapsed time. */
	static void syncServiceState(Audio117723 a) {
		a.startAutoHide();
	}

	private void startAutoHide() {
		if (this.autoHideController != null) {
			this.autoHideController.start();
		}
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call rather than trusted from the field, because
		// onStop sets seekBar to null.
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			// The bar is enabled only when the service is playing this activity's playlist.
			// Otherwise it is disabled and its listener is left unchanged.
			if ((this.audioService != null) && this.isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);

				if (this.audioService.isPrepared()) {
					this.seekBar.setMax(this.audioService.getDuration());

					// update Views with the previous state, after a new
					// Activity instance is given a reference to a running
					// player Service

					if (this.trackTitleView == null) {
						// trackTitleView is null on first use and after onStop or playTrackAt
						// cleared it. In those cases a new or restarted activity takes the
						// service's current title.
						this.setTrackTitleText(this.audioService.getNowPlayingText());
					}

					int currentDuration = this.audioService.getPosition();
					// A value of -1 from getPosition() is shown as position 0 and "0:00" rather than being
					// passed to DurationFormatter.
					if (currentDuration != -1) {
						this.seekBar.setProgress(currentDuration);
						this.setCurrentTimeText(DurationFormatter
								.format(currentDuration));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00"); // placeholder
					}

					int totalDuration = this.audioService.getDuration();
					if (totalDuration != -1) {
						this.setTotalTimeText(DurationFormatter
								.format(totalDuration));
					} else {
						this.setTotalTimeText("0:00"); // placeholder
					}

					// seekUpdater is posted once, 1000 ms out, only when isPlaying() is true. The same isPlaying()
					// value drives the play/pause buttons below.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdater, 1000);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(
						this));

				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				// not playing this playlist, leave the SeekBar disabled
				this.seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylistFile() {
		final Intent saveIntent = new Intent(
				"com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.action.SAVE", null,
				this, Audio117723_PlaylistManager.class);
		saveIntent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME",
				"Audio117723_playlist.json");

		// The playlist goes to the manager through a static call before the SAVE intent starts.
		// The intent itself carries only the file name.
		Audio117723_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);

		this.startService(saveIntent);
	}

	private void syncPlaylist(Playlist newPlaylist) {
		if ((this.audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = this.audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkState();

				// When the service already holds currentPlaylist, the index repair is skipped. A
				// different playlist is handled only when matches(newPlaylist) holds; otherwise the
				// method returns without handing anything to the service.
				if (!servicePlaylist.isSameAs(this.currentPlaylist)) {

					boolean samePlaylist = servicePlaylist
							.matches(newPlaylist);

					if (!samePlaylist) {
						// currently playing or paused on a different
						// playlist; do not change
						return;
					}

					int currentTrackIndex = servicePlaylist
							.getCurrentIndex();
					// The index is repaired when it is -1 or when its item no longer matches the
					// service's getCurrentItem() item. The search goes first by item, then by that item's getUri().
					// With no getCurrentItem() item the index stays -1.
					if ((currentTrackIndex == -1)
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex),
									this.audioService.getCurrentItem())) {
						// need to repair track index
						final AudioItem audioItem = this.audioService
								.getCurrentItem();
						if (audioItem != null) {
							// find the track by entity, else by URI
							currentTrackIndex = newPlaylist
									.indexOf(audioItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					// The isValidIndex() check guards the move, so a -1 or unmatched index leaves the new
					// playlist's own position untouched.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				// make sure that playing/paused property is same
				newPlaylist.setPlayerState(this.audioService.getState());
			}

			// This is reached even when the service has no playlist. Only the different-playlist
			// return above keeps the service's own playlist.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
		}
	}

	/**
	 * Handle the return result of the selected Activities.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Handle the device Back button.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Needed to implement the View.OnClickListener interface.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// make the Service aware of the new playlist, if it
					// has been changed
					this.audioService.setPlaylist(this.currentPlaylist);
					// The service gets the current playlist before the intent, so the track index
					// refers to that playlist.
					this.audioService.refreshPlaylist();

					// service may not be running; send Intent to start
					final Intent serviceIntent = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					// Playback starts at the playlist's getCurrentIndex() position, or at 0 when no playlist is
					// loaded.
					serviceIntent
							.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.TRACK_INDEX",
									(this.currentPlaylist != null) ? this.currentPlaylist
											.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.example.mp3.hiphop.jawa2017.extra.PLAYER_TYPE", 0);

					this.startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(
							this.audioService.getPauseAction(), null,
							this, this.audioService.getClass());

					this.startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent serviceIntent = new Intent(
							this.audioService.getStopAction(), null,
							this, this.audioService.getClass());

					this.startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist or none, prev and next only move this
				// playlist's own position and repaint the rows, without starting the service.
				if (this.isPlayingPlaylist()) {
					// send Intent to previous track
					final Intent serviceIntent = new Intent(
							this.audioService.getRewindAction(), null,
							this, this.audioService.getClass());
					this.startService(serviceIntent);
				} else if (this.currentPlaylist != null) {
					this.currentPlaylist.movePrevious();

					BaseAdapter listAdapter = (BaseAdapter) this
							.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					final Intent serviceIntent = new Intent(
							this.audioService.getSkipAction(), null,
							this, this.audioService.getClass());

					this.startService(serviceIntent);
				} else if (this.currentPlaylist != null) {
					this.currentPlaylist
							.moveNext(NextReason.MANUAL);

					BaseAdapter listAdapter = (BaseAdapter) this
							.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// listener for indicator icon or label
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// show a confirmation message
					this.setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					// show a confirmation message
					this.setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// listener for indicator icon or label
				final RepeatMode repeatMode = this.getRepeatMode();
				// Each tap advances the cycle OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast
				// for the new mode.
				switch (repeatMode) {
				case OFF:
					// confirm: user wants track repeated
					this.setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					// confirm: user wants continuous play
					this.setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					// confirm: user wants no repeat
					this.setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int groupId;

		// get menu item's selected position
		int selectedIndex = item.getItemId();
		// The item ID is the list position stored by onCreateContextMenu, and -1 goes straight to
		// super. The group ID, not the item ID, picks the action.
		if (selectedIndex != -1) {
			handled = true;

			// adjust position by playlist offset
			selectedIndex += this.listOffset;

			// get the menu item's group ID
			groupId = item.getGroupId();

			switch (groupId) {
			case SET_RINGTONE_CONTEXTMENU_GROUP:
				if (this.ringtoneEnabled) {
					this.setTrackAsRingtone(selectedIndex,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case SET_NOTIFICATION_CONTEXTMENU_GROUP:
				if (this.notificationEnabled) {
					this.setTrackAsRingtone(selectedIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case SET_ALARM_CONTEXTMENU_GROUP:
				if (this.alarmEnabled) {
					this.setTrackAsRingtone(selectedIndex,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_CONTEXTMENU_GROUP:
				// send intent to share the track with another application
				if (this.shareEnabled) {
					Intent intent = null;

					// get current ListView item
					if (this.currentPlaylist != null) {
						final AudioItem shareAudioItem = this.currentPlaylist
								.getItem(selectedIndex);
						if (shareAudioItem != null) {
							final String listeningTo = buildTrackLabel(shareAudioItem);

							// compose the body
							final String body = (listeningTo.length() == 0) ? getString(
									R.string.listening_to,
									ActionBarHelper.getShareTitle(
											this,
											this.themeId))
									: listeningTo;

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, body);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			case TRACK_INFO_CONTEXTMENU_GROUP:
				if (this.currentPlaylist != null) {
					// get reference to currently selected AudioItem
					final AudioItem audioItem = this.currentPlaylist
							.getItem(selectedIndex);

					if (audioItem != null) {
						// store audio item and show progress while the
						// track info is loaded
						this.trackInfoItem = audioItem;
						// trackInfoItem must be set before showDialog. onPrepareDialog reads it
						// for this ID to start the fetch, and shows an error toast when it is
						// null.
						this.showDialog(GET_TRACK_INFO_IN_PROGRESS_DIALOG);
					}
				}
				break;
			// Both play groups act the same here, playing the offset-adjusted index.
			case PLAY_ALWAYS_CONTEXTMENU_GROUP:
				this.playTrackAt(selectedIndex);
				break;
			case PLAY_ON_LOAD_CONTEXTMENU_GROUP:
				this.playTrackAt(selectedIndex);
				break;
			case PAUSE_TRACK_CONTEXTMENU_GROUP:
				// Pause and stop act only when the service holds this playlist and the isCurrentIndex() check
				// passes for the selected row. Otherwise the selection does nothing.
				if ((this.audioService != null) && (this.currentPlaylist != null)
						&& this.currentPlaylist.matches(this.audioService.getPlaylist())
						&& this.currentPlaylist.isCurrentIndex(selectedIndex)) {
					this.audioService.refreshPlaylist();
					this.audioService.setAutoResume(false);
					this.startService(new Intent(this.audioService.getPauseAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			case STOP_TRACK_CONTEXTMENU_GROUP:
				if ((this.audioService != null) && (this.currentPlaylist != null)
						&& this.currentPlaylist.matches(this.audioService.getPlaylist())
						&& this.currentPlaylist.isCurrentIndex(selectedIndex)) {
					this.audioService.refreshPlaylist();
					this.audioService.setAutoResume(false);
					this.startService(new Intent(this.audioService.getStopAction(), null,
							this, this.audioService.getClass()));
				}
				break;
			case DOWNLOAD_OPTION_CONTEXTMENU_GROUP:
				if (this.currentPlaylist != null) {
					// get track selected for download
					AudioItem audioItem = this.currentPlaylist
							.getItem(selectedIndex);

					// Downloads are skipped for items whose getTrackType().isLiveStream() is true, which is the same
					// test that blocks ringtones with unable_to_set_live_stream.
					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// start download with autoplay
						if (this.audioCacheService != null) {
							// When bound, the cache service is called directly; when unbound, it
							// is started with a DOWNLOAD intent. The two download groups differ
							// only in the autoplay flag.
							this.audioCacheService.startDownload(
									audioItem.getUri(), false, true);
						} else {
							// Activity isn't bound to Service, so
							// start the Service
							Intent intent = new Intent(
									"com.example.mp3.hiphop.jawa2017.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY", true);

							this.startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_ONLY_CONTEXTMENU_GROUP:
				if (this.currentPlaylist != null) {
					// get track selected for download
					AudioItem audioItem = this.currentPlaylist
							.getItem(selectedIndex);

					if ((audioItem != null) && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// start download without autoplay
						if (this.audioCacheService != null) {
							this.audioCacheService.startDownload(
									audioItem.getUri(), false, false);
						} else {
							// Activity isn't bound to service, so
							// start the Service
							Intent intent = new Intent(
									"com.example.mp3.hiphop.jawa2017.AudioCache.action.DOWNLOAD",
									null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY", false);

							this.startService(intent);
						}
					}
				}
				break;
			case PAUSE_DOWNLOADS_CONTEXTMENU_GROUP:
				if ((this.currentPlaylist != null)
						&& (this.audioCacheService != null)) {
					AudioItem audioItem = this.currentPlaylist
							.getItem(selectedIndex);

					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem
								.getUri());
					}
				}
				break;
			case DELETE_FILE_CONTEXTMENU_GROUP:
				if (this.currentPlaylist != null) {
					AudioItem audioItem = this.currentPlaylist
							.getItem(selectedIndex);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCachedFile(audioItem
									.getUri());
						} else {
							// Activity isn't bound to service, so start
							// the Service
							Intent intent = new Intent(
									"com.example.mp3.hiphop.jawa2017.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
									audioItem.getUri());

							this.startService(intent);
						}
					}
				}
				break;
			case CLEAR_CACHE_CONTEXTMENU_GROUP:
				// When the service holds this playlist and isCurrentIndex() passes for the row, the service
				// gets refreshPlaylist(), setAutoResume(false) and seekTo(0) before the cache entry is removed. Without a cache
				// service, nothing is cleared.
				if ((this.audioService != null) && (this.currentPlaylist != null)) {
					boolean cleared;
					if (this.currentPlaylist.matches(this.audioService.getPlaylist())
							&& this.currentPlaylist.isCurrentIndex(selectedIndex)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(
									currentPlaylist.getUriAt(selectedIndex), 0);
						}
						cleared = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(
								currentPlaylist.getUriAt(selectedIndex), 0);
						cleared = true;
					} else {
						cleared = false;
					}

					// The rows are repainted only when a cache call was made.
					if (cleared) {
						// update the list rows
						BaseAdapter listAdapter = (BaseAdapter) this
								.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * <p>
	 * Responsible for reacting to Intents from the AudioService.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The receiver holds the activity directly. onStop unregisters it, so it never outlives a
		 * stop.
		 */
		final Audio117723 audio;

		/**
		 * Constructor for initializing safe receipt of broadcast Intents.
		 * 
		 * @param audio
		 *            The activity to update.
		 */
		public AudioServiceReceiver(Audio117723 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Every service broadcast is dropped unless the service is playing this activity's
			// playlist. Another playlist's state therefore never changes these controls.
			if (this.audio.isPlayingPlaylist()) {
				if ("com.example.mp3.hiphop.jawa2017.broadcast.STATE_CHANGED"
						.equals(action)) {
					String state = intent
							.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.STATE");

					// The STATE extra must be present and must name a PlayerState constant.
					// valueOf throws on a null or unknown value, inside onReceive on the main
					// thread.
					switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (this.audio.audioService != null) {
							this.audio.setTrackTitleText(this.audio.audioService.getNowPlayingText());
						}
						this.audio.updatePlayPauseButtons(true);
						this.audio.stopAutoHide();
						if (this.audio.seekBar != null) {
							this.audio.seekBar.setProgress(0);
						}
						this.audio.setCurrentTimeText("0:00");
						break;
					case Stopped:
						this.audio.resetSeekBar();
						this.audio.updatePlayPauseButtons(false);
						this.audio.stopAutoHide();
						// On stop, the title is blanked unless it already shows the no_track text.
						if ((this.audio.statusText != null)
								&& !this.audio.statusText.equals(this.audio
										.getString(R.string.no_track))) {
							this.audio.setTrackTitleText("");
						}
						break;
					case Playing:
						this.audio.updateSeekBar();
						this.audio.updatePlayPauseButtons(true);
						this.audio.stopAutoHide();
						break;
					case Paused:
						this.audio.updatePlayPauseButtons(false);
						this.audio.startAutoHide();
						break;
					default:
						break;
					}

					BaseAdapter listAdapter = (BaseAdapter) this.audio
							.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.example.mp3.hiphop.jawa2017.broadcast.POSITION_CHANGED"
						.equals(action)) {
					if (this.audio.seekBar != null) {
						int position = intent.getIntExtra(
								"com.example.mp3.hiphop.jawa2017.extra.SEEK_POSITION", 0);
						this.audio.seekBar.setProgress(position);
						this.audio.setCurrentTimeText(DurationFormatter.format(position));
					}
				} else if ("com.example.mp3.hiphop.jawa2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String nowPlayingText = intent
							.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.NOW_PLAYING_TEXT");
					// Empty or missing text becomes no_track. Text arriving while the service is
					// Stopped is blanked unless the title already reads no_track.
					if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
						if ((this.audio.audioService != null)
								&& (this.audio.audioService.getState() == PlayerState.Stopped)
								&& (this.audio.statusText != null)
								&& !this.audio.statusText.equals(this.audio
										.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					} else {
						nowPlayingText = this.audio.getString(R.string.no_track);
					}
					this.audio.setTrackTitleText(nowPlayingText);
				} else if ("com.example.mp3.hiphop.jawa2017.broadcast.ERROR"
						.equals(action)) {
					String errorMessage = intent
							.getStringExtra("com.example.mp3.hiphop.jawa2017.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						this.audio.setTrackTitleText(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Responsible for reacting to Intents from playlist operations.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio117723 audio;

		/**
		 * Constructor for initializing safe receipt of broadcast Intents.
		 * 
		 * @param audio
		 *            The activity to update.
		 */
		public PlaylistManagerReceiver(Audio117723 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// This is computed before currentPlaylist is replaced, so it compares the
				// service's playlist with the playlist shown until now. Moved below the
				// assignment, it would compare against the newly loaded playlist instead.
				boolean attachPlaylistToService = ((this.audio.audioService != null) && ((this.audio.audioService
						.getPlaylist() == null) || (this.audio.audioService
						.getPlaylist().matches(
								this.audio.currentPlaylist))));

				RepeatMode repeatMode = this.audio.getRepeatMode();
				PlayOrder playlistMode = this.audio.getPlaylistMode();

				// a saved playlist is available
				final Playlist loadedPlaylist = Audio117723_PlaylistManager.getCurrentPlaylist();
				// A null result leaves the current playlist, views and service untouched.
				if (loadedPlaylist != null) {
					this.audio.currentPlaylist = loadedPlaylist;

					// set repeat & shuffle modes in loaded playlist
					this.audio.currentPlaylist.setRepeatMode(repeatMode);
					this.audio.currentPlaylist.setPlayOrder(playlistMode);

					// ensure that track index and play-pause state is correct
					this.audio.syncPlaylist(this.audio.currentPlaylist);

					// refresh content view
					this.audio
							.refreshListView(this.audio.getListView());

					this.audio.updateShuffleIcon(this.audio.getPlaylistMode());
					this.audio.updateRepeatIcon(this.audio.getRepeatMode());

					// A loaded playlist is written back right away. The EXPANDED branch below
					// skips this because expandPlaylist already sends SAVE_AFTER_EXPANDING true.
					this.audio.savePlaylistFile();

					if (attachPlaylistToService) {
						this.audio.audioService
								.setPlaylist(this.audio.currentPlaylist);
						this.audio.audioService.refreshPlaylist();
					}

					this.audio.updateSeekBar();

					// Auto-hide restarts only for a paused service holding this playlist.
					if ((this.audio.audioService != null)
							&& this.audio.isPlayingPlaylist()
							&& (this.audio.audioService.getState() == PlayerState.Paused)) {
						this.audio.startAutoHide();
					}
				}
			} else if ("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// start expanding new playlist from presets, if it was not
				// loaded from saved file
				this.audio.expandPlaylist();
			} else if ("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same comparison as in the LOADED branch, and it is taken before currentPlaylist
				// is replaced for the same reason.
				boolean attachPlaylistToService = ((this.audio.audioService != null) && ((this.audio.audioService
						.getPlaylist() == null) || (this.audio.audioService
						.getPlaylist().matches(
								this.audio.currentPlaylist))));

				RepeatMode repeatMode = this.audio.getRepeatMode();
				PlayOrder playlistMode = this.audio.getPlaylistMode();

				final Playlist loadedPlaylist = Audio117723_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					this.audio.currentPlaylist = loadedPlaylist;

					// set repeat & shuffle modes in loaded playlist
					this.audio.currentPlaylist.setRepeatMode(repeatMode);
					this.audio.currentPlaylist.setPlayOrder(playlistMode);

					this.audio.syncPlaylist(this.audio.currentPlaylist);

					// refresh content view
					this.audio
							.refreshListView(this.audio.getListView());

					this.audio.updateShuffleIcon(this.audio.getPlaylistMode());
					this.audio.updateRepeatIcon(this.audio.getRepeatMode());

					if (attachPlaylistToService) {
						this.audio.audioService
								.setPlaylist(this.audio.currentPlaylist);
						this.audio.audioService.refreshPlaylist();
					}
				}

				// remove the progress circle now that
				// refresh is done
				this.audio.hideProgressIndicator();
			} else if ("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// nothing to do once the playlist is saved
			} else if ("com.example.mp3.hiphop.jawa2017.Audio117723.PlaylistManager.broadcast.ERROR".equals(action)) {
				// extract status code from playlist broadcast Intent
				String statusCode = intent
						.getStringExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.STATUS");

				if (statusCode != null) {
					// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
					// Every status except ERROR_EXPANDING is ignored.
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusCode);

					switch (status) {
					case ERROR_EXPANDING:
						// remove the progress circle now that
						// refresh is done
						this.audio.hideProgressIndicator();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * <p>
	 * Receives the completion or failure of setting the ringtone.
	 * 
	 * 
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio117723 audio;

		/**
		 * Constructor for initializing safe receipt of broadcast Intents.
		 * 
		 * @param audio
		 *            The activity that registered this receiver.
		 */
		public SetRingtoneReceiver(Audio117723 audio) {
			this.audio = audio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Both ringtone results are received but need no handling here.
			if ("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * <p>
	 * Receiver for Intents from cache updates.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Reference to the Audio117723 that is receiving broadcast
		 * Intents.
		 */
		Audio117723 audio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// cache broadcasts need no handling here
		}
	}
}
