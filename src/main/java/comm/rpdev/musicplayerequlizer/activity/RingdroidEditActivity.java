/*
 * Cuts a ringtone out of one song, with two seek bars that mark the start and the end in the same
 * millisecond units as MediaPlayer positions. Play previews the chosen range: startPlaying seeks
 * to the start, and endWatcher polls every 100 ms and calls stopPlaying once the end is reached.
 * One MediaPlayer is created on the first play and kept, paused between previews, until
 * releasePlayer runs in onDestroy or after a failed set-up. saveRingtone checks the range and
 * name, has AudioCutter detect the format and write the cut, then adds the file to MediaStore.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.model.SongModel;
import comm.rpdev.musicplayerequlizer.utils.AudioCutter;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

import java.io.File;
import java.io.IOException;

/**
 * Ringtone maker for the song in the "SONG" extra. The user picks the start and the end of the
 * part to keep, can listen to it, and saves it under a name into the Ringtones folder. Saving
 * registers the new file in MediaStore and finishes with RESULT_OK; back and Cancel finish with
 * RESULT_CANCELED.
 */
public class RingdroidEditActivity extends AppCompatActivity {
    SongModel song;
    TextView title, length, startTime, endTime;
    SeekBar startSeek, endSeek;
    EditText name;
    Button back, play, save, cancel;
    MediaPlayer mediaPlayer;
    /**
     * Runs on the main thread, so endWatcher can touch the player and the seek bars directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    SharedPreferences sharedPreferences;
    int theme, primaryColor, primaryDarkColor, primaryFontColor, accentColor, duration;

    /** Stops the preview once it reaches the chosen end. */
    private final Runnable endWatcher = new Runnable() {
        @Override
        public void run() {
            // Once playback has stopped the watcher simply does not post itself again, which ends
            // the polling.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // Compares against the end bar's current value, so moving the end mark during a
                // preview takes effect at the next check.
                if (mediaPlayer.getCurrentPosition() >= endSeek.getProgress())
                    stopPlaying();
                else
                    handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_edit);
        song = getIntent().getParcelableExtra("SONG");
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        primaryColor = Util.getPrimaryColor(this);
        primaryDarkColor = Util.getPrimaryDarkColor(this);
        primaryFontColor = Util.getPrimaryFontColor(this, "#ffffff");
        accentColor = Util.getAccentColor(this);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(primaryDarkColor);

        title = findViewById(R.id.edit_title);
        length = findViewById(R.id.edit_length);
        startTime = findViewById(R.id.edit_start_time);
        endTime = findViewById(R.id.edit_end_time);
        startSeek = findViewById(R.id.edit_start_seek);
        endSeek = findViewById(R.id.edit_end_seek);
        name = findViewById(R.id.edit_name);
        back = findViewById(R.id.edit_back);
        play = findViewById(R.id.edit_play);
        save = findViewById(R.id.edit_save);
        cancel = findViewById(R.id.edit_cancel);

        // Theme 0 is dark: dark background with white text. Any other value is light.
        int font = theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#171a24");
        findViewById(R.id.edit_root).setBackgroundColor(theme == Util.THEME_DARK ? Color.parseColor("#171a24") : Color.WHITE);
        // Each id here is cast to TextView, so every view listed must be a TextView or a subclass
        // such as EditText.
        for (int id : new int[]{R.id.edit_header, R.id.edit_title, R.id.edit_length, R.id.edit_start_label,
                R.id.edit_start_time, R.id.edit_end_label, R.id.edit_end_time, R.id.edit_name_label, R.id.edit_name})
            ((TextView) findViewById(id)).setTextColor(font);
        for (Button b : new Button[]{back, play, save, cancel}) {
            b.setBackgroundColor(primaryColor);
            b.setTextColor(primaryFontColor);
        }
        for (SeekBar s : new SeekBar[]{startSeek, endSeek}) {
            s.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            s.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        try {
            // A duration that is not a whole number makes both bars run 0..0, so start equals end
            // and both play and save refuse with the end-before-start message.
            duration = Integer.parseInt(song.getDuration());
        } catch (NumberFormatException e) {
            duration = 0;
        }
        title.setText(song.getTitle());
        length.setText(getString(R.string.editor_length, Util.getStringTime(duration)));
        name.setText(getString(R.string.editor_ringtone_suffix, song.getTitle()));

        // One listener serves both bars and updates the time label beside the bar that moved.
        SeekBar.OnSeekBarChangeListener timeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                (seekBar == startSeek ? startTime : endTime).setText(Util.getStringTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeek.setOnSeekBarChangeListener(timeListener);
        endSeek.setOnSeekBarChangeListener(timeListener);
        // The maxima are set before the progress, because setProgress clamps to the current max;
        // with the default max of 100 the end bar could not reach the full duration.
        startSeek.setMax(duration);
        endSeek.setMax(duration);
        startSeek.setProgress(0);
        endSeek.setProgress(duration);
        // Set directly because startSeek.setProgress(0) on a bar already at 0 does not call the
        // listener, which would leave the label empty.
        startTime.setText(Util.getStringTime(0));
        endTime.setText(Util.getStringTime(duration));

        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        cancel.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        play.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The same button toggles: it stops a running preview and otherwise starts one
                // from the start mark.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    stopPlaying();
                else
                    startPlaying();
            }
        });
        save.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                saveRingtone();
            }
        });
    }

    private void startPlaying() {
        int start = startSeek.getProgress();
        // An empty or reversed range, e.g. start 5000 and end 5000, is refused before any player
        // is created.
        if (endSeek.getProgress() <= start) {
            Toast.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The player is built and prepared synchronously only on the first preview; later
            // previews reuse it.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(song.getData());
                mediaPlayer.prepare();
                // If the file ends before the end mark is reached, this resets the button through
                // the same path as a normal stop.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });
            }
        } catch (IOException | IllegalStateException e) {
            // Releasing on failure sets mediaPlayer back to null, so the next Play tries the whole
            // set-up again instead of using a half-prepared player.
            releasePlayer();
            Toast.makeText(this, R.string.editor_play_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Every preview starts from the current start mark, not from where the last one paused.
        mediaPlayer.seekTo(start);
        mediaPlayer.start();
        play.setText(R.string.editor_stop);
        // The first check runs as soon as the main thread is free; later ones follow at 100 ms.
        handler.post(endWatcher);
    }

    private void stopPlaying() {
        // Removes any pending check first so the watcher does not run against a paused player.
        handler.removeCallbacks(endWatcher);
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        play.setText(R.string.editor_play);
    }

    private void releasePlayer() {
        handler.removeCallbacks(endWatcher);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Cuts [start, end) out of the song's file into Ringtones/<name>.mp3|.wav, registers it in
     * MediaStore as a ringtone and finishes with RESULT_OK. Every failure leaves no file and only
     * shows a Toast.
     */
    private void saveRingtone() {
        // Stops any preview before the file is read for cutting.
        stopPlaying();
        int start = startSeek.getProgress(), end = endSeek.getProgress();
        if (end <= start) {
            Toast.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_SHORT).show();
            return;
        }
        String ringtoneName = name.getText().toString().trim();
        // A blank name falls back to the same default that was pre-filled into the name field.
        if (ringtoneName.isEmpty())
            ringtoneName = getString(R.string.editor_ringtone_suffix, song.getTitle());
        // Keeps the name a single file name, e.g. "Rock/Pop" becomes "Rock_Pop", rather than a
        // path into a subfolder.
        ringtoneName = ringtoneName.replace('/', '_');
        File in = new File(song.getData());
        try {
            // A null MIME type means AudioCutter does not handle this file, and nothing is
            // written.
            String mime = AudioCutter.detectMime(in);
            if (mime == null) {
                Toast.makeText(this, R.string.editor_unsupported, Toast.LENGTH_SHORT).show();
                return;
            }
            // Saves under the Ringtones directory at the root of external storage; the mkdirs
            // result is not checked, so an unusable directory shows up later as an IOException.
            File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES);
            dir.mkdirs();
            File out = new File(dir, ringtoneName + AudioCutter.extension(mime));
            // An existing file of the same name is never overwritten; the user has to choose
            // another name.
            if (out.exists()) {
                Toast.makeText(this, R.string.editor_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            // A negative length means the cut could not be made; otherwise it is the length of the
            // new file and is stored below as its duration.
            long cutLength = AudioCutter.cut(in, out, start, end);
            if (cutLength < 0) {
                Toast.makeText(this, R.string.editor_unsupported, Toast.LENGTH_SHORT).show();
                return;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, out.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, ringtoneName);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, out.getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
            values.put(MediaStore.Audio.Media.SIZE, out.length());
            values.put(MediaStore.Audio.Media.DURATION, cutLength);
            values.put(MediaStore.Audio.Media.ARTIST, song.getArtist());
            values.put(MediaStore.Audio.Media.ALBUM, song.getAlbumName());
            // Marks the new entry as a ringtone so it is listed where ringtones are picked.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
            // The result of insert is not checked; any outcome that does not throw IOException
            // leads to RESULT_OK.
            getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IOException e) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the caller sees RESULT_CANCELED for
        // both back and Cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview but keeps the player prepared for a return.
        stopPlaying();
    }

    @Override
    protected void onDestroy() {
        // Frees the player and drops any pending end check before the activity goes away.
        releasePlayer();
        super.onDestroy();
    }
}
