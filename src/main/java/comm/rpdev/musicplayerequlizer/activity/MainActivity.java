/*
 * Runs the main screen: a fragment container switched by a bottom navigation bar and a side
 * drawer, plus two bottom sheets, a now-playing panel and a drag-and-swipe queue list. Playback
 * goes through MediaPlayerService: when the static serviceBound flag is false, the activity writes
 * the queue and index through StorageUtil and then starts and binds the service; when it is true,
 * it sends action intents or the Broadcast_PLAY_NEW_AUDIO broadcast. The service answers with
 * song-change and play-state broadcasts, which update the static songModel, index and queue
 * adapter, while a Runnable polls mediaPlayer1 every 100 ms to move the seek bar. Almost all
 * wiring happens in init(), which runs only once all three permissions are held, and the queue is
 * loaded on the first layout pass after the player strip has been measured.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.droidnet.DroidListener;
import com.droidnet.DroidNet;
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemDragListener;
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.rw.keyboardlistener.KeyboardUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.adapters.CurrentListAdapter;
import comm.rpdev.musicplayerequlizer.adapters.CustomDrawerAdapter;
import comm.rpdev.musicplayerequlizer.database.DatabaseHelper;
import comm.rpdev.musicplayerequlizer.dialog.PlaylistNameDialog;
import comm.rpdev.musicplayerequlizer.fragments.BackgroundFragment;
import comm.rpdev.musicplayerequlizer.fragments.FolderSongFragment;
import comm.rpdev.musicplayerequlizer.fragments.HomeFragment;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistCreator;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistFragment;
import comm.rpdev.musicplayerequlizer.fragments.PlaylistSongsFragment;
import comm.rpdev.musicplayerequlizer.fragments.RingtoneMainFragment;
import comm.rpdev.musicplayerequlizer.fragments.SearchFragment;
import comm.rpdev.musicplayerequlizer.fragments.SettingFragment;
import comm.rpdev.musicplayerequlizer.interfaces.BackgroundImageListener;
import comm.rpdev.musicplayerequlizer.interfaces.OnFragmentLoaded;
import comm.rpdev.musicplayerequlizer.interfaces.OnPlayClicked;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleSongClicked;
import comm.rpdev.musicplayerequlizer.interfaces.OnSlideListener;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistCreateCallback;
import comm.rpdev.musicplayerequlizer.interfaces.PlaylistDialogListener;
import comm.rpdev.musicplayerequlizer.interfaces.QueueItemClickListener;
import comm.rpdev.musicplayerequlizer.interfaces.RingtoneSingleSongClicked;
import comm.rpdev.musicplayerequlizer.interfaces.onDrawerItemClick;
import comm.rpdev.musicplayerequlizer.interfaces.onSeeMoreClicked;
import comm.rpdev.musicplayerequlizer.model.DrawerModel;
import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.service.ProximitySensorMusicService;
import comm.rpdev.musicplayerequlizer.service.TestWidgetTest;
import comm.rpdev.musicplayerequlizer.utils.AppRater;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.SlideTrackSwitcher;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.LockedBottomSheetBehaviour;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import io.alterac.blurkit.BlurKit;
import io.alterac.blurkit.BlurLayout;

import java.util.ArrayList;
import java.util.List;

import net.gotev.speech.Speech;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the callback interfaces that its fragments, adapters, permission helper and
 * connectivity library call into. Each of those reaches playback, navigation and theming through
 * this one activity.
 */
public class MainActivity extends AppCompatActivity implements onSeeMoreClicked, OnSingleSongClicked, OnFragmentLoaded, OnPlayClicked, PlaylistCreateCallback, RingtoneSingleSongClicked, BackgroundImageListener, QueueItemClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, DroidListener {

    /**
     * Request code for the ringtone editor started in onRingtoneMakerSongClicked. onActivityResult
     * matches it to resume playback that was paused for the editor and to send a refresh broadcast
     * when the editor returns RESULT_OK.
     */
    private static final int RINGTONE_CODE = 69;
    @SuppressLint("StaticFieldLeak")
    public static SongModel songModel;
    /**
     * Every playback method branches on serviceBound. When it is false, the method writes state
     * through StorageUtil and then starts and binds the service. When it is true, it calls player
     * directly or sends an action intent or broadcast.
     */
    public static MediaPlayerService player;
    public static boolean serviceBound = false;
    /**
     * Action of the broadcast sent after the stored queue or stored index has been rewritten while
     * the service is bound, and also used to leave FM and play songs again.
     */
    public static final String Broadcast_PLAY_NEW_AUDIO = "comm.rpdev.musicplayerequlizer.PlayNewAudio";
    /**
     * Set only by onInternetConnectivityChanged. It marks an FM stream that this activity paused
     * when the network dropped, so that only that pause is undone when the network returns.
     */
    public static boolean isPausedDueToNetConnectivityProblem = false;
    public static boolean isNetOn;
    /**
     * Request code that EasyPermissions uses for the three permissions in perms.
     */
    private static final int PERMISSION_CODE = 23;
    MaterialButton save;
    SlideTrackSwitcher slideTrackSwitcher;
    /**
     * The service's MediaPlayer, read 100 ms after each song-change broadcast. The progress
     * Runnable polls it and the seek bar calls seekTo on it. It stays null until the first song
     * change arrives, and both users check for that.
     */
    static MediaPlayer mediaPlayer1;
    ThemeTextView queue_title, number_of_songs, clear;
    DrawerLayout drawerLayout;
    boolean slideTrackGesture;
    PowerManager pm;
    Uri backgroundUri;
    Uri errorUri;
    ImageView bottom_sheeet_next;
    ImageView overlay;
    ImageView background_image, background_image1, background_image2;
    ImageView overlay1;
    ImageView overlay2;
    ThemeTextView now_playing_text, queue_text;
    DatabaseHelper databaseHelper;
    PlaylistNameDialog playlistNameDialog;
    View home, search, ringtone, background, setting;
    ImageView home_img, search_img, ringtone_img, background_img, setting_img;
    @SuppressLint("StaticFieldLeak")
    static CurrentListAdapter adapter;
    /**
     * Icon ids indexed by bottom-nav position 0 to 4, in the same order as imageViews.
     * selectBottomNav recolours the selected entry and resets every other slot to its normal icon.
     */
    int[] mNormalIconIds = new int[]{R.drawable.ic_home_unselected, R.drawable.ic_playlist_unselected, R.drawable.ic_ringtone_unselected, R.drawable.ic_background_unselected, R.drawable.ic_settings_unselected};
    int[] mSelectedIconIds = new int[]{R.drawable.ic_home_selected, R.drawable.ic_playlist_selected, R.drawable.ic_ringtone_selected, R.drawable.ic_background_selected, R.drawable.ic_settings_selected};
    StorageUtil storage;
    ImageView back, more;
    /**
     * Slide offset of now_playing from the previous onSlide call. Comparing it with the new offset
     * tells a downward drag from an upward one.
     */
    double lastSlide = 0;
    ImageView equalizer;
    /**
     * Bottom-nav icon views in position order. They are added in init and must line up with the
     * two icon arrays.
     */
    ArrayList<ImageView> imageViews = new ArrayList<>();
    ImageView bottom_sheet_photo;
    DragDropSwipeRecyclerView current_list;
    /**
     * Position of the current song in songModels. -1 means no current song: the first load then
     * keeps the player hidden, and the shuffle toggle sets this value until the next song-change
     * broadcast.
     */
    static int index;
    BottomSheetBehavior<View> queue_behaviour;
    ThemeTextView bottom_sheet_title, bottom_sheet_artist;
    ThemeTextView bottom_sheet_song_title, bottom_sheet_song_artist, bottom_sheet_start_time, bottom_sheet_end_time;
    SeekBar bottom_sheet_seekbar;
    RelativeLayout queue_bottom_sheet, play_bg, rel1;
    ImageView repeat, shuffle, prev, next, play_image, bottom_sheet_play, bottom_sheet_song;
    BlurLayout blurLayout;
    View bottomsheet_peek, bottom_sheet_body;
    ImageView close_queue, queue_image;
    /**
     * Measured height of the collapsed player strip. It holds -1 until the first global layout,
     * which both records the height and guards the one-time queue setup. showBottomSheet uses it
     * as the peek height.
     */
    private int peekHeight = -1;
    ProgressBar progressbar;
    /**
     * Created on the UI thread during construction, so the progress Runnable and the delayed sheet
     * updates posted to it run on that thread and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Last play state reported by the SONG_ACTION1 broadcast. performPlayPause reads it to choose
     * between pause and play.
     */
    boolean isPlaying = false;
    /**
     * Local copy of the queue in the order the player uses. That is the list from
     * StorageUtil.loadAudio, or the shuffled list when SHUFFLE1 is on. Most edits replace it with
     * a fresh list built from the adapter or from storage.
     */
    ArrayList<SongModel> songModels;
    BottomSheetBehavior<View> now_playing;
    View bottom_sheet;
    SharedPreferences sharedPreferences;
    /**
     * Set only when onRingtoneMakerSongClicked pauses playback, so onActivityResult resumes
     * playback only in that case.
     */
    private boolean isMediaPausedDuetoActivityChange = false;
    /**
     * Position that StorageUtil.deleteFromList returned for the last song swiped away in shuffle
     * mode. Undo passes it to restoreAudio to put the song back into the plain list.
     */
    private int deletedFromIndex;
    CustomDrawerAdapter drawerAdapter;
    ArrayList<DrawerModel> drawerItems = new ArrayList<>();
    RecyclerView drawerRecycler;
    /**
     * Written together with selectedBottomNav in selectBottomNav. onResume reads it to highlight
     * the matching drawer row.
     */
    private int currentFrag = 0;
    int theme;
    LinearLayout bottom_nav;
    View statusbar;

    /**
     * Starts at -1, so the first click on any tab, including the start-page click in init, is
     * never ignored as a repeat of the tab already shown.
     */
    int selectedBottomNav = -1;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, the translucent status flag is cleared and the status bar made
        // transparent, so the layout's own statusbar view, coloured by setStatusBar, shows
        // through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_main);
        Log.e("called", "heya called");
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        BlurKit.init(this);
        Speech.init(this, getPackageName());

        // Immersive sticky full-screen layout that hides the navigation bar. The same flags are
        // reapplied in onResume, onConfigurationChanged, onWindowFocusChanged and when the soft
        // keyboard closes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        // DroidNet must be initialised before getInstance() is used to register this activity,
        // which then receives onInternetConnectivityChanged.
        DroidNet.init(this);
        storage = new StorageUtil(this);

        DroidNet.getInstance().addInternetConnectivityListener(this);

