package comm.rpdev.musicplayerequlizer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;
import comm.rpdev.musicplayerequlizer.utils.Util;

/**
 * Plays the stored song queue or the stored radio list with one MediaPlayer. Screens start it with
 * the Util.ACTION_* actions or with no action (play what storage holds), bind it through
 * App.serviceConnection, and switch what plays with the MainActivity.Broadcast_PLAY_NEW_AUDIO
 * broadcast. It reports song and station changes and play state by broadcast, and runs in the
 * foreground with a notification carrying previous, play/pause and next.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 101;
    /**
     * Static so MediaButtonIntentReceiver can read it without an instance. True from a play request
     * (also while the source prepares) until a pause, a stop or the end of the queue.
     */
    private static boolean mediaPlaying = false;

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private StorageUtil storage;
    private SharedPreferences sharedPreferences;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private ArrayList<SongModel> songs = new ArrayList<>();
    private ArrayList<RadioStations> radios = new ArrayList<>();
    private SongModel current;
    private int index = -1, radioIndex = 0;
    /**
     * Where a plain ACTION_PLAY resumes, as MainActivity reports it on pause. -1 means "where the
     * player stands".
     */
    private int songPosition = -1;
    private int startAt;
    private boolean fm, dataLoaded, lastReached, prepared, pausedByCall;
    private String title, text = "";

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * PlayNewAudio switches the source (isFm absent means songs); becoming noisy pauses when
     * "PAUSE_AND_DETACH" is on.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (sharedPreferences.getBoolean("PAUSE_AND_DETACH", true)) pause();
            } else playNew(intent);
        }
    };

    /**
     * Pauses while a call rings or is active, and resumes afterwards if the call paused it.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (mediaPlaying) {
                    pause();
                    pausedByCall = true;
                }
            } else if (pausedByCall) {
                pausedByCall = false;
                resume(-1);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new StorageUtil(getApplicationContext());
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        title = getString(R.string.app_name);
        IntentFilter filter = new IntentFilter(MainActivity.Broadcast_PLAY_NEW_AUDIO);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(receiver, filter);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A start with no action plays what storage holds, unless the service is bound: bound callers
     * send PlayNewAudio for that and start the service only to keep it in the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        String action = intent.getAction();
        if (action == null) {
            if (!MainActivity.serviceBound) playNew(intent);
        } else if (action.equals(Util.ACTION_PAUSE)) {
            pause();
        } else if (action.equals(Util.ACTION_STOP)) {
            pause();
            stopForeground(true);
            stopSelf();
        } else {
            if (!dataLoaded) loadData(intent.getBooleanExtra("isFm", false));
            if (action.equals(Util.ACTION_NEXT)) skip(1);
            else if (action.equals(Util.ACTION_PREVIOUS)) skip(-1);
            else if (action.equals(Util.ACTION_PLAY))
                resume(intent.getIntExtra(Util.SONG_POSITION, songPosition));
        }
        // Media buttons start this service through startWakefulService; this releases its lock.
        MediaButtonIntentReceiver.completeWakefulIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlaying = false;
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        unregisterReceiver(receiver);
        audioManager.unregisterMediaButtonEventReceiver(new ComponentName(this, MediaButtonIntentReceiver.class));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Songs: the shuffled order when "SHUFFLE1" is on, else the normal order, at the stored index
     * (the queue rows, next, previous and a chosen song all store it). Radio: the stored station list and position.
     */
    private void loadData(boolean isFm) {
        fm = isFm;
        if (isFm) {
            radios = storage.loadRadiolist();
            radioIndex = storage.loadRadioPostion();
        } else {
            songs = sharedPreferences.getBoolean("SHUFFLE1", false) ? storage.getSuffledSongs() : storage.loadAudio();
            index = storage.loadAudioIndex();
        }
        dataLoaded = true;
    }

    private void playNew(Intent intent) {
        loadData(intent.getBooleanExtra("isFm", false));
        if (fm) playRadio();
        else playSong(intent.getIntExtra(Util.SONG_POSITION, 0));
    }

    private void playSong(int position) {
        if (songs.isEmpty()) return;
        if (index < 0 || index >= songs.size()) index = 0;
        fm = false;
        lastReached = false;
        current = songs.get(index);
        storage.storeCurrent(current);
        storage.storeAudioIndex(index);
        title = current.getTitle();
        text = current.getArtist();
        startPlayer(current.getData(), position);
    }

    private void playRadio() {
        if (radios.isEmpty()) return;
        if (radioIndex < 0 || radioIndex >= radios.size()) radioIndex = 0;
        fm = true;
        storage.storeRadioPosition(radioIndex);
        title = radios.get(radioIndex).getName();
        text = "";
        startPlayer(radios.get(radioIndex).getUrl(), 0);
    }

    private void startPlayer(String source, int position) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
        mediaPlayer.reset();
        prepared = false;
        mediaPlaying = true;
        startAt = position;
        songPosition = -1;
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("MediaPlayerService", "cannot play " + source, e);
        }
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (!fm && startAt > 0) mp.seekTo(startAt);
        // A pause that came while preparing keeps the player paused.
        if (mediaPlaying) mp.start();
        if (fm) {
            sendBroadcast(new Intent(Util.ACTION_RADIO_CHANGE).putExtra(Util.RADIO_INDEX, radioIndex));
        } else {
            sendBroadcast(new Intent(Util.ACTION_SONG_CHANGE).putExtra(Util.CURRENT_SONG, current)
                    .putExtra(Util.CURRENT_INDEX, index));
        }
        sendState();
    }

    /**
     * "REPEAT1": REPEAT_ONE1 plays the song again, REPEAT_ALL1 goes on and wraps, REPEAT_NONE goes
     * on and stops after the last song.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        String repeat = sharedPreferences.getString("REPEAT1", "REPEAT_NONE");
        if (!fm && repeat.equals("REPEAT_ONE1")) {
            playSong(0);
        } else if (!fm && (repeat.equals("REPEAT_ALL1") || index < songs.size() - 1)) {
            skip(1);
        } else {
            lastReached = !fm;
            mediaPlaying = false;
            sendState();
        }
    }

    /**
     * Next or previous in the current source, wrapping round at both ends.
     */
    private void skip(int step) {
        if (fm ? radios.isEmpty() : songs.isEmpty()) return;
        if (fm) {
            radioIndex = (radioIndex + step + radios.size()) % radios.size();
            playRadio();
        } else {
            index += step;
            if (index >= songs.size()) index = 0;
            if (index < 0) index = songs.size() - 1;
            playSong(0);
        }
    }

    private void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
        mediaPlaying = false;
        sendState();
    }

    /**
     * Resumes at position (ms, songs only; negative keeps the current place). With no player yet,
     * the loaded source starts.
     */
    private void resume(int position) {
        if (mediaPlayer == null) {
            if (fm) playRadio();
            else playSong(position);
            return;
        }
        mediaPlaying = true;
        lastReached = false;
        if (prepared) {
            if (!fm && position >= 0) mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
        songPosition = -1;
        sendState();
    }

    private void sendState() {
        sendBroadcast(new Intent(fm ? Util.RADIO_ACTION : Util.SONG_ACTION).putExtra(Util.IS_PLAYING, mediaPlaying));
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    private Notification buildNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_media_previous, "Previous", action(Util.ACTION_PREVIOUS, 1))
                .addAction(mediaPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        mediaPlaying ? "Pause" : "Play", action(mediaPlaying ? Util.ACTION_PAUSE : Util.ACTION_PLAY, 2))
                .addAction(android.R.drawable.ic_media_next, "Next", action(Util.ACTION_NEXT, 3))
                .build();
    }

    private PendingIntent action(String action, int requestCode) {
        Intent intent = new Intent(this, MediaPlayerService.class).setAction(action).putExtra("isFm", fm);
        return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isMediaPlaying() {
        return mediaPlaying;
    }

    public boolean isPlaying() {
        return mediaPlaying;
    }

    /**
     * True while a station is the source, playing or paused.
     */
    public boolean isFmPlaying() {
        return fm;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isLastReached() {
        return lastReached;
    }

    /**
     * Replaces the queue and the current index without touching what plays. -1 marks no row.
     */
    public void setDatas(ArrayList<SongModel> songModels, int index) {
        this.songs = songModels;
        this.index = index;
    }

    public void setSongPosition(int position) {
        songPosition = position;
    }
}
