package comm.rpdev.musicplayerequlizer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.IBinder;

/**
 * The equalizer service. It holds one Equalizer on the output mix (audio session 0), so it shapes
 * whatever plays, and applies the saved band levels and on/off state when it starts. The binder
 * gives the equalizer screen access to change and save them.
 */
public class TestWidgetTest extends Service {

    private final IBinder binder = new EqualizerBinder();
    private Equalizer equalizer;
    private SharedPreferences sharedPreferences;

    public class EqualizerBinder extends Binder {
        public TestWidgetTest getService() {
            return TestWidgetTest.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        equalizer = new Equalizer(0, 0);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            equalizer.setBandLevel(band, (short) sharedPreferences.getInt("EQ_BAND_" + band, 0));
        }
        equalizer.setEnabled(sharedPreferences.getBoolean("EQ_ENABLED", false));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        equalizer.release();
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * Applies the level (millibels) to the band at once and saves it.
     */
    public void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
        sharedPreferences.edit().putInt("EQ_BAND_" + band, level).apply();
    }

    public void setEqualizerEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        sharedPreferences.edit().putBoolean("EQ_ENABLED", enabled).apply();
    }
}