        overlay = findViewById(R.id.overlay);
        background_image = findViewById(R.id.background_image);
        background_image1 = findViewById(R.id.background_image1);
        background_image2 = findViewById(R.id.background_image2);

        overlay1 = findViewById(R.id.overlay1);
        overlay2 = findViewById(R.id.overlay2);

        home = findViewById(R.id.home);
        search = findViewById(R.id.search);
        ringtone = findViewById(R.id.ringtone);
        background = findViewById(R.id.background);
        setting = findViewById(R.id.setting);

        home_img = findViewById(R.id.home_img);
        search_img = findViewById(R.id.search_img);
        ringtone_img = findViewById(R.id.ringtone_img);
        background_img = findViewById(R.id.background_img);
        setting_img = findViewById(R.id.setting_img);

        statusbar = findViewById(R.id.statusbar);


        bottom_sheet = findViewById(R.id.bottom_sheet);

        bottomsheet_peek = findViewById(R.id.bottomsheet_peek);
        bottom_sheet_body = findViewById(R.id.bottom_sheet_body);

        play_image = findViewById(R.id.play_image);
        bottom_sheet_play = findViewById(R.id.bottom_sheet_play);

        blurLayout = findViewById(R.id.blurLayout);

        back = findViewById(R.id.back);
        equalizer = findViewById(R.id.equalizer);
        more = findViewById(R.id.more);

        bottom_sheet_song = findViewById(R.id.bottom_sheet_song);
        bottom_sheet_song_title = findViewById(R.id.bottom_sheet_song_title);
        bottom_sheet_song_artist = findViewById(R.id.bottom_sheet_song_artist);

