/*
 * Drives playback from outside the main screen and checks the result through the now-playing title
 * and the service's MediaPlayer. The inputs are media-button broadcasts, headset-hook click
 * counts, a long play/pause hold, the foreground notification's actions, proximity-sensor
 * readings, audio becoming noisy and phone call states. Every test calls playAlphaThenBeta, which
 * sets the shared main field that playing() reads. sounding() asks the service's player, so the
 * service must already be running when it is called.
 */
package comm.rpdev.musicplayerequlizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import comm.rpdev.musicplayerequlizer.activity.MainActivity;
import comm.rpdev.musicplayerequlizer.service.MediaPlayerService;
import comm.rpdev.musicplayerequlizer.service.ProximitySensorMusicService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

/** Control from outside the screen: media buttons, headset clicks, notification, proximity sensor, unplugging, calls. */
public class ExternalControlTest extends AppTestBase {

    /**
     * Set by playAlphaThenBeta, and read by playing().
     */
    private MainActivity main;

    @Before
    public void pauseFrames() {
        // Frames (the queue's looping visualizer) wait for the clock instead of pushing it on.
        ShadowChoreographer.setPaused(true);
    }


    /** Launches and plays Alpha, then Beta: the queue is Alpha, Beta with Beta playing. */
    private void playAlphaThenBeta() throws Exception {
        main = launch();
        for (String title : new String[]{"Alpha", "Beta"}) {
            View v = withText(main.getWindow().getDecorView(), title);
            while (v.getId() != R.id.parent) v = (View) v.getParent();
            tap(v);
        }
    }

    private String playing() {
        return ((TextView) main.findViewById(R.id.bottom_sheet_song_title)).getText().toString();
    }

    private boolean sounding() {
        return service(MediaPlayerService.class).getMediaPlayer().isPlaying();
    }

    private void key(int code) {
        long t = SystemClock.uptimeMillis();
        // One press is a down event and an up event with the same timestamps, each sent as its own
        // broadcast.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(t, t, action, code, 0)));
        run(100);
    }

    private void headsetClicks(int count) {
        for (int i = 0; i < count; i++) key(KeyEvent.KEYCODE_HEADSETHOOK);
        // Waits 1000 ms after the last click before the caller checks. In the test, two clicks
        // skip forward, three go back and one toggles play and pause.
        run(1000);
    }

    @Test
    public void mediaButtonsAndHeadsetClicksControlPlayback() throws Exception {
        playAlphaThenBeta();
        // Beta is playing, so previous goes to Alpha.
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        run(300);
        assertEquals("Alpha", playing());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        run(300);
        assertFalse(sounding());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        run(300);
        assertTrue(sounding());

        // Traced from Alpha: two clicks go to Beta, three go back to Alpha, one pauses and one
        // resumes Alpha.
        headsetClicks(2);
        assertEquals("Beta", playing());
        headsetClicks(3);
        assertEquals("Alpha", playing());
        headsetClicks(1);
        assertFalse(sounding());
        headsetClicks(1);
        assertTrue(sounding());
        assertEquals("Alpha", playing());

        // Holding play/pause opens the app once the key has been down for more than a second.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        long down = SystemClock.uptimeMillis();
        // Each step is a down event with event time down + held, with a repeat count of 1 after
        // the first. At 500 ms nothing opens; at 1100 ms MainActivity does.
        for (long held : new long[]{0, 500, 1100}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                    down, down + held, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, held == 0 ? 0 : 1)));
            run(100);
            if (held == 500) assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The matching up event, 1200 ms after the down, ends the hold.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(
                down, down + 1200, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0)));
        run(100);
    }

    @Test
    public void notificationShowsTheSongAndItsControlsWork() throws Exception {
        playAlphaThenBeta();
        MediaPlayerService service = service(MediaPlayerService.class);
        // As the test uses them, action 0 is previous, action 1 is play/pause with a title that
        // follows the state, and action 2 is next.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Beta", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", n.actions[1].title);

        n.actions[1].actionIntent.send();
        run(300);
        assertFalse(sounding());
        // The notification is posted again after pausing, so it is read again to see the Play
        // title.
        n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Play", n.actions[1].title);
        n.actions[1].actionIntent.send();
        run(300);
        assertTrue(sounding());

        // Previous from Beta goes to Alpha, and the notification's title follows the change.
        n.actions[0].actionIntent.send();
        run(300);
        assertEquals("Alpha", playing());
        assertEquals("Alpha", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        run(300);
        assertEquals("Beta", playing());
    }

    @Test
    public void proximitySensorWaveSkipsOnlyWhenTheSettingIsOn() throws Exception {
        // Both the setting and the sensor are in place before the service is hosted.
        prefs().edit().putBoolean("SensorService", true).apply();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        host(ProximitySensorMusicService.class);
        playAlphaThenBeta();
        // The registered proximity listener is the service itself.
        assertTrue(shadowOf(sensors).hasListener(service(ProximitySensorMusicService.class), proximity));

        // A short cover and uncover: next (Beta is the last song, so the queue wraps to Alpha).
        wave(sensors, proximity);
        assertEquals("Alpha", playing());

        prefs().edit().putBoolean("SensorService", false).apply();
        // With the setting off, the same wave leaves Alpha playing.
        wave(sensors, proximity);
        assertEquals("Alpha", playing());

        // A stopped service leaves the sensor.
        services.get(ProximitySensorMusicService.class.getName()).destroy();
        // Once destroyed, the service is no longer a listener on the sensor.
        assertFalse(shadowOf(sensors).hasListener(service(ProximitySensorMusicService.class), proximity));
    }

    private void wave(SensorManager sensors, Sensor proximity) {
        // A reading of 0 followed by a reading of 5, with no time between them, makes up the short
        // cover and uncover.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5}).build());
        run(300);
    }

    @Test
    public void unpluggingPausesWhenSetAndCallsPauseAndResume() throws Exception {
        playAlphaThenBeta();
        // With the default settings, the noisy-audio broadcast pauses playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(300);
        assertFalse(sounding());
        tap(main.findViewById(R.id.play_image));
        assertTrue(sounding());

        // Setting PAUSE_AND_DETACH to false stops the next noisy broadcast from pausing.
        prefs().edit().putBoolean("PAUSE_AND_DETACH", false).apply();
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(300);
        assertTrue(sounding());

        // The TelephonyManager is taken from the service's own context.
        TelephonyManager phone = (TelephonyManager) service(MediaPlayerService.class)
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing pauses playback, and going back to idle resumes the same song, Beta.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        run(300);
        assertFalse(sounding());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run(300);
        assertTrue(sounding());
        assertEquals("Beta", playing());
    }
}
