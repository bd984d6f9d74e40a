/*
 * Lets the user switch the equalizer on and off and set each band's level. The screen binds to
 * TestWidgetTest in onCreate and builds its controls only in onServiceConnected, once the binder
 * hands over the service; it unbinds in onDestroy. setUpBands reads the service's Equalizer for
 * the current state, the level range and each band's centre frequency, and every slider or switch
 * callback then calls back into the service.
 */
package comm.rpdev.musicplayerequlizer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import comm.rpdev.musicplayerequlizer.R;
import comm.rpdev.musicplayerequlizer.service.TestWidgetTest;
import comm.rpdev.musicplayerequlizer.utils.DebouncedOnClickListener;
import comm.rpdev.musicplayerequlizer.utils.Util;

/**
 * The equalizer screen: an on/off switch and one slider per band of the equalizer service's
 * Equalizer, labelled with the band's centre frequency. Every change goes straight to the service,
 * which applies and saves it.
 */
public class EqualizerActivity extends AppCompatActivity {

    /**
     * Null until the binding completes and again after a disconnect; setUpBands and the listeners
     * it installs read it.
     */
    TestWidgetTest equalizerService;
    Switch equalizerSwitch;
    LinearLayout bands;
    int textColor;
    int accentColor;

    /**
     * Each connect rebuilds all band rows from the live Equalizer, so the screen always starts
     * from the service's current values.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            equalizerService = ((TestWidgetTest.EqualizerBinder) service).getService();
            setUpBands();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            equalizerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        int theme = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE).getInt("CURRENT_THEME", Util.THEME_DARK);
        // Theme 0 is dark: white text on a dark background. Any other value is light.
        textColor = theme == Util.THEME_DARK ? Color.WHITE : Color.parseColor("#171a24");
        accentColor = Util.getAccentColor(this);
        int primaryFontColor = Util.getPrimaryFontColor(this, "#ffffff");
        findViewById(R.id.equalizer_root).setBackgroundColor(theme == Util.THEME_DARK ? Color.parseColor("#171a24") : Color.WHITE);
        findViewById(R.id.equalizer_toolbar).setBackgroundColor(Util.getPrimaryColor(this));
        ((TextView) findViewById(R.id.equalizer_title)).setTextColor(primaryFontColor);
        ImageView back = findViewById(R.id.equalizer_back);
        back.setColorFilter(primaryFontColor, PorterDuff.Mode.SRC_IN);
        back.setOnClickListener(new DebouncedOnClickListener() {
            @Override
            public void onClicked(View v) {
                onBackPressed();
            }
        });
        equalizerSwitch = findViewById(R.id.equalizer_switch);
        equalizerSwitch.setTextColor(textColor);
        bands = findViewById(R.id.equalizer_bands);
        // BIND_AUTO_CREATE starts the service if it is not running, so the bands appear even when
        // nothing else has bound it yet.
        bindService(new Intent(this, TestWidgetTest.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService in onCreate, so this screen's binding ends with it.
        unbindService(connection);
    }

    /**
     * A slider runs over the equalizer's level range in millibels, offset so that its 0 is the
     * lowest level.
     */
    private void setUpBands() {
        Equalizer equalizer = equalizerService.getEqualizer();
        equalizerSwitch.setChecked(equalizer.getEnabled());
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                equalizerService.setEqualizerEnabled(isChecked);
            }
        });
        // Index 0 is the lowest band level and index 1 the highest, both in millibels.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        // Clears the rows from any earlier connect, so a reconnect does not add a second set of
        // sliders.
        bands.removeAllViews();
        for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
            final short band = i;
            // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz: 60000 becomes 60 Hz.
            int hz = equalizer.getCenterFreq(band) / 1000;
            TextView label = new TextView(this);
            // Below 1000 Hz the label is whole Hz; from 1000 Hz up it is kHz with a fraction, e.g.
            // 3600 Hz shows "3.6 kHz" and 14000 Hz shows "14.0 kHz".
            label.setText(hz < 1000 ? hz + " Hz" : (hz / 1000f) + " kHz");
            label.setTextColor(textColor);
            bands.addView(label);
            SeekBar seekBar = new SeekBar(this);
            // With a range of -1500 to 1500 mB the bar runs 0..3000, so a level of 300 mB shows as
            // progress 1800.
            seekBar.setMax(maxLevel - minLevel);
            // Set before the listener below is attached, so showing the current level does not
            // send it back to the service.
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Undoes the offset: progress 0 becomes minLevel, e.g. -1500 mB. It fires on
                    // every change, whether from the user or not.
                    equalizerService.setBandLevel(band, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
