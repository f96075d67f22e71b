/*
 * Activity that lists the playlist's tracks with play, pause, skip, shuffle and repeat controls
 * and a seek bar. onStart binds the audio and cache services and registers three receivers that
 * write into this class's package-private fields; onStop undoes all of it. The playlist is either
 * built directly from resource arrays or, when expandable, loaded or expanded by the playlist
 * manager service, whose answer comes back through the playlist receiver. Shuffle and repeat modes
 * live in one named preferences file and are read back on every get. Track details are fetched by
 * background tasks started in onPrepareDialog for the progress dialog, and their results are
 * posted through the handler.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class Audio117725 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sEnabled = true;
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only while it still holds -1.
     */
    int themeId = -1;
    /**
     * Shared by every instance; onCreate asks it whether ads are enabled for "list" while setting
     * up the action bar.
     */
    private static AdBannerFactory sAdHelper = new AdBannerFactory();
    /**
     * Overwritten from PodcastPreferences in each onStart and returned by getPlayMode.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Null while the playlist manager is still loading or expanding, so most methods check it
     * first. The playlist receiver replaces it when a load or expansion succeeds.
     */
    Playlist playlist;
    /**
     * Null whenever the cache service is not available; cache actions then start the service with
     * an intent instead of calling it.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheConnection(this);
    AudioCache pendingLoader;
    /**
     * Null until the service connection supplies it, and reset to null in onDestroy; most callers
     * check it first.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new AudioServiceConnectionTwo(this);
    /**
     * onStart binds only when this and serviceBindRequested are both false, and onStop unbinds
     * when either is true, so a bind that was requested but not yet connected is still undone.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private Toast toast = null;
    /**
     * Added to list positions to get playlist indexes and subtracted again in
     * onOptionsItemSelected when selecting a row.
     */
    private int listOffset;
    /**
     * Set by onSaveInstanceState and onRestoreInstanceState; onResume applies it once and then
     * clears it.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * These flags decide which context menu entries are added and whether the share actions run.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Started while the service is paused on this playlist; the receiver stops it for every other
     * state.
     */
    ProgressTicker progressTicker = new ProgressTicker(new TimeBlinkRunnable(this));
    TrackInfoTask trackInfoTask;
    /**
     * Saved and restored with the instance state; onPrepareDialog fills the track info dialog only
     * while it is true.
     */
    boolean showingTrackInfo;
    /**
     * isDifferentHtml compares a live stream's URI with this value, and an equal URI skips the
     * HTML fetch.
     */
    volatile String lastHtml;
    /**
     * When true, the next setupList may start track 0, then clears it; onCreate always resets it
     * to false.
     */
    boolean pendingReposition;
    /**
     * Records a request to show refresh progress made before the menu's refresh item existed;
     * onCreateOptionsMenu acts on it once the item exists.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh entry in the options menu; set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private MenuItem refreshItem;
    /**
     * true between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean configRetained;
    /**
     * The item whose details the progress dialog (id 3) fetches. It is set before the dialog is
     * shown and cleared when a result or an error is delivered; onSaveInstanceState keeps it so
     * onCreate can restore the fetch.
     */
    AudioItem pendingItem;
    /**
     * Holds bindService's result, so onStop unbinds the cache only when the bind succeeded.
     */
    boolean cacheBound;
    private CacheStatusTask cacheStatusTask;
    /**
     * Looked up again by updateProgressUi and the Stopped case, since onStop clears it.
     */
    SeekBar seekBar;
    private TextView totalTimeView;
    TextView currentTimeView;
    private TextView trackTitleView;
    private Audio117725$PlaylistManagerReceiver playlistReceiver;
    private Audio117725$SetRingtoneReceiver ringtoneReceiver;
    private Audio117725$AudioServiceReceiver audioServiceReceiver;
    /**
     * Fields shown by the track info dialog (id 2) and carried through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Last text passed to setTrackTitle; the service receiver compares it with the no_track
     * string, and it is saved and restored.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * Created with the activity, so it posts to the thread that built it; fetch results and errors
     * are run through it.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on the seek bar one second after updateProgressUi while the service plays.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // NO_ID keeps the inflated layout's own id instead of replacing it with one from the stub.
        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            controls.setInflatedId(View.NO_ID);

            View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // An unparsable color throws IllegalArgumentException; it is ignored and
                        // the layout's color stays.
                        title.setTextColor(Color.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // The buttons are cached in fields so updatePlayPauseButtons can toggle them later without
        // a new lookup.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        shuffleView = findViewById(R.id.indicator_repeat_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, sAdHelper.isAdEnabled(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Without this registration, long presses on rows would not reach onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadBackground(backgroundImage, getResources(), R.drawable.audio117725_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // True when a track info fetch was in flight or the info dialog was open when the state
        // was saved.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = (pendingItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Goes through setTrackTitle so the title view shows the restored text as well as
                // statusText holding it.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingReposition = false;
        // While the manager is idle the activity decides here how to get its playlist; otherwise
        // it waits for the manager's broadcasts.
        if (Audio117725_PlaylistManager.isLoadingOrExpanding(this) == false) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio117725_track_types, R.array.Audio117725_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // a saved playlist may be at most a day old, unless
                // track info is being shown
                long maxAge = (showingTrackInfo == false && restoringTrackInfo == false) ?
                    DateUtils.DAY_IN_MILLIS : 0L;
                // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
                // makes the receiver expand the playlist instead.
                loadPlaylist(maxAge);
            }
            else {
                // A playlist that cannot be expanded is built right away from the resource arrays
                // with the stored modes and shown without waiting for any service.
                playlist = new PlaylistBuilder(this).setPath("Audio117725/playlist_573749_495624_117725")
                .setTrackResources(this, R.array.Audio117725_track_files, R.array.Audio117725_track_titles, R.array.Audio117725_track_descriptions, R.array.Audio117725_track_types)
                .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

                setupList(list);
                updateShuffleIndicator(getShuffleMode());
                updateRepeatIndicator(getRepeatMode());
            }
        }
        else {
            // On a fresh start the expandable flags are computed here; after a restart they come
            // from the saved state read above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio117725_track_types, R.array.Audio117725_track_files);
                if (playlistExpandable) {
                    needRefreshAction = true;
                }
            }

            if (Audio117725_PlaylistManager.isExpanding(this)) {
                // Shows the spinner, or marks it pending when the menu's refresh item does not
                // exist yet.
                showRefreshProgress();
            }
        }

        // Routes the hardware volume keys to the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onActivityCreated(this, (LinearLayout) findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the share text: the title, then any non-empty providers, genre and language in
     * parentheses joined by ", ", then the URI when it is shareable. Example: title "Song", no
     * providers, genre "Rap", language "en" gives "Song (Rap, en)". With no title the URI stands
     * alone and no extras are added. The result always passes through the listening_to format,
     * even for a null item.
     */
    private String buildListeningText(AudioItem item) {
        String listening = "";

        if (item != null) {
            listening = item.getTitle();
            if ((listening == null) || (listening.length() == 0)) {
                String title = item.getUri();

                if ((title != null) && (title.length() > 0)) {
                    listening = item.getUri();
                }
                else {
                    listening = "";
                }
            }
            else {
                String providers = item.getProviders();
                String genre = item.getGenre();
                String language = item.getLanguage();

                boolean
                    validProviders = (providers != null) && (providers.length() > 0),
                    validGenre = (genre != null) && (genre.length() > 0),
                    validLanguage = (language != null) && (language.length() > 0);

                // The first non-empty part opens the parentheses without a comma, so the separator
                // goes only between parts.
                if (validProviders || validGenre || validLanguage) {
                    listening += " (";
                    if (validProviders) {
                        listening += providers;
                        if (validGenre) {
                            listening += ", " + genre;
                        }
                        if (validLanguage) {
                            listening += ", " + language;
                        }
                    }
                    else if (validGenre) {
                        listening += genre;
                        if (validLanguage) {
                            listening += ", " + language;
                        }
                    }
                    else if (validLanguage) {
                        listening += language;
                    }

                    listening += ")";
                }
                // The URI follows after one space, or stands alone when nothing came before it.
                if (item.hasShareableUri()) {
                    if (listening.length() > 0) {
                        listening += " ";
                    }
                    listening += item.getUri();
                }
            }
        }

        listening = getString(R.string.listening_to, listening);
        return listening;
    }

    /**
     * Asks SetRingtoneService to install the track at this playlist index as a ringtone,
     * notification or alarm sound. Each refusal ends in a toast: no mounted external storage, no
     * playlist, an invalid index, a live stream, or a ringtone request without telephony. The
     * service's result comes back to the ringtone receiver.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            // isValidIndex is checked first so getItem is never asked for an index out of range.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                }
                else if ((hasTelephony() == false) && (type == RingtoneManager.TYPE_RINGTONE)) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(this, SetRingtoneService.class);

                    intent.putExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist if it is no older than
     * maxAgeMilliSecs; 0 is passed while track info is being restored.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
        Intent intent = new Intent(
            "com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.action.LOAD",
            null,
            this,
            Audio117725_PlaylistManager.class);

        intent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", "Audio117725_playlist.json");
        intent.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and later only swaps the playlist into it. It restores
     * the scroll position stored by saveListPosition, so the refresh menu action saves that
     * position first. It also runs the one-time auto play when pendingReposition is set.
     */
    void setupList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new AudioListAdapter(this, playlist, R.layout.audio_list_row_audio117725));
            }
            else {
                AudioListAdapter adapter = (AudioListAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);

                // restore the saved scroll position
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingReposition && (playlist != null) && (audioService != null)) {
                boolean active = playlist.matches(audioService.getPlaylist());

                // Track 0 starts when the service asks to auto play, or when it is idle and holds
                // a different playlist; the flag is cleared either way, so this happens at most
                // once per request.
                if ((audioService.shouldAutoPlay() == true) ||
                    ((audioService.isIdle() == true) && (active == false))) {
                    playTrack(0);
                }

                pendingReposition = false;
            }
        }
    }

    /**
     * Runs the pending set-up of the list.
     */
    static void loadPendingPlaylist(Audio117725 a) {
        a.setupList(a.getListView());
    }

    /**
     * Redraws the rows.
     */
    static void refreshPendingList(Audio117725 a) {
        // Redraws the rows after a change to the playlist or its tracks.
        BaseAdapter adapter = (BaseAdapter) a.getListAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the track info fields that the info dialog shows. ShoutcastStats.empty() is compared
     * by identity, so only that exact object counts as no stats. Example: item title "Radio" with
     * song title "Track" gives "Radio", two line separators, then "Track". Artist, album and year
     * are always cleared, and the description always comes from the item.
     */
    void setTrackInfo(AudioItem item, ShoutcastStats stats) {
        if ((stats != null) && (stats != ShoutcastStats.empty())) {
            String newline = System.getProperty("line.separator");

            if (stats.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + stats.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                .append(stats.getStreamStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(stats.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(stats.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(stats.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is available, the URI is non-empty and a file exists at the
     * path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return ((cacheService != null) && (uri != null) && (uri.length() > 0) &&
                new File(cacheService.getFilePath(uri)).exists());
    }

    /**
     * A null argument never counts as different, so a live item with a null URI gets empty stats
     * without a fetch.
     */
    private boolean isDifferentHtml(String html) {
        return ((html != null) && (html.equals(lastHtml) == false));
    }

    /**
     * Clears the task and the pending item before posting, so a later onSaveInstanceState does not
     * save a finished fetch and onCreate does not treat it as still running.
     */
    private void deliverTrackInfo(AudioItem item, ShoutcastStats stats) {
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new TrackPlayActionTwo(this, item, stats));
        }
    }

    /**
     * Hands a fetched result to the instance method, which clears the fetch and posts it.
     */
    static void onTrackInfoReceived(Audio117725 a, AudioItem item, ShoutcastStats stats) {
        a.deliverTrackInfo(item, stats);
    }

    /**
     * Fills the track info fields only; it posts nothing.
     */
    static void fillTrackInfo(Audio117725 a, AudioItem item, ShoutcastStats stats) {
        a.setTrackInfo(item, stats);
    }

    static void clearTrackInfoTask(Audio117725 a) {
        // Drops the reference to a finished or cancelled fetch; onDestroy then has nothing to
        // cancel.
        a.trackInfoTask = null;
    }

    static void clearTrackInfoItem(Audio117725 a) {
        // With no pending item, onSaveInstanceState stores none, and the next preparation of
        // dialog 3 posts NoTrackRunnable instead of fetching.
        a.pendingItem = null;
    }

    /**
     * New track info opens scrolled to the top.
     */
    static void scrollTrackInfoToTop(Audio117725 a) {
        a.trackInfoScrollY = 0;
    }

    /**
     * Plays the list's track with this URI; nothing while the list still loads.
     */
    static void startPlaybackFor(Audio117725 a, String uri) {
        if (a.playlist != null) {
            a.playTrack(a.playlist.indexOfUri(uri));
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL : {
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }

                case SHUFFLE : {
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }

                default : {
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies the order to the activity's playlist, then to the service's playlist, updates the
     * indicator and stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it.
     * commit writes synchronously. A toast appears only for a non-empty message, so the menu
     * entries, which pass null, change the mode silently.
     */
    private void setShuffleMode(PlayOrder mode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist list = null;
        if (audioService != null) {
            list = audioService.getPlaylist();
        }

        if (list != null) {
            list.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
               // A service list that already has this playlist's order, for example the list just
               // shuffled above, is not shuffled a second time, so the two orders stay in step.
               if ((playlist == null) || (list.hasSameOrder(playlist) == false)) {
                    list.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // save the shuffle mode in prefs
        SharedPreferences settings = getSharedPreferences("com.appmaker.mp3.hiphop.jawa2017.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF : { // don't repeat
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }

                case ONE_TRACK : { // repeat single song indefinitely
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }

                case ALL_TRACKS : { // repeat all songs indefinitely
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }

                default : { // don't repeat
                    indicator.setImageDrawable(getResources()
                                               .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the mode on the service and the playlist, then stores its name under REPEAT_MODE, which
     * getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        // save the repeat mode in prefs
        SharedPreferences settings = getSharedPreferences("com.appmaker.mp3.hiphop.jawa2017.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((msg != null) && (msg.length() > 0)) {
            showToast(msg);
        }
    }

    /**
     * The pause button shows only when playing is true and the service holds this playlist; in
     * every other case the play button shows instead, so exactly one of the two is visible.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaying = (playing && isPlaylistActive());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A service found paused starts the ticker, as the Paused broadcast does.
     */
    static void syncServiceState(Audio117725 a) {
        a.progressTicker.start();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();

        // Play hands this playlist to the service and starts it at the playlist's current index,
        // or at 0 without a playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent =
                    new Intent(audioService.getPlayAction(),
                               null,
                               this,
                               audioService.getClass());

                int currentTrack = 0;

                if (playlist != null) {
                    currentTrack = playlist.getCurrentIndex();
                }
                intent.putExtra("com.example.mp3.hiphop.jawa2017.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.example.mp3.hiphop.jawa2017.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (id == R.id.pause) {
            if (audioService != null) {
                Intent intent =
                    new Intent(audioService.getPauseAction(),
                               null,
                               this,
                               audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent =
                    new Intent(audioService.getStopAction(),
                               null,
                               this,
                               audioService.getClass());
                startService(intent);
            }
        }
        else if (id == R.id.prev) {
            // When the service plays this playlist it moves the track itself; otherwise only the
            // local cursor moves and the rows are redrawn.
            if (isPlaylistActive()) {
                Intent intent =
                    new Intent(audioService.getRewindAction(),
                               null,
                               this,
                               audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.movePrevious();

                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlaylistActive()) {
                Intent intent =
                    new Intent(audioService.getSkipAction(),
                               null,
                               this,
                               audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.moveNext(NextReason.MANUAL);

                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // Toggles between the two orders and announces the new one in a toast.
            PlayOrder order = getShuffleMode();
            if (order == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = getRepeatMode();

            // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast each
            // time.
            switch (mode) {
                case OFF : {
                     setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK : {
                     setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS : {
                     setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }

                default : {
                    break;
                }
            }
        }
    }

    /**
     * One Toast is created lazily and reused, so each message replaces the text of the previous
     * one.
     */
    private void showToast(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Hands the list to the service. When the service already holds another playlist that matches
     * this one, the service's current track is first carried into the new list, along with the
     * player state. Example: the old list is at index 3 and its item is the one the service plays,
     * so the new list is set to index 3. If the old list does not match the new one, the method
     * returns without handing it over.
     */
    void syncServicePlaylist(Playlist list) {
        if ((audioService != null) && (list != null)) {
            Playlist oldPlaylist = audioService.getPlaylist();

            if (oldPlaylist != null) {
                Playlist.checkState();

                // Compared with the playlist field rather than the argument; the callers in this
                // class pass that same field.
                if (oldPlaylist.isSameAs(playlist) == false) {
                    // keep the current track in step between the
                    // service's playlist and the new one
                    if (oldPlaylist.matches(list) == false) {
                        return;
                    }

                    int index = oldPlaylist.getCurrentIndex();
                    // The old index is kept only when it points at the item the service is
                    // playing; otherwise the new list is searched for that item, then for its URI.
                    if ((index == -1) ||
                        !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = list.indexOf(current);

                            if (index == -1) {
                                index = list.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            // With no current item in the service the index becomes -1, which the
                            // validity check below rejects.
                            index = -1;
                        }
                    }

                    // An invalid index leaves the new list's current index as it was.
                    if (list.isValidIndex(index)) {
                        list.setCurrentIndex(index);
                    }
                }
                list.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(list);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String type = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE : {
                type = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION : {
                type = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM : {
                type = getString(R.string.alarm_sound);
                break;
            }

            default : {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return type;
    }

    /**
     * The view is looked up on first use and cached; a layout without it skips the update.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Also used by the service receiver to reset the time to "0:00"; the view is looked up lazily
     * like the total time.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Static access to DurationFormatter for callers that only need the formatting.
     */
    static String formatTime(int ms) {
        return DurationFormatter.format(ms);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        if (id == 0) {
            dialog = DialogFactory.createDialog(this);
        }
        else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);

            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }
        else if (id == 2) {
            // The inflated view is kept in a field so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this)
                                          .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                         .setTitle(R.string.track_info_dialog_title)
                         .setView(trackInfoView)
                         .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                         .setOnCancelListener(new CancelListener(this)).create();
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if ((showingTrackInfo == true) && (trackInfoView != null)) {
                TextView title =
                    (TextView) trackInfoView.findViewById(R.id.title_text);

                if (title != null) {
                    if ((trackInfoTitle != null) &&
                        (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        // An empty title falls back to track_has_no_title instead of hiding the
                        // section as the other fields do.
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View artistLine =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView artist =
                    (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) &&
                    (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading =
                    trackInfoView.findViewById(R.id.album_heading);
                View albumLine =
                    trackInfoView.findViewById(R.id.album_line);
                TextView album =
                    (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) &&
                    (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast =
                    (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) &&
                    (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading =
                    trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine =
                    trackInfoView.findViewById(R.id.description_line);
                TextView description =
                    (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) &&
                    (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        ScrollView view = (ScrollView) trackInfoView
                                              .findViewById(R.id.scrollview);

                        if (view != null) {
                            // Posted to the view's queue so the saved scroll is applied after the
                            // new description has been laid out.
                            view.post(new ScrollRestoreRunnable(this, view));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            if (pendingItem != null) {
                // A stored track is read as an asset file descriptor or fetched from its URI; a
                // live stream's page is fetched as HTML instead.
                if (pendingItem.getTrackType().isLiveStream() == false) {
                    AudioItem item = pendingItem;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);

                        trackInfoTask = task;

                        try {
                            String filename = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3". With no
                            // playlist while it still loads, the URI is opened as is.
                            String from = (playlist != null) ? playlist.getFolder() : null;
                            if ((from != null) && !"".equals(from)) {
                                filename = from + "/" + filename;
                            }

                            task.execute(getAssets().openFd(filename));
                        }
                        catch (IOException e) {
                            // A missing asset clears the fetch state the same way deliverTrackInfo
                            // does, then posts an error runnable instead of a result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                    new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(callback);

                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
                else {
                    AudioItem item = pendingItem;

                    // When the URI equals lastHtml no request is made and empty stats are
                    // delivered straight away.
                    if (isDifferentHtml(item.getUri())) {
                        HtmlFetchCallback callback =
                            new HtmlFetchCallback(this, item);
                        HtmlFetchTask task = new HtmlFetchTask(callback);

                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                    else {
                        deliverTrackInfo(item, ShoutcastStats.empty());
                    }
                }
            }
            else {
                if (handler != null) {
                    // Dialog 3 opened with nothing pending posts NoTrackRunnable instead of
                    // starting a fetch.
                    handler.post(new NoTrackRunnable(this));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onActivityDestroyed(this);

        super.onDestroy();

        // A running fetch is cancelled so its result cannot reach an activity that is gone.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;

        // Drops the background image's drawables so the view no longer holds them after
        // destruction.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onActivityBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets an intent built from what is playing at the moment the menu is
        // created.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept in refreshItem so showRefreshProgress can swap its action view;
        // progress requested earlier is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean doSuper = false, handled = false;
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
                case 1 : {
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }

                case 2 : {
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }

                case 3 : {
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                case 4 : {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                String listening = buildListeningText(audioItem);

                                // An empty text falls back to the listening_to string built from
                                // the share title.
                                if (listening.length() == 0) {
                                    listening = getString(R.string.listening_to,
                                        ActionBarHelper.getShareTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listening);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                case 6 : {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // Must be set before showDialog, because onPrepareDialog for id 3
                            // reads it to start the fetch.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }

                case 11 : {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable, non-live tracks are downloaded. A service that is
                        // available is called directly; otherwise a DOWNLOAD intent starts the
                        // cache service with the URI and the auto-play flag.
                        if ((audioItem != null) && (audioItem.isCacheable()) &&
                            (audioItem.getTrackType().isLiveStream() == false)) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(),
                                                          false,
                                                          true);
                            }
                            else {
                                Intent j = new Intent("com.example.mp3.hiphop.jawa2017.AudioCache.action.DOWNLOAD",
                                                      null,
                                                      getApplicationContext(),
                                                      AudioCacheService.class);

                                j.putExtra("com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
                                           audioItem.getUri());
                                j.putExtra("com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY",
                                           true);
                                startService(j);
                            }
                        }
                    }
                    break;
                }

                case 12 : {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && (audioItem.isCacheable()) &&
                            (audioItem.getTrackType().isLiveStream() == false)) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(),
                                                          false,
                                                          false);
                            }
                            else {
                                Intent j = new Intent("com.example.mp3.hiphop.jawa2017.AudioCache.action.DOWNLOAD",
                                                      null,
                                                      getApplicationContext(),
                                                      AudioCacheService.class);

                                j.putExtra("com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
                                           audioItem.getUri());
                                j.putExtra("com.example.mp3.hiphop.jawa2017.extra.AUTOPLAY",
                                           false);
                                startService(j);
                            }
                        }
                    }
                    break;
                }

                case 13 : {
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                case 14 : {
                    playTrack(position);
                    break;
                }

                case 15 : {
                    playTrack(position);
                    break;
                }

                case 16 : {
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service holds; auto resume is switched off first.
                    if ((audioService != null) && (playlist != null) &&
                        (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent =
                            new Intent(audioService.getPauseAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                        startService(intent);
                    }
                    break;
                }

                case 17 : {
                    if ((audioService != null) &&
                        (playlist != null) &&
                        (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                                       null,
                                                       this,
                                                       audioService.getClass());
                            startService(intent);
                    }
                    break;
                }

                case 18 : {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean changed;
                            // A row that is playing is rewound to 0 and its stored cache progress
                            // reset; any other row only has its stored progress reset when the
                            // cache service is available. Rows are redrawn only if something
                            // changed.
                            boolean isPlaylistPlaying =
                               playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                            if (isPlaylistPlaying) {
                               audioService.refreshPlaylist();
                               audioService.setAutoResume(false);
                               audioService.seekTo(0);
                               if (cacheService != null) {
                                   cacheService.setProgress(playlist.getUriAt(position), 0);
                               }
                               changed = true;
                            }
                            else if (cacheService != null) {
                               cacheService.setProgress(playlist.getUriAt(position), 0);
                               changed = true;
                            }
                            else {
                               changed = false;
                            }

                            if (changed) {
                               BaseAdapter adapter = (BaseAdapter) getListAdapter();

                               if (adapter != null) {
                                  adapter.notifyDataSetChanged();
                               }
                            }
                        }
                    }
                    break;
                }

                case 19 : {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(
                                    audioItem.getUri());
                            }
                            else {
                                Intent j =
                                    new Intent("com.example.mp3.hiphop.jawa2017.AudioCache.action.DELETE",
                                               null,
                                               getApplicationContext(),
                                               AudioCacheService.class);

                                j.putExtra("com.example.mp3.hiphop.jawa2017.extra.FROM_URI",
                                           audioItem.getUri());
                                startService(j);
                            }
                        }
                    }
                    break;
                }

                default : {
                    doSuper = true;
                    break;
                }
            }

            // Set for every known group, even when a disabled flag made the case do nothing.
            handled = true;
        }
        else {
            doSuper = true;
        }

        if (doSuper) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Rows are checked against the playlist before any entry is added, so an invalid position
        // gets an empty menu.
        int pos = info.position + listOffset;

        if ((playlist != null) && (playlist.isValidIndex(pos) == true)) {
            AudioItem item = playlist.getItem(pos);

            if (item != null) {
                menu.setHeaderTitle(
                    item.getTitle());
                // The item id is the raw list position, so onContextItemSelected adds listOffset
                // exactly once.
                menu.add(6,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(
                    R.string.audio_context_menu_title);
            }

            // The ringtone entry needs telephony as well as the flag; the other sound entries need
            // only their flags.
            if ((ringtoneEnabled) && (hasTelephony())) {
                menu.add(1,
                            info.position,
                            0,
                            R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                            info.position,
                            0,
                            R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4,
                            info.position,
                            0,
                            R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int playlistPosition = position + listOffset;
        // Negative playlist positions are ignored; the superclass still sees the click.
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean doSuper = false;
        int itemId = item.getItemId();

        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        }
        else if (itemId == R.id.refresh) {
            // The scroll position is saved first so setupList can restore it once the expanded
            // list arrives.
            saveListPosition();
            expandPlaylist();
        }
        else if (itemId == R.id.share) {
            Intent i = createShareIntent();
            startActivity(i);
        }
        else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
            doSuper = true;
        }
        else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            doSuper = true;
        }
        else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                doSuper = true;
            }
        }
        else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                doSuper = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                doSuper = true;
            }
        }
        else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                // the list goes to the track the service plays or holds paused from this playlist
                if (isPlaylistActive() && audioService.isPrepared()) {
                    // Converts the playlist index back to a list position by removing the offset.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        else {
            doSuper = true;
        }
        return !doSuper || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // An expandable playlist re-reads the manager's status: an expanded list is expanded
        // again, a saved one is reloaded if under a day old, and any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onActivityRestarted();

            PlaylistStatus status = Audio117725_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onActivityPaused(this);
        super.onPause();

        // Saved on every pause so setupList can restore the scroll position later.
        saveListPosition();
        configRetained = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);

            listState = null;
        }

        LifecycleHelper.onActivityResumed(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only marks the retention; the superclass's object is returned unchanged.
        configRetained = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView list = getListView();
        listState = list.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if ((showingTrackInfo == true) && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        if ((serviceBound == false) && (serviceBindRequested == false)) {
            // Set before the bind so a second onStart, or onStop, sees the request even before the
            // connection arrives.
            serviceBindRequested = true;

            Intent intent =
                new Intent("com.example.mp3.hiphop.jawa2017.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.example.mp3.hiphop.jawa2017.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (cacheBound == false) {
            // bindService returns false when the bind fails; cacheBound then stays false and
            // onStop does not unbind.
            cacheBound = bindService(new Intent("com.example.mp3.hiphop.jawa2017.AudioCache.action.START", null, this, AudioCacheService.class),
                cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // The receiver fields are null after onStop, so each start registers every receiver again.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.mp3.hiphop.jawa2017.broadcast.STATE_CHANGED");

            filter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio117725$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.mp3.hiphop.jawa2017.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.example.mp3.hiphop.jawa2017.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio117725$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio117725$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateProgressUi();
    }

    /**
     * Publishes the playlist through the manager's static current playlist, the same value the
     * receiver reads back, then starts a save to the JSON file.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.action.SAVE", null, this, Audio117725_PlaylistManager.class);

        i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", "Audio117725_playlist.json");

        Audio117725_PlaylistManager.setCurrentPlaylist(playlist);

        startService(i);
    }

    /**
     * Builds a fresh playlist with the stored modes, publishes it as the manager's current
     * playlist and asks the manager to fill it from the resource arrays and save it. The spinner
     * shows until EXPANDED or an expansion error arrives. If no list is built, a toast is shown
     * and the list is redrawn with the old playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.example.mp3.hiphop.jawa2017.Audio117725.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio117725_PlaylistManager.class);

        Playlist list = new PlaylistBuilder(this).setPath("Audio117725/playlist_573749_495624_117725")
                            .setExpandPolicy(PlaylistExpandPolicy.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                            .setOwner(getClass().getName()).build();

        if (list != null) {
            Audio117725_PlaylistManager.setCurrentPlaylist(list);
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILES_RES_ID", R.array.Audio117725_track_files);
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio117725_track_titles);
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio117725_track_descriptions);
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio117725_track_types);
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.FILENAME", "Audio117725_playlist.json");
            i.putExtra("com.example.mp3.hiphop.jawa2017.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(i);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is already saving or expanding.
        if (playlistExpandable && (Audio117725_PlaylistManager.isSavingOrExpanding(this) == false)) {
            savePlaylist();
        }
        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
        }
        // Unbinds even when the bind was only requested, so a pending connection is dropped.
        if (serviceBound || serviceBindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Both views are cleared so updateProgressUi and the receiver look them up again; a null
        // title view also makes updateProgressUi reload the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onActivityStopped(this);
    }

    /**
     * Starts the cache refresh once the player is known. onStop cancels it.
     */
    static void finishServiceSetup(Audio117725 a) {
        a.cacheStatusTask = new CacheStatusTask(a);
        a.cacheStatusTask.execute();
    }

    /**
     * Cancels the cache refresh, as onStop does.
     */
    static void cacheDisconnected(Audio117725 a) {
        if (a.cacheStatusTask != null) {
            a.cacheStatusTask.cancel(true);
            a.cacheStatusTask = null;
        }
    }

    /**
     * Prefers the prepared service: its now-playing text, unless it is the no_track text, plus the
     * current item's shareable URI. Only without a prepared service is the playlist's current item
     * tried. An empty result falls back to the share title. Example: a prepared service with an
     * empty title and no shareable URI skips the playlist and ends at the fallback.
     */
    private Intent createShareIntent() {
        String current = "";
        boolean tryPlaylist = true;

        if (audioService != null) {
            if (audioService.isPrepared()) {
                String title = audioService.getNowPlayingText();

                if ((title != null) && (title.length() > 0) &&
                    (title.equals(getString(R.string.no_track)) == false)) {
                    current = getString(R.string.listening_to, title);
                }

                AudioItem item = audioService.getCurrentItem();

                if (item != null) {
                    if (item.hasShareableUri()) {
                        if (current.length() > 0) {
                            current += " ";
                        }
                        current += item.getUri();
                    }
                }
                tryPlaylist = false;
            }
        }

        if (tryPlaylist) {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                current = buildListeningText(playlist.getCurrentItem());
            }
        }

        if (current.length() == 0) {
            current = getString(R.string.listening_to, ActionBarHelper.getShareTitle(Audio117725.this, themeId));
        }
        Intent i = new Intent(Intent.ACTION_SEND);

        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, current);

        return i;
    }

    /**
     * With no refresh item yet the request is remembered in progressPending, and
     * onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);

        if (modeItem != null) {
            SubMenu modeMenu = modeItem.getSubMenu();

            if (modeMenu != null) {
                PlayOrder currentMode = getShuffleMode();
                int checkedItem = R.id.shuffle_mode_off;

                if (currentMode == PlayOrder.SEQUENTIAL) {
                    checkedItem = R.id.shuffle_mode_off;
                }
                else {
                    checkedItem = R.id.shuffle_mode_on;
                }

                MenuItem item = modeMenu.findItem(checkedItem);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

        if (repeatModeItem != null) {
            SubMenu modeMenu = repeatModeItem.getSubMenu();

            if (modeMenu != null) {
                RepeatMode currentMode = getRepeatMode();
                int checkedItem = R.id.repeat_mode_off;

                switch (currentMode) {
                    case OFF : {
                        checkedItem = R.id.repeat_mode_off;
                        break;
                    }

                    case ONE_TRACK : {
                        checkedItem = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS : {
                        checkedItem = R.id.repeat_mode_all;
                        break;
                    }

                    default : {
                        checkedItem = R.id.repeat_mode_off;
                        break;
                    }
                }

                MenuItem item = modeMenu.findItem(checkedItem);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always looks the seek bar up again, because onStop clears the field. The bar is enabled only
     * while the service holds this playlist. A position or duration of -1 is shown as 0:00, and
     * the progress runnable is scheduled one second ahead only while playing. The seek listener is
     * set again on each call.
     */
    final void updateProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlaylistActive()) {
                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is reloaded only after onStop or playTrack has cleared the cached
                    // title view.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();

                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(DurationFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(DurationFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerTwo(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void setTrackTitle(String text) {
        // statusText is stored even when the title view is missing, so it can still be saved and
        // compared.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * True only when the service is available, a playlist is loaded and the service's playlist
     * matches it.
     */
    final boolean isPlaylistActive() {
        return ((audioService != null) && (playlist != null) &&
               (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF when the key is missing. The playlist and service
     * fallbacks apply only when no mode came from the preferences.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences settings = getSharedPreferences("com.appmaker.mp3.hiphop.jawa2017.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same scheme as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;

        SharedPreferences settings = getSharedPreferences("com.appmaker.mp3.hiphop.jawa2017.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

        return mode;
    }

    final PlayerType getPlayMode() {
        return playerType;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which setupList passes to
     * setSelectionFromTop. The playlist's player state and current index are stored as well.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        // save the first visible row's vertical offset
        View v = getListView().getChildAt(0);

        // Top is negative when the first row is partly scrolled off; an empty list stores 0.
        int offset = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Sets the current index and looks the row up in the adapter at the same position. It then
     * hands the playlist to the service and starts playback at that index. The title view is
     * cleared so the next updateProgressUi reloads the title. Without a bound service the same
     * play intent is used to bind, and the UI refresh waits for the connection.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem listItem = (AudioItem) getListAdapter().getItem(position);

        if (listItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                Intent intent =
                    new Intent(audioService.getPlayAction(), null, this,
                               audioService.getClass());
                intent.putExtra("com.example.mp3.hiphop.jawa2017.extra.TRACK_INDEX", position);
                startService(intent);

                trackTitleView = null;

                if (serviceBound == false) {
                    serviceBindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateProgressUi();
                }
            }
        }
    }

    private boolean hasTelephony() {
        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Counts as telephony when no TelephonyManager is available, or when the phone type is
        // anything other than PHONE_TYPE_NONE.
        return ((tel == null) || (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

}