        bottom_sheet_start_time = findViewById(R.id.bottom_sheet_start_time);
        bottom_sheet_end_time = findViewById(R.id.bottom_sheet_end_time);
        bottom_sheet_seekbar = findViewById(R.id.bottom_sheet_seekbar);
        shuffle = findViewById(R.id.shuffle);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);
        repeat = findViewById(R.id.repeat);

        progressbar = findViewById(R.id.progressbar);

        bottom_sheet_artist = findViewById(R.id.bottom_sheet_artist);
        bottom_sheet_title = findViewById(R.id.bottom_sheet_title);
        bottom_sheeet_next = findViewById(R.id.bottom_sheeet_next);
        bottom_sheet_photo = findViewById(R.id.bottom_sheet_photo);
        bottom_nav = findViewById(R.id.bottom_nav);
        play_bg = findViewById(R.id.play_bg);
        rel1 = findViewById(R.id.rel1);

        queue_bottom_sheet = findViewById(R.id.queue_bottom_sheet);
        close_queue = findViewById(R.id.close_queue);
        queue_title = findViewById(R.id.queue_title);
        number_of_songs = findViewById(R.id.number_of_songs);
        clear = findViewById(R.id.clear);
        save = findViewById(R.id.save);
        current_list = findViewById(R.id.current_list);
        queue_image = findViewById(R.id.queue_image);
        queue_text = findViewById(R.id.queue_text);
        now_playing_text = findViewById(R.id.now_playing);


        // The queue sheet's header takes the primary colour, and its texts and close icon take the
        // matching font colour. onPrimaryColorChange later repeats these calls.
        rel1.setBackgroundColor(Util.getPrimaryColor(this));
        int font = Util.getPrimaryFontColor(this, "#ffffff");

        queue_title.setDarkThemeColor(font);
        queue_title.setLightThemeColor(font);
        number_of_songs.setDarkThemeColor(font);
        number_of_songs.setLightThemeColor(font);
        clear.setDarkThemeColor(font);
        clear.setLightThemeColor(font);

        close_queue.setColorFilter(font, PorterDuff.Mode.SRC_IN);


        databaseHelper = new DatabaseHelper(this);

        // Both sheet behaviours are set up before the permission check so they exist even if
        // init() never runs. The queue sheet gets a zero peek height and starts hidden, so only an
        // explicit expand shows it. hideBottomSheet collapses the player to zero height until a
        // queue with a current song is loaded.
        now_playing = BottomSheetBehavior.from(bottom_sheet);
        queue_behaviour = BottomSheetBehavior.from(queue_bottom_sheet);
        this.queue_behaviour.setFitToContents(true);
        queue_behaviour.setPeekHeight(0);
        hideBottomSheet();
        queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);

        // If all three permissions are already held, init() runs now. Otherwise EasyPermissions
        // asks for them, and init() runs later from onPermissionsGranted or from onActivityResult
        // after the app settings screen.
        if (EasyPermissions.hasPermissions(this, perms)) {
            init();
        } else {
            EasyPermissions.requestPermissions(this, "Grant permission to use app!", PERMISSION_CODE, perms);
        }
    }

    /**
     * An instance field initialiser, so it is set at construction, before onCreate reads it, even
     * though it is declared after onCreate.
     */
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Wires every listener, receiver, preference and sheet callback. It is reached from onCreate,
     * from onPermissionsGranted when all three permissions arrive in one result, and after the app
     * settings screen once the permissions are held.
     */
    private void init() {
        play_bg.setBackgroundColor(Util.getPrimaryColor(this));

        int font = Util.getPrimaryFontColor(this, "#ffffff");
        play_image.setColorFilter(font, PorterDuff.Mode.SRC_IN);
        IntentFilter intentFilter = new IntentFilter();
        // broadcastReceiver handles the service's song-change and play-state broadcasts.
        // broadcastReceiver1 handles command broadcasts that map to next, previous and play-pause.
        // onDestroy unregisters both.
        intentFilter.addAction("comm.rpdev.musicplayerequlizer.SONG_ACTION1");
        intentFilter.addAction("comm.rpdev.musicplayerequlizer.ACTION_SONG_CHANGE1");
        registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("comm.rpdev.musicplayerequlizer.service.musicservicecommand");
        registerReceiver(broadcastReceiver1, intentFilter1);

        // Binds TestWidgetTest through the application context, guarded by App.equalizerBound so a
        // bound connection is not bound again. onDestroy unbinds it and clears the flag.
        if (!App.equalizerBound) {
            Intent intent = new Intent(this, TestWidgetTest.class);
            getApplicationContext().bindService(intent, App.equalizerServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Tapping the collapsed strip expands the full player. When it is already expanded, the
        // tap does nothing.
        bottomsheet_peek.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                if (now_playing.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    now_playing.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        close_queue.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        clear.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                // Asks for confirmation before the whole queue is wiped.
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage("Do you want to clear whole list?")
                        .setCancelable(true)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Clears the stored queue, hides both sheets, empties the local
                                // list, turns shuffle off and forgets the current song, so the
                                // next play starts from an empty queue.
                                storage.clearCachedAudioPlaylist();
                                queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                                hideBottomSheet();
                                MainActivity.this.songModels.clear();
                                sharedPreferences.edit().putBoolean("SHUFFLE1", false).apply();
                                MainActivity.songModel = null;
                                dialog.dismiss();

                                // The service is stopped only when it is not playing FM, so a
                                // radio stream survives clearing the song queue. The MediaPlayer
                                // is reset first, then the service is unbound and stopped.
                                // Clearing the static fields makes later taps take the unbound
                                // path, which starts the service again.
                                if (MainActivity.player != null && !(MainActivity.player.isFmPlaying())) {

                                    if (mediaPlayer1 != null) {
                                        mediaPlayer1.reset();
                                    }
                                    getApplicationContext().unbindService(App.serviceConnection);
                                    player.stopSelf();
                                    serviceBound = false;
                                    player = null;
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


            }
        });

        save.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                // Both sheets are put away so the name dialog sits over the normal screen.
                queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);

                playlistNameDialog = new PlaylistNameDialog(MainActivity.this, "", new PlaylistDialogListener() {
                    @Override
                    public void onSaveClicked(String name) {
                        // The playlist takes the whole local queue, its size as the song count,
                        // and the first song's path and album id for its artwork. The playlist
                        // list is then reopened through onPlaylistCreated.
                        databaseHelper.createPlaylist(new PlaylistModel(-1, name, songModels.size(), songModels, songModels.get(0).getData(), songModels.get(0).getAlbumid()));
                        onPlaylistCreated();
                        playlistNameDialog.dismiss();
                    }

                    @Override
                    public void onCancelClicked() {
                        playlistNameDialog.dismiss();
                    }
                });
                playlistNameDialog.show();
            }
        });

        // Both play buttons start on the play icon until a SONG_ACTION1 broadcast reports the real
        // state. Both call performPlayPause, which decides the action.
        play_image.setImageResource(R.drawable.play);
        bottom_sheet_play.setImageResource(R.drawable.play);
        play_image.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                performPlayPause();
            }
        });
        bottom_sheet_play.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                performPlayPause();

            }
        });


        drawerLayout = findViewById(R.id.drawerLayout);

        // Insertion order must match the order of mNormalIconIds and mSelectedIconIds, because
        // selectBottomNav indexes all three by position.
        imageViews.add(home_img);
        imageViews.add(search_img);
        imageViews.add(ringtone_img);
        imageViews.add(background_img);
        imageViews.add(setting_img);

        // Each tab ignores a click on the tab already selected, then highlights itself, sets the
        // matching drawer row and replaces the fragment. The drawer has rows only for home (0),
        // background (1) and settings (4), so the playlist and ringtone tabs clear the drawer
        // highlight with -1.
        home.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                if (selectedBottomNav != 0) {
                    selectBottomNav(0);
                    drawerAdapter.setSelected(0);
                    changeFragment(new HomeFragment());
                }

            }
        });
        search.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                if (selectedBottomNav != 1) {
                    selectBottomNav(1);
                    drawerAdapter.setSelected(-1);
                    changeFragment(new PlaylistFragment());
                    databaseHelper.getRecentlyPlayed();
                }
            }
        });


        ringtone.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                if (selectedBottomNav != 2) {
                    selectBottomNav(2);
                    drawerAdapter.setSelected(-1);
                    changeFragment(new RingtoneMainFragment());
                }
            }
        });

        background.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                if (selectedBottomNav != 3) {
                    selectBottomNav(3);
                    changeFragment(new BackgroundFragment());
                    drawerAdapter.setSelected(1);
                }
            }
        });

        setting.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {

                if (selectedBottomNav != 4) {
                    selectBottomNav(4);
                    drawerAdapter.setSelected(4);
                    changeFragment(new SettingFragment());

                }
            }
        });


        // Preference keys such as GESUTRE are read and written with exactly these spellings
        // elsewhere, so they must stay as they are. The proximity sensor service starts here only
        // when its switch is on.
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        slideTrackGesture = sharedPreferences.getBoolean("GESUTRE", true);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        if (sharedPreferences.getBoolean("SensorService", false))
            startService(new Intent(this, ProximitySensorMusicService.class));

        // BG_URI defaults to the bundled asset photo. errorUri points at the same asset, and
        // setBackgroundImage writes it back to BG_URI when loading the chosen image fails.
        String imgUri = sharedPreferences.getString("BG_URI", "file:///android_asset/background/photo.jpg");
        backgroundUri = Uri.parse(imgUri);

        errorUri = Uri.parse("file:///android_asset/background/photo.jpg");

        // Dark theme uses black overlays, a dark nav bar, dark seek bar drawables and white icons.
        // Light theme uses white overlays, a white nav bar, light drawables and dark icons.
        // setOverlay repeats the same choices when the theme changes at runtime.
        overlay.setImageResource(theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        overlay1.setImageResource(theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        overlay2.setImageResource(theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        bottom_nav.setBackgroundColor(theme == Util.THEME_DARK ? Color.parseColor("#2a2d3d") : Color.WHITE);

        bottom_sheet_seekbar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), theme == Util.THEME_DARK ? R.drawable.custom_progressbar : R.drawable.custom_progressbar_light, getTheme()));
        bottom_sheet_seekbar.setThumb(ResourcesCompat.getDrawable(getResources(), theme == Util.THEME_DARK ? R.drawable.ic_cursor1 : R.drawable.ic_cursor1_light, getTheme()));

        int accent = Util.getAccentColor(this);
        // The selected and unselected states both map to the accent colour, so the save button
        // keeps the accent tint in either state. onAccentColorChange rebuilds the same list.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected}
                },
                new int[]{
                        accent, accent

                }
        );

        save.setBackgroundTintList(colorStateList);
        font = Util.getAccentFontColor(this, "#ffffff");
        save.setTextColor(font);

        queue_image.setColorFilter(theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));

        back.setColorFilter(theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));
        equalizer.setColorFilter(theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));
        more.setColorFilter(theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));

        // Must follow the assignment of backgroundUri above, which it loads into the three
        // background layers.
        setBackgroundImage();

        drawerRecycler = findViewById(R.id.recyclerView);
        drawerRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Row order defines the positions handled in the click switch below, and the indexes
        // passed to setSelected elsewhere: 0 Home, 1 Background Theme, 4 Settings.
        drawerItems.add(new DrawerModel("Home", R.drawable.ic_home_unselected));
        drawerItems.add(new DrawerModel("Background Theme", R.drawable.ic_background_unselected));
        drawerItems.add(new DrawerModel("Radio", R.drawable.ic_radio_unselected));
        drawerItems.add(new DrawerModel("Equalizer", R.drawable.ic_equalizer_unselected));
        drawerItems.add(new DrawerModel("Settings", R.drawable.ic_settings_unselected));
        drawerItems.add(new DrawerModel("Share App", R.drawable.ic_share_app_unselected));
        drawerItems.add(new DrawerModel("Rate App", R.drawable.ic_rate_app_unselected));
        drawerItems.add(new DrawerModel("Privacy Policy", R.drawable.ic_privacy));

        drawerAdapter = new CustomDrawerAdapter(this, drawerItems, new onDrawerItemClick() {
            @Override
            public void onItemClicked(int position) {
                // Rows 0, 1 and 4 mirror bottom tabs through performClick, so the tab's repeat
                // guard, highlighting and fragment switch all apply. Radio, equalizer and privacy
                // open their own activities.
                switch (position) {
                    case 0: {
                        home.performClick();
                        break;
                    }
                    case 1: {
                        background.performClick();
                        break;
                    }
                    case 2: {
                        Log.e("clicked", "radio");
                        Intent intent = new Intent(MainActivity.this, RadioActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        Log.e("clicked", "equalizer");
                        Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        setting.performClick();
                        break;
                    }
                    case 5: {
                        // Text share of the app name and store listing. Any exception from
                        // building or launching the chooser is swallowed, so the drawer still
                        // closes.
                        try {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            String shareBody = "\nLet me recommend you this application\n\n";
                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + "comm.rpdev.musicplayerequlizer" + "\n\n");
                            startActivity(Intent.createChooser(shareIntent, "choose one"));
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 6: {
                        // Opens the market scheme first. If no app handles it,
                        // ActivityNotFoundException falls back to the web store page.
                        String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        break;
                    }

                    case 7: {
                        Intent intent = new Intent(MainActivity.this, Privacy.class);
                        startActivity(intent);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                // Runs after every row, including those that start another activity.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }

            @Override
            public void closeDrawer() {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        drawerRecycler.setAdapter(drawerAdapter);

        // Opens the saved start page by clicking its tab, which also selects the icon and drawer
        // row. Only values 0 to 3 are handled, so any other stored value opens no fragment here.
        int page = sharedPreferences.getInt("SELECTED_START_PAGE", 0);
        switch (page) {
            case 0: {
                home.performClick();
                break;
            }
            case 1: {
                search.performClick();
                break;
            }
            case 2: {
                ringtone.performClick();
                break;
            }
            case 3: {
                background.performClick();
                break;
            }
        }

        // Restores the shuffle tint and repeat icon from preferences. The repeat string takes one
        // of three values, REPEAT_NONE, REPEAT_ALL1 or REPEAT_ONE1, and only REPEAT_ONE1 uses the
        // repeat-once icon.
        boolean isShuffle = sharedPreferences.getBoolean("SHUFFLE1", false);
        shuffle.setColorFilter(!isShuffle ? Color.parseColor("#171A24") : getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        String s = sharedPreferences.getString("REPEAT1", "REPEAT_NONE");
        switch (s) {
            case "REPEAT_NONE": {
                repeat.setImageResource(R.drawable.ic_repeat);
                repeat.setColorFilter(Color.parseColor("#171a24"), PorterDuff.Mode.SRC_IN);
                break;
            }
            case "REPEAT_ONE1": {
                repeat.setImageResource(R.drawable.repeat_once);
                repeat.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                break;
            }
            case "REPEAT_ALL1": {
                repeat.setImageResource(R.drawable.ic_repeat);
                repeat.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                break;
            }
        }

        // Starts the 100 ms progress polling, which reposts itself until onDestroy removes it.
        handler.postDelayed(calculateProgress, 100);
        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        equalizer.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);
                startActivity(intent);
            }
        });
        more.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View view) {
                PopupMenu popupMenu = new PopupMenu(MainActivity.this, view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                // Overflow menu of the full player. It either saves the current song to a
                // playlist, putting both sheets away first and opening the playlist tab in add
                // mode, or shares the current song.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.add_to_playlist: {
                                queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
                                now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                onAddtoPlaylist(songModel);
                                break;
                            }

                            case R.id.share: {
                                Util.shareSong(MainActivity.this, MainActivity.songModel);
                                break;
                            }
                        }

                        return false;
                    }
                });

                menuInflater.inflate(R.menu.menu_now_playing, popupMenu.getMenu());
                popupMenu.show();
            }
        });

        //code for swipes

        slideTrackSwitcher = new SlideTrackSwitcher(slideTrackGesture);
        slideTrackSwitcher.attach(bottom_sheet_body, new OnSlideListener() {
            @Override
            public void onPrevAction() {
                goPrev();
            }

            @Override
            public void onNextAction() {
                goNext();
            }

            @Override
            public void onPlayPause() {
                performPlayPause();
            }

            @Override
            public void onCloseAction() {
                showBottomSheet();
            }

            @Override
            public void openCurrentList() {
                queue_behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

        });

        // Only user-initiated changes, where the boolean is true, seek the MediaPlayer and update
        // the elapsed time. The programmatic setProgress calls from calculateProgress pass false
        // and so never feed back into seekTo.
        bottom_sheet_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.seekTo(i);
                    }
                    bottom_sheet_start_time.setText(Util.getStringTime(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Shuffle on builds a fresh shuffled list with createNewShuffle; shuffle off goes back to
        // the plain list. The adapter and a bound player receive the new list with index -1, so no
        // row is marked playing until the next song-change broadcast sets index.
        shuffle.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                StorageUtil storageUtil = new StorageUtil(MainActivity.this);
                if (!sharedPreferences.getBoolean("SHUFFLE1", false)) {
                    MainActivity.this.songModels = storageUtil.createNewShuffle();
                    sharedPreferences.edit().putBoolean("SHUFFLE1", true).apply();
                    shuffle.setColorFilter(MainActivity.this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                } else {
                    MainActivity.this.songModels = storageUtil.loadAudio();
                    sharedPreferences.edit().putBoolean("SHUFFLE1", false).apply();
                    shuffle.setColorFilter(Color.parseColor("#171A24"), PorterDuff.Mode.SRC_IN);
                }
                MainActivity.adapter.setDataSet(MainActivity.this.songModels);
                if (serviceBound) {
                    player.setDatas(MainActivity.this.songModels, -1);
                }
                index = -1;
                adapter.setCurrentIndex(index);

            }
        });

        prev.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                goPrev();
            }
        });

        next.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                goNext();
            }
        });

        // Repeat cycles NONE to ALL to ONE and back to NONE, updating the icon and tint and
        // showing the new mode in a toast. The stored REPEAT1 string is the only state kept here.
        repeat.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                String s = sharedPreferences.getString("REPEAT1", "REPEAT_NONE");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                switch (s) {
                    case "REPEAT_NONE": {
                        editor.putString("REPEAT1", "REPEAT_ALL1");
                        Toast.makeText(MainActivity.this, "Repeat all", Toast.LENGTH_SHORT).show();
                        repeat.setImageResource(R.drawable.ic_repeat);
                        repeat.setColorFilter(MainActivity.this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                        break;
                    }
                    case "REPEAT_ONE1": {
                        editor.putString("REPEAT1", "REPEAT_NONE");
                        Toast.makeText(MainActivity.this, "Repeat none", Toast.LENGTH_SHORT).show();
                        repeat.setImageResource(R.drawable.ic_repeat);
                        repeat.setColorFilter(Color.parseColor("#171a24"), PorterDuff.Mode.SRC_IN);
                        break;
                    }
                    case "REPEAT_ALL1": {
                        editor.putString("REPEAT1", "REPEAT_ONE1");
                        Toast.makeText(MainActivity.this, "Repeat one", Toast.LENGTH_SHORT).show();
                        repeat.setImageResource(R.drawable.repeat_once);
                        repeat.setColorFilter(MainActivity.this.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                        break;
                    }
                }

                editor.apply();
            }
        });

        bottom_sheeet_next.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                goNext();
            }
        });


        // While the keyboard is visible, the hide-navigation flag is dropped and the other
        // immersive flags kept. When the keyboard hides, the full set is restored.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                Log.e("keyboard", isVisible + "");
                if (!isVisible) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        // Fully expanding the player locks the drawer closed and, when the behaviour is a
        // LockedBottomSheetBehaviour, turns swiping off. Collapsing reverses both. Other states
        // leave them unchanged.
        now_playing.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {

                switch (i) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        if (now_playing instanceof LockedBottomSheetBehaviour) {
                            ((LockedBottomSheetBehaviour) now_playing).setSwipeable(true);
                        }
                        setDrawerLocked(false);
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        if (now_playing instanceof LockedBottomSheetBehaviour) {
                            ((LockedBottomSheetBehaviour) now_playing).setSwipeable(false);
                        }
                        setDrawerLocked(true);
                        break;
                    }
                }
            }


            @Override
            public void onSlide(@NonNull View view, float v) {

                Log.e("slide", v + "," + lastSlide);

                // The strip and the body cross-fade with the slide offset. At offset 0.3 the strip
                // has alpha 0.7 and the body 0.3. Direction decides visibility: sliding down below
                // 0.5 shows the strip again, and sliding up past 0.5 sets it to GONE.
                if (lastSlide - v > 0) {
                    if (v < 0.5) {
                        bottomsheet_peek.setVisibility(View.VISIBLE);
                    }
                    Log.e("here", "1");

                    bottomsheet_peek.setAlpha(1 - v);
                    bottom_sheet_body.setAlpha(v);

                } else {
                    if (v > 0.5) {
                        bottomsheet_peek.setVisibility(View.GONE);
                    }
                    Log.e("here", "2");

                    bottomsheet_peek.setAlpha(1 - v);
                    bottom_sheet_body.setAlpha(v);
                }

                lastSlide = v;

            }
        });

        // While the queue sheet is expanded, track-switch gestures on the player body are off.
        // Collapsing or hiding the sheet restores the user's GESUTRE setting.
        queue_behaviour.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                switch (i) {
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        slideTrackSwitcher.setSlideTrackGesture(false);
                        break;
                    }

                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        slideTrackSwitcher.setSlideTrackGesture(sharedPreferences.getBoolean("GESUTRE", true));
                        break;
                    }

                    case BottomSheetBehavior.STATE_HIDDEN: {
                        slideTrackSwitcher.setSlideTrackGesture(sharedPreferences.getBoolean("GESUTRE", true));
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);

        //get sharePrefrence value & pass in adapter

        final ViewTreeObserver observer = bottomsheet_peek.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (peekHeight == -1) {
                    peekHeight = bottomsheet_peek.getMeasuredHeight();

                    // In shuffle mode the stored index is not used. The current song is found in
                    // the shuffled list by matching file paths. If nothing matches, index keeps
                    // its earlier value.
                    if (sharedPreferences.getBoolean("SHUFFLE1", false)) {
                        Log.e("sharedPrefrence", "heya");
                        songModels = storage.getSuffledSongs();
                        SongModel mainSong = storage.getCurrent();
                        for (int i = 0; i < songModels.size(); i++) {
                            if (mainSong.getData().equals(songModels.get(i).getData())) {
                                index = i;
                                break;
                            }
                        }
                    } else {
                        Log.e("sharedPrefrence", "hey");
                        songModels = storage.loadAudio();
                        index = storage.loadAudioIndex();
                    }
                    // The adapter gets this activity as its item-click listener, so tapping a
                    // queue row reaches onItemClick.
                    MainActivity.adapter = new CurrentListAdapter(MainActivity.this, MainActivity.index, MainActivity.this.songModels, MainActivity.this);


                    // An empty queue or index -1 leaves the player hidden. Otherwise the current
                    // song fills both player views and the strip is shown at its measured peek
                    // height.
                    if (MainActivity.this.songModels.isEmpty() || MainActivity.index == -1) {
                        hideBottomSheet();
                    } else {
                        songModel = MainActivity.this.songModels.get(MainActivity.index);
                        changeBottomSheetData(MainActivity.this.songModels.get(MainActivity.index));
                        showBottomSheet();
                    }
                    current_list.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                    number_of_songs.setText(songModels.size() + " Song(s)");
                    current_list.setAdapter(MainActivity.adapter);
                    current_list.setOrientation(DragDropSwipeRecyclerView.ListOrientation.VERTICAL_LIST_WITH_VERTICAL_DRAGGING);
                    // Only the leftward swipe stays enabled, and it is the one direction the swipe
                    // listener acts on.
                    current_list.getOrientation().removeSwipeDirectionFlag(DragDropSwipeRecyclerView.ListOrientation.DirectionFlag.RIGHT);
                    current_list.setSwipeListener(new OnItemSwipeListener<SongModel>() {
                        @Override
                        public boolean onItemSwiped(int i, SwipeDirection swipeDirection, SongModel swipedSong) {
                            Log.e("swiped", "here");

                            // A leftward swipe removes the row at once, then resyncs 100 ms later.
                            // Returning true stops the library from removing the item itself,
                            // since removeItem already has. Any other direction returns false.
                            if (swipeDirection == SwipeDirection.RIGHT_TO_LEFT) {
                                Snackbar snackbar = Snackbar.make(drawerLayout, "Song removed from List", Snackbar.LENGTH_LONG)
                                        .setAction("Undo", new DebouncedOnClickListener() {
                                            @Override
                                            public void onClicked(View v) {
                                                // Undo puts the song back at its old position, then
                                                // resyncs after 500 ms. Here the current song is
                                                // matched by file path, where the removal path uses
                                                // equals().
                                                MainActivity.adapter.insertItem(i, swipedSong);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            MainActivity.adapter.notifyDataSetChanged();
                                                            MainActivity.this.songModels = new ArrayList<>(MainActivity.adapter.getDataSet());
                                                            // k ends as the last position whose path matches the
                                                            // current song, or -1 if none does. It becomes the
                                                            // new stored index, the index given to a bound
                                                            // player and the highlighted row.
                                                            int k = -1;
                                                            for (int j = 0; j < MainActivity.this.songModels.size(); j++) {
                                                                if (MainActivity.this.songModels.get(j).getData().equals(songModel.getData()))
                                                                    k = j;

                                                            }
                                                            if (serviceBound)
                                                                player.setDatas(MainActivity.this.songModels, k);

                                                            StorageUtil storageUtil = new StorageUtil(MainActivity.this);
                                                            if (!sharedPreferences.getBoolean("SHUFFLE1", false)) {
                                                                storageUtil.storeAudioIndex(k);
                                                                storageUtil.storeAudio(MainActivity.this.songModels);
                                                            } else {
                                                                storageUtil.storeCurrent(MainActivity.this.songModels.get(k));
                                                                storageUtil.storeSuffledSongs(MainActivity.this.songModels);
                                                                // In shuffle mode the plain list is separate, so
                                                                // restoreAudio puts the song back into it at
                                                                // deletedFromIndex, the position recorded when it
                                                                // was swiped away.
                                                                storageUtil.restoreAudio(swipedSong, deletedFromIndex);
                                                            }
                                                            MainActivity.index = k;
                                                            adapter.setCurrentIndex(MainActivity.index);
                                                        } catch (Exception e) {
                                                            Log.e("exception", "" + e.getMessage());
                                                        }
                                                        number_of_songs.setText(MainActivity.this.songModels.size() + " Song(s)");
                                                    }
                                                }, 500);
                                            }
                                        });
                                snackbar.show();
                                adapter.removeItem(i);
                                adapter.notifyDataSetChanged();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The adapter's list after the removal becomes the new
                                        // queue. The position of the current song in it is pushed
                                        // to a bound player and saved with the list that matches
                                        // the shuffle mode.
                                        MainActivity.this.songModels = new ArrayList<>(MainActivity.adapter.getDataSet());
                                        int k = -1;
                                        for (int j = 0; j < MainActivity.this.songModels.size(); j++) {

                                            if (MainActivity.this.songModels.get(j).equals(songModel))
                                                k = j;
                                        }
                                        if (serviceBound)
                                            player.setDatas(MainActivity.this.songModels, k);

                                        StorageUtil storageUtil = new StorageUtil(MainActivity.this);
                                        if (!sharedPreferences.getBoolean("SHUFFLE1", false)) {
                                            storageUtil.storeAudioIndex(k);
                                            storageUtil.storeAudio(MainActivity.this.songModels);
                                        } else {
                                            storageUtil.storeCurrent(MainActivity.this.songModels.get(k));
                                            storageUtil.storeSuffledSongs(MainActivity.this.songModels);
                                            // In shuffle mode the swiped song is also removed from
                                            // the plain list, and its former position is saved for
                                            // Undo.
                                            deletedFromIndex = storageUtil.deleteFromList(swipedSong);
                                        }
                                        MainActivity.index = k;
                                        adapter.setCurrentIndex(MainActivity.index);
                                        adapter.notifyDataSetChanged();
                                        number_of_songs.setText(MainActivity.this.songModels.size() + " Song(s)");
                                    }
                                }, 100);
                                return true;
                            }
                            return false;
                        }
                    });
                    // Dragging only logs. On drop, the reordered adapter list becomes the queue,
                    // the current song's new position is found with equals(), and both are sent to
                    // a bound player and saved with whichever list the shuffle mode uses.
                    current_list.setDragListener(new OnItemDragListener<SongModel>() {
                        @Override
                        public void onItemDragged(int i, int i1, SongModel draggedSong) {
                            Log.e("dragged", "dragging");
                        }

                        @Override
                        public void onItemDropped(int i, int i1, SongModel droppedSong) {
                            adapter.notifyDataSetChanged();
                            MainActivity.this.songModels = new ArrayList<>(MainActivity.adapter.getDataSet());
                            int k = -1;
                            for (int j = 0; j < MainActivity.this.songModels.size(); j++) {
                                if (MainActivity.this.songModels.get(j).equals(songModel))
                                    k = j;

                            }
                            if (serviceBound)
                                player.setDatas(MainActivity.this.songModels, k);

                            StorageUtil storageUtil = new StorageUtil(MainActivity.this);
                            if (!sharedPreferences.getBoolean("SHUFFLE1", false)) {
                                storageUtil.storeAudioIndex(k);
                                storageUtil.storeAudio(MainActivity.this.songModels);
                            } else {
                                storageUtil.storeCurrent(MainActivity.this.songModels.get(k));
                                storageUtil.storeSuffledSongs(MainActivity.this.songModels);
                            }
                            MainActivity.index = k;
                            adapter.setCurrentIndex(MainActivity.index);
                        }
                    });
                }
            }
        });


    }

    /**
     * Loads the chosen background into three stacked image layers, with the bundled photo as the
     * error image. Each failed load writes errorUri back to BG_URI, so the next launch loads the
     * asset instead.
     */
    private void setBackgroundImage() {
        Picasso.with(this).load(backgroundUri).error(R.drawable.photo).noFade().into(background_image, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("success1", "hello");
            }

            @Override
            public void onError() {
                Log.e("error1", "hello");
                sharedPreferences.edit().putString("BG_URI", errorUri.toString()).apply();
            }
        });
        Picasso.with(this).load(backgroundUri).error(R.drawable.photo).noFade().into(background_image1, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("success2", "hello");
            }

            @Override
            public void onError() {
                Log.e("error2", "hello");
                sharedPreferences.edit().putString("BG_URI", errorUri.toString()).apply();
            }
        });
        Picasso.with(this).load(backgroundUri).error(R.drawable.photo).noFade().into(background_image2, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("success2", "hello");
            }

            @Override
            public void onError() {
                Log.e("error2", "hello");
                sharedPreferences.edit().putString("BG_URI", errorUri.toString()).apply();
            }
        });
    }

    /**
     * Unbound: the stored index moves back one, wrapping from the first song to the last (with 5
     * songs, 0 becomes 4), and then the service is started and bound. Bound: ACTION_PREVIOUS is
     * delivered to the running service through a start command.
     */
    private void goPrev() {
        if (!serviceBound) {
            if (storage.loadAudioIndex() > 0) {
                storage.storeAudioIndex(storage.loadAudioIndex() - 1);
            } else {
                storage.storeAudioIndex(storage.loadAudio().size() - 1);
            }

            Log.e("button", "here 4");
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            // From Android O on, the service is started with startForegroundService, which
            // requires the service to call startForeground soon after it starts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                startForegroundService(intent);
            } else {
                startService(intent);
            }
            getApplicationContext().bindService(intent, App.serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Intent intent = new Intent(MainActivity.this, MediaPlayerService.class);
            intent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else
                startService(intent);
        }
    }

    /**
     * Mirrors goPrev in the other direction. With 5 stored songs, index 4 wraps to 0 and any lower
     * index advances by one before the service is started and bound. When bound, ACTION_NEXT is
     * sent instead.
     */
    private void goNext() {
        if (!serviceBound) {
            Log.e("button", "here 4");
            if (storage.loadAudioIndex() < storage.loadAudio().size() - 1) {
                storage.storeAudioIndex(storage.loadAudioIndex() + 1);
            } else {
                storage.storeAudioIndex(0);
            }

            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                startForegroundService(intent);
            } else {
                startService(intent);
            }
            getApplicationContext().bindService(intent, App.serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Intent intent = new Intent(MainActivity.this, MediaPlayerService.class);
            intent.setAction("comm.rpdev.musicplayerequlizer.ACTION_NEXT");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else
                startService(intent);
        }
    }

    /**
     * serviceBound is written into the saved state and read back in onRestoreInstanceState when
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    /**
     * Every 100 ms, while the service's MediaPlayer is playing and the service is not on FM, its
     * position is copied into the seek bar, the strip's progress bar and the elapsed-time text.
     * Any exception, including one from a null player, is ignored, and the Runnable always reposts
     * itself.
     */
    Runnable calculateProgress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer1 != null) {
                try {
                    if (mediaPlayer1.isPlaying() && !(MainActivity.player.isFmPlaying())) {
                        bottom_sheet_seekbar.setProgress(mediaPlayer1.getCurrentPosition());
                        progressbar.setProgress(mediaPlayer1.getCurrentPosition());
                        bottom_sheet_start_time.setText(Util.getStringTime(mediaPlayer1.getCurrentPosition()));
                    }
                } catch (Exception ignored) {
                }
            }
            handler.postDelayed(this, 100);
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("here", "hello");

            // On a song change, the song and its index are taken from the extras and the song is
            // stored as current. The player views are refreshed and the song is recorded in
            // recently played. The playing row is marked in the queue.
            if (intent.getAction().equals("comm.rpdev.musicplayerequlizer.ACTION_SONG_CHANGE1")) {
                songModel = intent.getParcelableExtra("comm.rpdev.musicplayerequlizer.CURRENT_SONG1");
                StorageUtil storageUtil = new StorageUtil(MainActivity.this);
                storageUtil.storeCurrent(songModel);
                // Falls back to 0 when the broadcast carries no index.
                index = intent.getIntExtra("comm.rpdev.musicplayerequlizer.CURRENT_INDEX1", 0);
                changeBottomSheetData(songModel);
                databaseHelper.updateRecentlyPlayed(songModel);

                // 100 ms later, the service's MediaPlayer is fetched and its duration sets the
                // maximum of both progress views and the end time. If the service has no
                // MediaPlayer, the song's duration string is parsed as the fallback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        if (player != null) {
                            Log.e("tester", "hello");
                            mediaPlayer1 = MainActivity.player.getMediaPlayer();
                            if (mediaPlayer1 != null) {
                                Log.e("tester", "hello1");
                                bottom_sheet_seekbar.setMax(mediaPlayer1.getDuration());
                                progressbar.setMax(mediaPlayer1.getDuration());
                                bottom_sheet_end_time.setText(Util.getStringTime(mediaPlayer1.getDuration()));
                            } else {
                                bottom_sheet_seekbar.setMax((int) Long.parseLong(songModel.getDuration()));
                                progressbar.setMax((int) Long.parseLong(songModel.getDuration()));
                                bottom_sheet_end_time.setText(Util.getStringTime(Long.parseLong(songModel.getDuration())));
                            }
                        }
                    }
                }, 100);


                adapter.setCurrentIndex(index);

            } else if (intent.getAction().equals("comm.rpdev.musicplayerequlizer.SONG_ACTION1")) {
                // Defaults to true when the extra is missing. On a pause, the current seek bar
                // position is handed to the player so a later play continues from there.
                isPlaying = intent.getBooleanExtra("comm.rpdev.musicplayerequlizer.IS_PLAYING1", true);
                Log.e("playPause", isPlaying + "");
                setPlayPause(isPlaying);
                if (!isPlaying) {
                    //paused
                    if (player != null)
                        player.setSongPosition(bottom_sheet_seekbar.getProgress());
                }
                adapter.setPlayPause(isPlaying);
            }

        }
    };

    BroadcastReceiver broadcastReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Commands are acted on only while the screen is interactive, the service is bound and
            // it is not playing FM. Both PLAY and PAUSE go through performPlayPause, which picks
            // the action from the last reported state.
            if (pm.isInteractive() && serviceBound && !(player.isFmPlaying())) {
                String action = intent.getStringExtra("command");

                switch (action) {
                    case "comm.rpdev.musicplayerequlizer.ACTION_NEXT": {
                        goNext();
                        break;
                    }
                    case "comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS": {
                        goPrev();
                        break;
                    }

                    case "comm.rpdev.musicplayerequlizer.ACTION_PAUSE": {
                        performPlayPause();
                        break;
                    }

                    case "comm.rpdev.musicplayerequlizer.ACTION_PLAY": {
                        performPlayPause();
                        break;
                    }
                }
            }
        }
    };

    private void setPlayPause(boolean isPlaying) {
        Log.e("here123", "hello" + isPlaying);
        // Both buttons switch between pause and play icons, and Glide then reloads the
        // opposite-named drawable into the full player's button. Setting the title views selected
        // lets their marquee scroll.
        play_image.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
        bottom_sheet_play.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
        Glide.with(this).load(!isPlaying ? R.drawable.play : R.drawable.pause).into(bottom_sheet_play);
        bottom_sheet_song_title.setSelected(true);
        bottom_sheet_title.setSelected(true);
    }

    private void changeBottomSheetData(SongModel songModel) {

        // Fills the strip and the full player with the song's title and artist, and resets the
        // elapsed time to zero.
        number_of_songs.setText(songModels.size() + " Song(s)");
        bottom_sheet_song_title.setText(songModel.getTitle());
        bottom_sheet_song_artist.setText(songModel.getArtist());
        bottom_sheet_title.setText(songModel.getTitle());
        bottom_sheet_artist.setText(songModel.getArtist());

        bottom_sheet_start_time.setText(Util.getStringTime(0));

        // Artwork embedded in the audio file is preferred and decoded into both image views.
        // Otherwise the media-store album art for the song's album id is loaded, with the logo as
        // placeholder and error image.
        byte[] data = Util.getEmbeddedPicture(songModel.getData());

        if (data != null) {
            Bitmap songImage = BitmapFactory.decodeByteArray(data, 0, data.length);
            bottom_sheet_song.setImageBitmap(songImage);
            bottom_sheet_photo.setImageBitmap(songImage);
        } else {
            Uri albumArtUri = ContentUris.withAppendedId(Util.sArtworkUri, Long.parseLong(songModel.getAlbumid()));
            Picasso.with(this).load(albumArtUri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(bottom_sheet_song);
            Picasso.with(this).load(albumArtUri).placeholder(R.drawable.logo).error(R.drawable.logo).noFade().into(bottom_sheet_photo);
        }

        bottom_sheet_song_title.setSelected(true);
        bottom_sheet_title.setSelected(true);

        // A fully expanded player is left alone. In any other state, the strip is shown at its
        // peek height.
        if (now_playing.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            showBottomSheet();
        }
    }

    /**
     * Unbound: the service is started and bound with the seek bar position as an extra. Bound
     * without loaded data: a new-audio broadcast is sent. Bound with data: FM playing sends a
     * new-audio broadcast with the position, playing sends ACTION_PAUSE, paused at the end of the
     * list resets the stored index to 0 and broadcasts, and otherwise ACTION_PLAY is sent with the
     * position.
     */
    private void performPlayPause() {
        if (!serviceBound) {
            Log.e("button", "here 4");
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            intent.putExtra("comm.rpdev.musicplayerequlizer.SONG_POSITION1", bottom_sheet_seekbar.getProgress());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                startForegroundService(intent);
            } else {
                startService(intent);
            }
            getApplicationContext().bindService(intent, App.serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Log.e("button", "here");
            if (player.isDataLoaded()) {
                Intent intent = new Intent(MainActivity.this, MediaPlayerService.class);

                if (MainActivity.player.isFmPlaying()) {
                    Log.e("fm reached", "playing song");
                    Intent intent1 = new Intent(Broadcast_PLAY_NEW_AUDIO);
                    intent1.putExtra("comm.rpdev.musicplayerequlizer.SONG_POSITION1", bottom_sheet_seekbar.getProgress());
                    sendBroadcast(intent1);
                } else if (isPlaying) {
                    Log.e("button", "here 2");
                    intent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                } else {
                    if (player.isLastReached()) {
                        Log.e("lastReaced", "yes");
                        storage.storeAudioIndex(0);
                        sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
                    } else {
                        intent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                        intent.putExtra("comm.rpdev.musicplayerequlizer.SONG_POSITION1", bottom_sheet_seekbar.getProgress());
                    }
                }
                // Runs in every loaded case, so the FM and end-of-list branches also deliver a
                // start command, one that carries no action.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else
                    startService(intent);
            } else {
                Log.e("button", "here 3");
                sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
            }
        }
    }

    /**
     * Shows the strip at its measured height and starts the blur behind it.
     */
    private void showBottomSheet() {
        now_playing.setPeekHeight(peekHeight);
        now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);
        blurLayout.startBlur();
    }

    /**
     * A zero peek height makes the collapsed player take no space, and the blur is paused while
     * nothing shows.
     */
    private void hideBottomSheet() {
        now_playing.setPeekHeight(Util.dpToPx(this, 0));
        now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);
        blurLayout.pauseBlur();
    }

    /**
     * Called from the player sheet callback, so the drawer cannot be opened over an expanded
     * player.
     */
    private void setDrawerLocked(boolean locked) {
        if (locked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    //on single song clicked
    private void playSingleSong(SongModel songModel) {

        // The clicked song is moved to the end of the plain queue, dropping any earlier copy, and
        // becomes the stored index. For example, [A,B,C] with B clicked becomes [A,C,B] at index
        // 2. In shuffle mode the shuffled list gets the same move and the song is stored as
        // current. Clicking the current song only shows a toast.
        Log.e("service123", "play Single Song");
        if (songModel.equals(MainActivity.songModel)) {
            Toast.makeText(this, "Song already Playing!", Toast.LENGTH_SHORT).show();
        } else if (!serviceBound) {
            Log.e("service123", "not bound");
            //service not bound
            StorageUtil storage = new StorageUtil(this);
            songModels = storage.loadAudio();
            if (songModels == null) {
                songModels = new ArrayList<>();
            }
            songModels.remove(songModel);
            songModels.add(songModel);
            int i = songModels.size() - 1;
            storage.storeAudio(songModels);
            storage.storeAudioIndex(i);
            if (sharedPreferences.getBoolean("SHUFFLE1",false)){
                songModels = storage.getSuffledSongs();
                if (songModels == null) {
                    songModels = new ArrayList<>();
                }
                songModels.remove(songModel);
                songModels.add(songModel);
                int j = songModels.size() - 1;
                storage.storeSuffledSongs(songModels);
                storage.storeCurrent(songModels.get(j));
            }

            // The adapter shows whichever list was built last, so in shuffle mode it shows the
            // shuffled order.
            adapter.setDataSet(songModels);
            adapter.notifyDataSetChanged();
            number_of_songs.setText(songModels.size() + " Song(s)");

            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                startForegroundService(intent);
            } else {
                startService(intent);
            }
            getApplicationContext().bindService(intent, App.serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Log.e("service123", "bound");
            //service bound
            StorageUtil storage = new StorageUtil(getApplicationContext());
            songModels = storage.loadAudio();
            if (songModels == null) {
                songModels = new ArrayList<>();
            }
            songModels.remove(songModel);
            songModels.add(songModel);
            int i = songModels.size() - 1;
            storage.storeAudio(songModels);
            storage.storeAudioIndex(i);

            if (sharedPreferences.getBoolean("SHUFFLE1",false)){
                songModels = storage.getSuffledSongs();
                if (songModels == null) {
                    songModels = new ArrayList<>();
                }
                songModels.remove(songModel);
                songModels.add(songModel);
                int j = songModels.size() - 1;
                storage.storeSuffledSongs(songModels);
                storage.storeCurrent(songModels.get(j));
            }


            adapter.setDataSet(songModels);
            adapter.notifyDataSetChanged();
            number_of_songs.setText(songModels.size() + " Song(s)");
            // While bound, the start position is reset to zero so the new song does not resume at
            // the old song's position. The broadcast then makes the service reload the stored
            // queue.
            if (player != null)
                player.setSongPosition(0);

            sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer row follows the current tab: home maps to row 0, the background tab (3) to
        // row 1, settings (4) to row 4, and every other tab clears the highlight.
        if (drawerAdapter != null) {
            switch (currentFrag) {
                case 0: {
                    drawerAdapter.setSelected(0);
                    break;
                }
                case 3: {
                    drawerAdapter.setSelected(1);
                    break;
                }
                case 4: {
                    drawerAdapter.setSelected(4);
                    break;
                }
                default: {
                    drawerAdapter.setSelected(-1);
                    break;
                }
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // While FM is playing, the song controls show the play icon.
        if (player != null) {
            if (player.isFmPlaying()) {
                setPlayPause(false);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Every fragment switch is added to the back stack, so onBackPressed can count entries to
     * decide between popping and leaving.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
    }

    /**
     * Delegates to playSingleSong, which handles the repeat check, the queue move and starting or
     * notifying the service.
     */
    @Override
    public void OnSingleSongClicked(SongModel songModel) {

        playSingleSong(songModel);
        Log.e("data", songModel.getData());
    }

    @Override
    public void onAddtoPlaylist(SongModel songModel) {

        // Switches to the playlist tab and opens the playlist list in add mode for this song.
        selectBottomNav(1);
        changeFragment(PlaylistFragment.getInstance(true, songModel));
    }

    private void onAddtoPlaylist(ArrayList<SongModel> songModels) {
        selectBottomNav(1);
    }

    @Override
    public void onPlayNextClicked(SongModel songModel) {
        // The song is removed and reinserted just after the current one, in the shuffled list when
        // SHUFFLE1 is on and in the plain list otherwise. The current position is looked up after
        // the removal. For example, [A,B,C,D] playing B with D chosen gives [A,B,D,C] at index 1.
        // If the current song is not in the list, indexOf returns -1 and the song goes to the
        // front.
        if (songModel.equals(MainActivity.songModel)) {
            Toast.makeText(this, "Song already Playing!", Toast.LENGTH_SHORT).show();
        } else {
            boolean isShuffle = sharedPreferences.getBoolean("SHUFFLE1", false);
            if (isShuffle) {
                ArrayList<SongModel> shuffledSongs = storage.getSuffledSongs();
                shuffledSongs.remove(songModel);
                int currentIndex = shuffledSongs.indexOf(MainActivity.songModel);
                shuffledSongs.add(currentIndex + 1, songModel);
                storage.storeSuffledSongs(shuffledSongs);
                storage.storeAudioIndex(currentIndex);
                // The local list is refilled in place and then handed to the adapter with the
                // index reloaded from storage.
                songModels.clear();
                songModels.addAll(shuffledSongs);
            } else {
                ArrayList<SongModel> queue = storage.loadAudio();
                queue.remove(songModel);
                int currentIndex = queue.indexOf(MainActivity.songModel);
                queue.add(currentIndex + 1, songModel);
                storage.storeAudio(queue);
                storage.storeAudioIndex(currentIndex);
                songModels.clear();
                songModels.addAll(queue);
            }
            number_of_songs.setText(songModels.size() + " Song(s)");
            // A bound player gets the list it plays from and the stored index, both reread from
            // storage.
            if (serviceBound) {
                if (isShuffle) {
                    player.setDatas(storage.getSuffledSongs(), storage.loadAudioIndex());
                } else
                    player.setDatas(storage.loadAudio(), storage.loadAudioIndex());
            }
            MainActivity.index = storage.loadAudioIndex();
            adapter.setCurrentIndex(MainActivity.index);
            adapter.setDataSet(songModels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddtoQueue(SongModel songModel) {

        Log.e("addToQueue", "reached here");
        // The song is removed from the active list and appended at the end, and the current song's
        // position is looked up again. For example, [A,B,C] playing C with A added gives [B,C,A]
        // at index 1. The shuffled branch looks up the position after appending, the plain branch
        // before, and both give the same result.
        if (songModel.equals(MainActivity.songModel)) {
            Toast.makeText(this, "Song already Playing!", Toast.LENGTH_SHORT).show();
        } else {
            boolean isShuffle = sharedPreferences.getBoolean("SHUFFLE1", false);
            if (isShuffle) {
                ArrayList<SongModel> shuffledSongs = storage.getSuffledSongs();
                shuffledSongs.remove(songModel);
                shuffledSongs.add(songModel);
                storage.storeSuffledSongs(shuffledSongs);
                storage.storeAudioIndex(shuffledSongs.indexOf(MainActivity.songModel));
                songModels.clear();
                songModels.addAll(shuffledSongs);
            } else {
                ArrayList<SongModel> queue = storage.loadAudio();
                queue.remove(songModel);
                int currentIndex = queue.indexOf(MainActivity.songModel);
                queue.add(songModel);
                storage.storeAudio(queue);
                storage.storeAudioIndex(currentIndex);
                songModels.clear();
                songModels.addAll(queue);
            }
            MainActivity.index = storage.loadAudioIndex();
            adapter.setCurrentIndex(MainActivity.index);
            adapter.setDataSet(songModels);
            adapter.notifyDataSetChanged();
            number_of_songs.setText(songModels.size() + " Song(s)");
            if (serviceBound) {
                if (isShuffle) {
                    player.setDatas(storage.getSuffledSongs(), storage.loadAudioIndex());
                } else
                    player.setDatas(storage.loadAudio(), storage.loadAudioIndex());
            }
        }


    }

    @Override
    public void onSeeMoreClicked(String folderName, SongModel songModel, boolean isArtist) {
        // Opens the folder listing for the name. The artist variant below passes true so the same
        // fragment lists songs by artist instead.
        changeFragment(FolderSongFragment.getInstance(folderName, false));
    }

    @Override
    public void onArtistClicked(String artist) {
        changeFragment(FolderSongFragment.getInstance(artist, true));
    }

    /**
     * Looks up the platform's config_showNavigationBar boolean. The identifier is 0 when the
     * resource does not exist, and the method then returns false.
     */
    public boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Records the tab, hides the queue and collapses the player. The selected tab's vector gets an
     * accent-filled path named background and an upper path drawn in the accent's contrasting font
     * colour. The playlist icon (position 1) has three more paths, upper1 to upper3, in that
     * colour. Every other tab is reset to its normal icon.
     */
    private void selectBottomNav(int pos) {

        this.currentFrag = pos;
        selectedBottomNav = pos;
        queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);
        for (int i = 0; i < imageViews.size(); i++) {
            if (i == pos) {
                //selected here

                VectorChildFinder vector = new VectorChildFinder(this, mSelectedIconIds[i], imageViews.get(i));

                VectorDrawableCompat.VFullPath path1 = vector.findPathByName("background");
                VectorDrawableCompat.VFullPath path2 = vector.findPathByName("upper");
                if (i == 1) {
                    VectorDrawableCompat.VFullPath path3 = vector.findPathByName("upper1");
                    VectorDrawableCompat.VFullPath path4 = vector.findPathByName("upper2");
                    VectorDrawableCompat.VFullPath path5 = vector.findPathByName("upper3");

                    int font1 = Util.getAccentFontColor(this, "#171a24");

                    path3.setFillColor(font1);
                    path4.setFillColor(font1);
                    path5.setFillColor(font1);

                }

                int accent = Util.getAccentColor(this);
                path1.setFillColor(accent);

                int font = Util.getAccentFontColor(this, "#171a24");
                path2.setFillColor(font);
                path2.setStrokeColor(font);
                imageViews.get(i).invalidate();
            } else {
                imageViews.get(i).setImageResource(mNormalIconIds[i]);
            }
        }
    }

    @Override
    public void openDrawer() {

        // Opens the drawer only when it is not locked closed, which happens while the player is
        // expanded, and not already open.
        if ((drawerLayout.getDrawerLockMode(Gravity.LEFT) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) && !(drawerLayout.isDrawerOpen(Gravity.LEFT)))
            drawerLayout.openDrawer(Gravity.LEFT, true);
    }

    @Override
    public void setStatusBar(int color) {
        Log.e("setStatusBar", "heya " + color);
        statusbar.setBackgroundColor(color);
    }

    @Override
    public void openSearch() {
        changeFragment(new SearchFragment());
    }

    @Override
    public void onPlaylistCreated() {
        changeFragment(new PlaylistFragment());
    }

    /**
     * Replaces both the plain and the shuffled queue with a copy of the given songs in their given
     * order, stores index 0 and makes the first song current. Unbound, the service is started and
     * bound. Bound, a new-audio broadcast makes it reload.
     */
    private void playSongs(ArrayList<SongModel> songModels) {

        if (!serviceBound) {
            StorageUtil storage = new StorageUtil(this);
            this.songModels = new ArrayList<>(songModels);
            storage.storeAudio(this.songModels);
            storage.storeAudioIndex(0);
            storage.storeSuffledSongs(this.songModels);
            storage.storeCurrent(this.songModels.get(0));

            Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }

            adapter.setDataSet(this.songModels);
            adapter.notifyDataSetChanged();
            getApplicationContext().bindService(playerIntent, App.serviceConnection, Context.BIND_AUTO_CREATE);


        } else {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            this.songModels = new ArrayList<>(songModels);
            storage.storeAudio(this.songModels);
            storage.storeAudioIndex(0);
            storage.storeSuffledSongs(this.songModels);
            storage.storeCurrent(this.songModels.get(0));
            adapter.setDataSet(this.songModels);
            adapter.notifyDataSetChanged();

            sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
            number_of_songs.setText(this.songModels.size() + " Song(s)");
        }

    }

    /**
     * Merges the songs through checkForRepeatation into the plain queue, and into the shuffled
     * queue as well when SHUFFLE1 is on. Only the bound branch recomputes and stores the current
     * position and sends the list to the player.
     */
    private void addToQueue(ArrayList<SongModel> songModels, int index) {

        if (!serviceBound) {
            StorageUtil storage = new StorageUtil(this);
            this.songModels = storage.loadAudio();
            if (this.songModels == null) {
                this.songModels = new ArrayList<>();
            }
            checkForRepeatation(this.songModels, songModels);
            storage.storeAudio(this.songModels);
            if (sharedPreferences.getBoolean("SHUFFLE1",false)){
                this.songModels = storage.getSuffledSongs();
                if (this.songModels == null) {
                    this.songModels = new ArrayList<>();
                }
                checkForRepeatation(this.songModels, songModels);
                storage.storeSuffledSongs(this.songModels);
            }
            adapter.setDataSet(this.songModels);
            adapter.notifyDataSetChanged();
        } else {
            StorageUtil storageUtil = new StorageUtil(getApplicationContext());
            this.songModels = storageUtil.loadAudio();
            if (this.songModels == null) {
                this.songModels = new ArrayList<>();
            }
            checkForRepeatation(this.songModels, songModels);
            storageUtil.storeAudio(this.songModels);
            if (sharedPreferences.getBoolean("SHUFFLE1",false)){
                this.songModels = storageUtil.getSuffledSongs();
                if (this.songModels == null) {
                    this.songModels = new ArrayList<>();
                }
                checkForRepeatation(this.songModels, songModels);
                storageUtil.storeSuffledSongs(this.songModels);
            }
            // this.songModels is the order the player plays; the playing song may have moved in it.
            MainActivity.index = this.songModels.indexOf(MainActivity.songModel);
            storageUtil.storeAudioIndex(MainActivity.index);
            player.setDatas(this.songModels, MainActivity.index);
            adapter.setCurrentIndex(MainActivity.index);
            number_of_songs.setText(this.songModels.size() + " Song(s)");
            adapter.setDataSet(this.songModels);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mutates and returns master, and may also remove one entry from doubleSongs. For example,
     * master [A,B,C] with additions [B,D,C] while C plays: B is removed from master, C stays in
     * place and is dropped from the additions, giving [A,C,B,D].
     */
    private ArrayList<SongModel> checkForRepeatation(ArrayList<SongModel> master, ArrayList<SongModel> doubleSongs) {
        // moves repeated songs to the end, except the one currently playing

        int c = -1;

        for (int i = 0; i < doubleSongs.size(); i++) {

            if (master.contains(doubleSongs.get(i))) {
                if (!doubleSongs.get(i).equals(MainActivity.songModel)) {
                    master.remove(doubleSongs.get(i));
                } else {
                    c = i;
                }
            }

        }

        if (c != -1) {
            // remove(int) drops the addition at index c, which is the position of the current song
            // found in the loop, so the current song is not appended twice.
            doubleSongs.remove(c);
        }

        master.addAll(doubleSongs);
        return master;
    }

    /**
     * Plays the given list from its first song through playSongs.
     */
    @Override
    public void onPlayAll(ArrayList<SongModel> songModels) {
        playSongs(songModels);
    }

    @Override
    public void onAddtoQueue(ArrayList<SongModel> songModels) {
        // Passes a copy because checkForRepeatation may remove an entry from the list it is given.
        addToQueue(new ArrayList<>(songModels), 0);
    }

    /**
     * One flag each for the playlist, ringtone, background and settings tabs. A back press that
     * lands on one of those tabs sets its flag, and a later press landing on the same tab type
     * goes home and clears all four flags.
     */
    boolean second = false, third = false, fourth = false, fifth = false;

    @Override
    public void onBackPressed() {

        // Back closes things in priority order: the drawer, then an expanded queue, then an
        // expanded player, then the folder and playlist-song screens.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT, true);
        } else if (queue_behaviour.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            queue_behaviour.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (now_playing.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            now_playing.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else if (getFragment() instanceof FolderSongFragment) {
            // The folder and playlist-song fragments handle back themselves first. They return
            // true when the activity should pop the back stack, and the tab highlight is set
            // before and after either way.
            selectBottomNav(0);
            if (((FolderSongFragment) getFragment()).OnBackPressed())
                super.onBackPressed();
            else selectBottomNav(0);
        } else if (getFragment() instanceof PlaylistSongsFragment) {
            selectBottomNav(1);
            if (((PlaylistSongsFragment) getFragment()).OnBackPressed())
                super.onBackPressed();
            else selectBottomNav(1);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // With more than one back-stack entry, pressing back on Home leaves the app. On any
            // other screen the stack is popped and the tab and drawer highlight re-synced to the
            // fragment now shown. With one entry or fewer, the app is left through closeActivity.
            if (getFragment() instanceof HomeFragment) {
                closeActivity();
            } else {
                super.onBackPressed();
                if ((getFragment() instanceof SearchFragment) || (getFragment() instanceof FolderSongFragment) || (getFragment() instanceof HomeFragment)) {
                    selectBottomNav(0);
                    drawerAdapter.setSelected(0);
                    second = false;
                    third = false;
                    fourth = false;
                    fifth = false;
                } else if ((getFragment() instanceof PlaylistFragment) || (getFragment() instanceof PlaylistCreator) || (getFragment() instanceof PlaylistSongsFragment)) {
                    selectBottomNav(1);
                    drawerAdapter.setSelected(-1);
                    if (second) {
                        changeFragment(new HomeFragment());
                        selectBottomNav(0);
                        second = false;
                        third = false;
                        fourth = false;
                        fifth = false;
                        drawerAdapter.setSelected(0);
                    } else {
                        second = true;
                    }
                } else if (getFragment() instanceof RingtoneMainFragment) {
                    selectBottomNav(2);
                    drawerAdapter.setSelected(-1);
                    if (third) {
                        changeFragment(new HomeFragment());
                        selectBottomNav(0);
                        second = false;
                        third = false;
                        fourth = false;
                        fifth = false;
                        drawerAdapter.setSelected(0);
                    } else {
                        third = true;
                    }
                } else if (getFragment() instanceof BackgroundFragment) {
                    selectBottomNav(3);
                    drawerAdapter.setSelected(1);
                    if (fourth) {
                        changeFragment(new HomeFragment());
                        selectBottomNav(0);
                        second = false;
                        third = false;
                        fourth = false;
                        fifth = false;
                        drawerAdapter.setSelected(0);
                    } else {
                        fourth = true;
                    }
                } else if (getFragment() instanceof SettingFragment) {
                    selectBottomNav(4);
                    drawerAdapter.setSelected(4);
                    if (fifth) {
                        changeFragment(new HomeFragment());
                        selectBottomNav(0);
                        second = false;
                        third = false;
                        fourth = false;
                        fifth = false;
                        drawerAdapter.setSelected(0);
                    } else {
                        fifth = true;
                    }
                }
            }
        } else {
            closeActivity();
        }


    }

    /**
     * Reads the rating counters. A first-launch time of 0 shows the rating dialog. The task is
     * moved to the background instead of finishing when the latest launch is less than a day old
     * (1000*60*60*24 ms), launches exceed 5, or the never or rate counts exceed 2. Otherwise the
     * dialog is shown; for example, a latest launch 10 hours ago moves the task back.
     */
    private void closeActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences("app_rater", MODE_PRIVATE);
        int TOTAL_LAUNCH_COUNT = sharedPreferences.getInt("total_launch_count", 1);
        int NEVER_COUNT = sharedPreferences.getInt("never_count", 1);
        int RATE_COUNT = sharedPreferences.getInt("rate_count", 1);
        Long DATE_FIRST_LAUNCH = sharedPreferences.getLong("first_launch_date_time", 0L);
        Long LATEST_LAUNCH_TIME = sharedPreferences.getLong("launch_date_time", 0L);

        if (DATE_FIRST_LAUNCH == 0) {
            AppRater.app_launched(MainActivity.this, R.layout.rate_us, R.id.never, R.id.remindme, R.id.rate_now);
        } else if (!(System.currentTimeMillis() >= LATEST_LAUNCH_TIME + 1000 * 60 * 60 * 24) || (TOTAL_LAUNCH_COUNT > 5) || (NEVER_COUNT > 2) || (RATE_COUNT > 2)) {
            moveTaskToBack(true);
        } else {
            AppRater.app_launched(MainActivity.this, R.layout.rate_us, R.id.never, R.id.remindme, R.id.rate_now);
        }
    }

    /**
     * Returns the fragment currently in the container, which onBackPressed inspects before and
     * after popping.
     */
    private Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy 123", "destroy called");
        // If bound, the service is unbound, stopped, and the static fields are cleared, so the
        // next activity instance starts from the unbound path. Any exception from unbinding is
        // ignored so the stop still happens.
        if (serviceBound) {
            try {
                getApplicationContext().unbindService(App.serviceConnection);
            } catch (Exception e) {
            }
            player.stopSelf();
            serviceBound = false;
            player = null;
        }

        // Releases the TestWidgetTest binding made in init and clears the shared flag, so the next
        // init binds it again.
        if (App.equalizerBound) {
            getApplicationContext().unbindService(App.equalizerServiceConnection);
            App.equalizerBound = false;
        }

        // The receivers are registered only once init has run, after the permissions are held.
        try {
            if (broadcastReceiver != null)
                unregisterReceiver(broadcastReceiver);

            if (broadcastReceiver1 != null)
                unregisterReceiver(broadcastReceiver1);
        } catch (IllegalArgumentException e) {
        }
        // Removes the connectivity listener and the repeating progress Runnable, so neither
        // reaches this destroyed activity.
        DroidNet.getInstance().removeInternetConnectivityChangeListener(this);
        handler.removeCallbacks(calculateProgress);

    }

    @Override
    public void createPlaylist() {
        changeFragment(new PlaylistCreator());
    }

    @Override
    public void updatePlaylist(PlaylistModel playlistModel) {
        changeFragment(PlaylistCreator.getInstance(playlistModel));
    }

    @Override
    public void onPlaylistClicked(PlaylistModel playlistModel) {
        changeFragment(PlaylistSongsFragment.getInstance(playlistModel));
    }

    @Override
    public void onPlaylistDeleted() {
        changeFragment(new PlaylistFragment());
    }

    /**
     * Applies a theme change without recreating the activity: the adapters, overlays, nav bar,
     * sheet texts, seek bar drawables and icon tints all switch to the new theme's resources and
     * colours.
     */
    @Override
    public void setOverlay(int theme) {

        this.theme = theme;
        adapter.updateTheme(this.theme);
        drawerAdapter.setTheme(this.theme);

        overlay.setImageResource(this.theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        overlay1.setImageResource(this.theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        overlay2.setImageResource(this.theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        bottom_nav.setBackgroundColor(this.theme == Util.THEME_DARK ? Color.parseColor("#2a2d3d") : Color.WHITE);

        bottom_sheet_title.setTheme(this.theme);
        bottom_sheet_artist.setTheme(this.theme);
        bottom_sheet_song_title.setTheme(this.theme);
        bottom_sheet_song_artist.setTheme(this.theme);
        bottom_sheet_start_time.setTheme(this.theme);
        bottom_sheet_end_time.setTheme(this.theme);
        now_playing_text.setTheme(this.theme);
        queue_text.setTheme(this.theme);
        queue_title.setTheme(theme);
        number_of_songs.setTheme(theme);
        clear.setTheme(theme);

        bottom_sheet_seekbar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), this.theme == Util.THEME_DARK ? R.drawable.custom_progressbar : R.drawable.custom_progressbar_light, getTheme()));
        bottom_sheet_seekbar.setThumb(ResourcesCompat.getDrawable(getResources(), this.theme == Util.THEME_DARK ? R.drawable.ic_cursor1 : R.drawable.ic_cursor1_light, getTheme()));
        queue_image.setColorFilter(this.theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));

        back.setColorFilter(this.theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));
        equalizer.setColorFilter(this.theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));
        more.setColorFilter(this.theme == Util.THEME_DARK ? Color.parseColor("#ffffff") : Color.parseColor("#171a24"));
    }

    @Override
    public void setFonts(int font) {
        // Pushes the chosen font to every themed text in both sheets and to both adapters. The
        // drawer adapter is then refreshed so its rows redraw.
        bottom_sheet_title.setFontFamily(font);
        bottom_sheet_artist.setFontFamily(font);
        bottom_sheet_song_title.setFontFamily(font);
        bottom_sheet_song_artist.setFontFamily(font);
        bottom_sheet_start_time.setFontFamily(font);
        bottom_sheet_end_time.setFontFamily(font);
        now_playing_text.setFontFamily(font);
        queue_text.setFontFamily(font);
        queue_title.setFontFamily(font);
        number_of_songs.setFontFamily(font);
        clear.setFontFamily(font);

        adapter.setFont(font);
        drawerAdapter.setFont(font);
        drawerAdapter.notifyDataSetChanged();

    }

    @Override
    public void slideTrackGesture(boolean set) {
        // Changes only the gesture handler's live state. The queue sheet callback rereads GESUTRE
        // when that sheet collapses or hides.
        slideTrackSwitcher.setSlideTrackGesture(set);
    }

    @Override
    public void onAccentColorChange() {
        // Reselecting tab 4 redraws the settings icon with the new accent, since that tab is the
        // one open while the colour changes. The save button is then retinted the same way init
        // did.
        selectBottomNav(4);

        int accent = Util.getAccentColor(this);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected}
                },
                new int[]{
                        accent, accent

                }
        );

        save.setBackgroundTintList(colorStateList);

        int font = Util.getAccentFontColor(this, "#ffffff");
        save.setTextColor(font);

    }

    @Override
    public void onPrimaryColorChange() {
        // Recolours the strip's play area and the queue header with the new primary colour and its
        // font colour, matching what init and onCreate set.
        int primary = Util.getPrimaryColor(this);
        int font = Util.getPrimaryFontColor(this, "#ffffff");

        play_bg.setBackgroundColor(primary);
        play_image.setColorFilter(font, PorterDuff.Mode.SRC_IN);

        rel1.setBackgroundColor(primary);
        queue_title.setDarkThemeColor(font);
        queue_title.setLightThemeColor(font);
        number_of_songs.setDarkThemeColor(font);
        number_of_songs.setLightThemeColor(font);
        clear.setDarkThemeColor(font);
        clear.setLightThemeColor(font);

        close_queue.setColorFilter(font, PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onRingtoneMakerSongClicked(SongModel songModel) {

        // A playing service is paused before the editor opens, sending along whether it is on FM,
        // and the pause is remembered. The editor is started for a result carrying the chosen
        // song.
        if (player != null) {
            if (player.isPlaying()) {
                //need to pause
                Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                playerIntent.putExtra("isFm", player.isFmPlaying());
                playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(playerIntent);
                } else {
                    startService(playerIntent);
                }
                isMediaPausedDuetoActivityChange = true;
            }
        }

        Intent intent = new Intent(this, RingdroidEditActivity.class);
        intent.putExtra("SONG", songModel);
        startActivityForResult(intent, RINGTONE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RINGTONE_CODE) {
            // Playback resumes only if onRingtoneMakerSongClicked paused it and the service still
            // exists. The flag is cleared once the play command is sent.
            if (isMediaPausedDuetoActivityChange) {
                // resume what was paused before opening the editor
                if (player != null) {
                    Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                    playerIntent.putExtra("isFm", player.isFmPlaying());
                    playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(playerIntent);
                    } else {
                        startService(playerIntent);
                    }
                    isMediaPausedDuetoActivityChange = false;
                }
            }

            // On success, a refreshViewPager broadcast is sent for any receiver that lists
            // ringtones.
            if (resultCode == RESULT_OK) {
                Intent intent1 = new Intent();
                intent1.setAction("refreshViewPager");
                sendBroadcast(intent1);
            }

        }

        // returning from the app settings screen
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Back from the app settings screen: init() runs if all permissions are now held;
            // otherwise a toast reports the refusal.
            if (EasyPermissions.hasPermissions(this, perms)) {
                init();
            } else
                Toast.makeText(this, "Permission not granted!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onImageSelected(int position, Uri uri) {
        // Saves the new background so it survives restarts, then reloads all three background
        // layers.
        sharedPreferences.edit().putString("BG_URI", uri.toString()).apply();
        backgroundUri = uri;
        setBackgroundImage();
    }

    @Override
    public void onItemClick(View view, int position) {

        StorageUtil storageUtil = new StorageUtil(this);
        // The tapped row becomes the stored index. Unbound, the service is started and bound.
        // Bound, a new-audio broadcast makes the service play the stored queue from that index.
        storageUtil.storeAudioIndex(position);
        Log.e("itemClick", "" + position);
        if (!serviceBound) {
            Log.e("itemClick", "hello 1");
            Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            getApplicationContext().bindService(intent, App.serviceConnection, Context.BIND_AUTO_CREATE);

        } else {
            Log.e("itemClick", "hello 2");
            sendBroadcast(new Intent(Broadcast_PLAY_NEW_AUDIO));
        }
    }

    @Override
    public void onMoreClicked(SongModel songModel) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

        // init() runs only when all three permissions arrive in one result.
        if (list.size() == 3) {
            init();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {

        // Permanently denied permissions open the app settings dialog, whose return is handled in
        // onActivityResult. Otherwise the request is made again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else
            EasyPermissions.requestPermissions(this, "Grant permission to use app!", PERMISSION_CODE, perms);
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {

        // On reconnect, an FM stream that this activity paused is resumed, and the flag is cleared
        // even if the service is no longer on FM. On loss, only FM that is actually playing is
        // paused, flagged and announced with a toast, and song playback is left alone.
        if (isConnected) {
            isNetOn = true;
            if (player != null && isPausedDueToNetConnectivityProblem) {
                if (player.isFmPlaying()) {
                    Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                    playerIntent.putExtra("isFm", true);
                    playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        startForegroundService(playerIntent);
                    } else {
                        startService(playerIntent);
                    }
                }
                isPausedDueToNetConnectivityProblem = false;
            }
        } else {
            isNetOn = false;
            if (player != null && player.isPlaying() && player.isFmPlaying()) {
                Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                playerIntent.putExtra("isFm", true);
                playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(playerIntent);
                } else {
                    startService(playerIntent);
                }
                isPausedDueToNetConnectivityProblem = true;
                Toast.makeText(this, "Lost internet connection!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
