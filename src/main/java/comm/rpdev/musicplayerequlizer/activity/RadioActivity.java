/*
 * Runs a radio player screen backed by a station catalogue that is parsed from a bundled JSON
 * asset on a background task. When parsing finishes, the last station list and position are
 * restored from StorageUtil, or the first station of the first channel is stored as a default, and
 * a RadioMainFragment lists the channels. Station clicks and the prev, next and play buttons store
 * the chosen position. They then either broadcast PlayNewAudio to the bound MediaPlayerService or
 * start and bind that service. A registered receiver updates the title, logo and play icon when it
 * gets radio broadcasts. currentPlaying and radioIndex are shared by all of these paths.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.fragments.RadioMainFragment;
import comm.rpdev.musicplayerequlizer.fragments.RadioSecondary;
import comm.rpdev.musicplayerequlizer.interfaces.OnSingleRadioItemClicked;
import comm.rpdev.musicplayerequlizer.model.Radio;
import comm.rpdev.musicplayerequlizer.model.RadioChannels;
import comm.rpdev.musicplayerequlizer.model.RadioStations;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.StorageUtil;
import comm.rpdev.musicplayerequlizer.utils.Util;
import comm.rpdev.musicplayerequlizer.views.ThemeTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivity extends AppCompatActivity implements OnSingleRadioItemClicked {
    ImageView background_image, overlay, back, radio_image, prev, play_image, next;
    ThemeTextView radio_title;
    Uri backgroundUri;
    /**
     * Starts empty so it is never null before GetData runs. doInBackground replaces it with the
     * parsed channels, and onPostExecute null-checks it because getChannels may return null.
     */
    ArrayList<RadioChannels> radioChannels = new ArrayList<>();
    /**
     * Null until GetData's onPostExecute or a station click assigns it. The prev, next and
     * receiver code index into it once it is set.
     */
    ArrayList<RadioStations> currentPlaying;
    SharedPreferences sharedPreferences;
    RelativeLayout play_bg;
    /**
     * radioIndex is the position within currentPlaying. prev and next wrap it around the list's
     * ends, and the receiver overwrites it with the index the service reports.
     */
    int theme, primaryColor, primaryDarkColor, primaryFontColor, accentColor, accentFontColor, radioIndex;
    StorageUtil storageUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the translucent flag is cleared so the status bar can be made
        // fully transparent over the background image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_radio);
        Log.e("playPause", "onCreate");
        View decorView = getWindow().getDecorView();
        // These immersive flags are set again in onResume, so the bars stay hidden when the user
        // comes back to this screen.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        background_image = findViewById(R.id.background_image);
        overlay = findViewById(R.id.overlay);
        back = findViewById(R.id.back);
        radio_image = findViewById(R.id.radio_image);
        prev = findViewById(R.id.prev);
        play_image = findViewById(R.id.play_image);
        next = findViewById(R.id.next);
        radio_title = findViewById(R.id.radio_title);
        play_bg = findViewById(R.id.play_bg);
        // The receiver is registered here and unregistered in onDestroy, so it is live for the
        // whole lifetime of the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("comm.rpdev.musicplayerequlizer.ACTION_RADIO_CHANGE");
        filter.addAction("comm.rpdev.musicplayerequlizer.RADIO_ACTION");
        registerReceiver(broadcastReceiver, filter);
        storageUtil = new StorageUtil(RadioActivity.this);
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        primaryColor = Util.getPrimaryColor(RadioActivity.this);
        primaryDarkColor = Util.getPrimaryDarkColor(RadioActivity.this);
        primaryFontColor = Util.getPrimaryFontColor(RadioActivity.this, "#ffffff");
        accentColor = Util.getAccentColor(RadioActivity.this);
        accentFontColor = Util.getAccentFontColor(RadioActivity.this, "#171a24");
        theme = sharedPreferences.getInt("CURRENT_THEME", Util.THEME_DARK);
        // Recolours the paths named "background" and "upper" inside the back-arrow vector
        // drawable. invalidate() is called so the view redraws with the new fills.
        VectorChildFinder backVector = new VectorChildFinder(RadioActivity.this, R.drawable.ic_back_ringdroid, back);
        VectorDrawableCompat.VFullPath backgroundPath = backVector.findPathByName("background");
        VectorDrawableCompat.VFullPath upperPath = backVector.findPathByName("upper");
        backgroundPath.setFillColor(primaryColor);
        upperPath.setFillColor(primaryFontColor);
        back.invalidate();
        play_bg.setBackgroundColor(primaryColor);
        play_image.setColorFilter(primaryFontColor, PorterDuff.Mode.SRC_IN);
        // prev and next are tinted white on the dark theme and a dark colour on any other theme,
        // so they contrast with the overlay picked below.
        prev.setColorFilter(theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#171a24"));
        next.setColorFilter(theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#171a24"));
        // If no background has been saved, the bundled asset photo is used. If loading fails,
        // Picasso shows R.drawable.photo and onError resets BG_URI to the asset path, so later
        // launches stop retrying a URI that fails.
        backgroundUri = Uri.parse(sharedPreferences.getString("BG_URI", "file:///android_asset/background/photo.jpg"));
        Picasso.with(RadioActivity.this).load(backgroundUri).error(R.drawable.photo).noFade().into(background_image, new Callback() {
            @Override
            public void onSuccess() {
                Log.e("success1", "hello");
            }

            @Override
            public void onError() {
                Log.e("error1", "hello");
                sharedPreferences.edit().putString("BG_URI", "file:///android_asset/background/photo.jpg").apply();
            }
        });
        overlay.setImageResource(theme == Util.THEME_DARK ? R.drawable.black_overlay : R.drawable.white_overlay);
        Log.e("playPause", "here");
        // The pause icon shows only when the player is playing and the current source is FM. Local
        // music that is playing still shows play here.
        if (MainActivity.player != null) {
            Log.e("playPause", "here 1");
            if (MainActivity.player.isPlaying() && MainActivity.player.isFmPlaying()) {
                Log.e("playPause", "pause");
                play_image.setImageResource(R.drawable.pause);
            } else {
                Log.e("playPause", "play");
                play_image.setImageResource(R.drawable.play);

            }

        }

        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });

        // Does nothing until currentPlaying is set. A one-station list gets a toast instead of a
        // change.
        prev.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The stations are there once GetData has finished.
                if (currentPlaying == null) return;
                if (MainActivity.isNetOn) {
                    if (currentPlaying.size() == 1)
                        Toast.makeText(RadioActivity.this, "Only one channel for this station!", Toast.LENGTH_SHORT).show();
                    else {
                        // Steps back and wraps to the end. For example, with 3 stations, index 0
                        // becomes 2 and index 2 becomes 1.
                        if (radioIndex == 0)
                            radioIndex = currentPlaying.size() - 1;
                        else
                            --radioIndex;
                        // The new position is stored before playback is requested, both by
                        // broadcast and by service start.
                        storageUtil.storeRadioPosition(radioIndex);
                        // With the service bound, a PlayNewAudio broadcast flagged isFm is enough.
                        // Otherwise the service is started (as a foreground service on O and
                        // later) and bound through App.serviceConnection.
                        if (MainActivity.serviceBound) {
                            Intent broadcastIntent = new Intent("comm.rpdev.musicplayerequlizer.PlayNewAudio");
                            broadcastIntent.putExtra("isFm", true);
                            sendBroadcast(broadcastIntent);
                        } else {
                            Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                            playerIntent.putExtra("isFm", true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(playerIntent);
                            } else {
                                startService(playerIntent);
                            }
                            getApplicationContext().bindService(playerIntent, App.serviceConnection, BIND_AUTO_CREATE);

                        }
                    }
                } else
                    Toast.makeText(RadioActivity.this, "Make sure internet is connected!", Toast.LENGTH_SHORT).show();
            }
        });

        next.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                // The stations are there once GetData has finished.
                if (currentPlaying == null) return;
                if (MainActivity.isNetOn) {
                    if (currentPlaying.size() == 1)
                        Toast.makeText(RadioActivity.this, "Only one channel for this station!", Toast.LENGTH_SHORT).show();
                    else {
                        // Steps forward and wraps to the start. For example, with 3 stations,
                        // index 2 becomes 0 and index 0 becomes 1.
                        if (radioIndex == currentPlaying.size() - 1)
                            radioIndex = 0;

                        else
                            ++radioIndex;
                        storageUtil.storeRadioPosition(radioIndex);
                        if (MainActivity.serviceBound) {
                            Intent broadcastIntent = new Intent("comm.rpdev.musicplayerequlizer.PlayNewAudio");
                            broadcastIntent.putExtra("isFm", true);
                            sendBroadcast(broadcastIntent);
                        } else {
                            Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                            playerIntent.putExtra("isFm", true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(playerIntent);
                            } else {
                                startService(playerIntent);
                            }
                            getApplicationContext().bindService(playerIntent, App.serviceConnection, BIND_AUTO_CREATE);

                        }
                    }
                } else
                    Toast.makeText(RadioActivity.this, "Make sure internet is connected!", Toast.LENGTH_SHORT).show();
            }
        });

        // Unlike prev and next, this handler does not need currentPlaying. It only starts playback
        // or toggles it.
        play_image.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                if (MainActivity.isNetOn) {
                    // Without a bound service, the FM service is started and bound. No action is
                    // set on its intent.
                    if (!MainActivity.serviceBound) {
                        Log.e("button", "here 4");
                        Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                        playerIntent.putExtra("isFm", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(playerIntent);
                        } else {
                            startService(playerIntent);
                        }
                        getApplicationContext().bindService(playerIntent, App.serviceConnection, BIND_AUTO_CREATE);

                    } else {
                        Log.e("button", "here 1");

                        Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                        playerIntent.putExtra("isFm", true);
                        // If FM is already the player's source, the service intent carries PAUSE
                        // or PLAY to toggle the current state. Otherwise PlayNewAudio is broadcast
                        // to switch to the radio.
                        if (MainActivity.player.isFmPlaying()) {
                            Log.e("button", "here 2");
                            if (MainActivity.player.isPlaying()) {
                                playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                            } else {
                                playerIntent.setAction("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                            }
                        } else {
                            Intent broadcastIntent = new Intent("comm.rpdev.musicplayerequlizer.PlayNewAudio");
                            broadcastIntent.putExtra("isFm", true);
                            sendBroadcast(broadcastIntent);
                        }
                        // The service start runs in both bound branches. In the non-FM branch,
                        // playerIntent has no action set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(playerIntent);
                        } else {
                            startService(playerIntent);
                        }
                    }
                } else
                    Toast.makeText(RadioActivity.this, "Make sure internet is connected!", Toast.LENGTH_SHORT).show();
            }
        });

        new GetData().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("playPause", "onResume");

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        if (MainActivity.player != null) {
            Log.e("playPause", "here 1");
            if (MainActivity.player.isPlaying() && MainActivity.player.isFmPlaying()) {
                Log.e("playPause", "pause");
                play_image.setImageResource(R.drawable.pause);
            } else {
                Log.e("playPause", "play");
                play_image.setImageResource(R.drawable.play);

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSingleRadioItemClicked(int channel, int index) {
        if (MainActivity.isNetOn) {
            currentPlaying = radioChannels.get(channel).getRadios();
            radioIndex = index;
            storageUtil.storeRadiolist(currentPlaying);
            storageUtil.storeRadioPosition(radioIndex);
            if (MainActivity.serviceBound) {
                Intent broadcastIntent = new Intent("comm.rpdev.musicplayerequlizer.PlayNewAudio");
                broadcastIntent.putExtra("isFm", true);
                sendBroadcast(broadcastIntent);
            } else {
                Intent playerIntent = new Intent(getApplicationContext(), MediaPlayerService.class);
                playerIntent.putExtra("isFm", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(playerIntent);
                } else {
                    startService(playerIntent);
                }
                getApplicationContext().bindService(playerIntent, App.serviceConnection, BIND_AUTO_CREATE);

            }
        } else
            Toast.makeText(RadioActivity.this, "Make sure internet is connected!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSeeAllClicked(int index) {
        changeFragment(RadioSecondary.getInstance(radioChannels.get(index).getRadios(), theme, index));
    }

    public void changeFragment(Fragment fragment) {
        // The fragment is replaced without adding a back-stack entry. For that reason
        // onBackPressed handles returning from RadioSecondary itself.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // From RadioSecondary, back rebuilds the channel list fragment. From any other fragment,
        // it leaves the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof RadioSecondary)
            changeFragment(RadioMainFragment.getInstance(radioChannels, theme));
        else
            super.onBackPressed();

    }


    /**
     * doInBackground parses the catalogue off the main thread. onPostExecute then touches views
     * and storage on the UI thread.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Reads the "stations" object and maps it with Gson into a Radio. On JSONException
                // the trace is printed and radioChannels keeps its previous value.
                JSONObject jsonObj = new JSONObject(Util.loadJSONFromAssets(RadioActivity.this));

                JSONObject stations = jsonObj.getJSONObject("stations");
                // This loop only logs indices and has no effect on the data.
                for (int i = 0; i < stations.length(); i++) {
                    Log.e("array", i + "");

                }
                Gson gson = new Gson();
                Type type = new TypeToken<Radio>() {
                }.getType();
                Radio data = gson.fromJson(stations.toString(), type);

                // A null Gson result leaves radioChannels unchanged.
                if (data == null)
                    Log.e("radio", "empty");
                else {
                    Log.e("radio", "data recieved!");
                    radioChannels = data.getChannels();
                    for (int i = 0; i < radioChannels.size(); i++) {
                        Log.e("value", radioChannels.get(i).getName());
                    }

                }


            } catch (final JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty stored list means no station has been chosen yet. In that case the first
            // station of the first channel is shown and stored at position 0. Otherwise the stored
            // station at the stored position is shown.
            if (radioChannels != null) {
                currentPlaying = storageUtil.loadRadiolist();
                radioIndex = storageUtil.loadRadioPostion();
                if (currentPlaying.isEmpty()) {
                    radio_title.setText(radioChannels.get(0).getRadios().get(0).getName());
                    Picasso.with(RadioActivity.this).load(radioChannels.get(0).getRadios().get(0).getLogo())
                            .noFade().error(R.drawable.logo).placeholder(R.drawable.logo).into(radio_image);
                    storageUtil.storeRadiolist(radioChannels.get(0).getRadios());
                    storageUtil.storeRadioPosition(0);
                    currentPlaying = radioChannels.get(0).getRadios();
                    radioIndex = 0;
                } else {
                    radio_title.setText(currentPlaying.get(radioIndex).getName());
                    Picasso.with(RadioActivity.this).load(currentPlaying.get(radioIndex).getLogo()).noFade()
                            .error(R.drawable.logo).placeholder(R.drawable.logo).into(radio_image);
                }
                // The channel list is attached only here, after the data is ready.
                changeFragment(RadioMainFragment.getInstance(radioChannels, theme));
            }
        }
    }

    /**
     * ACTION_RADIO_CHANGE gives the new station index, defaulting to 0, and refreshes the title
     * and logo. RADIO_ACTION gives the playing state, defaulting to false, which selects the pause
     * or play icon.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "comm.rpdev.musicplayerequlizer.ACTION_RADIO_CHANGE":
                    radioIndex = intent.getIntExtra("comm.rpdev.musicplayerequlizer.RADIO_INDEX", 0);
                    // Before GetData has finished, onPostExecute shows the stored station.
                    if (currentPlaying == null) break;
                    radio_title.setText(currentPlaying.get(radioIndex).getName());
                    Picasso.with(RadioActivity.this).load(currentPlaying.get(radioIndex).getLogo())
                            .noFade().error(R.drawable.logo).placeholder(R.drawable.logo).into(radio_image);
                    break;
                case "comm.rpdev.musicplayerequlizer.RADIO_ACTION":
                    boolean isPlaying = intent.getBooleanExtra("comm.rpdev.musicplayerequlizer.IS_PLAYING1", false);
                    play_image.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
                    break;
            }
        }
    };

}
