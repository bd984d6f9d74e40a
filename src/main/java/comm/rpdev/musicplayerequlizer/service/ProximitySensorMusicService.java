/*
 * Uses the proximity sensor as a gesture input for the player. A reading of 0 records the time,
 * and the next non-zero reading measures how long the sensor was covered. Under 400 ms broadcasts
 * next, 400 to 999 ms broadcasts previous, and 1000 ms or more broadcasts pause or play depending
 * on whether music is active. Commands go out only when the "SensorService" preference is true,
 * and only after a runnable posted 500 ms after onCreate has set sendData. The listener is
 * registered in onStartCommand and removed in onDestroy.
 */
package comm.rpdev.musicplayerequlizer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class ProximitySensorMusicService extends Service implements SensorEventListener {

    String CMDTOGGLEPAUSE = "comm.rpdev.musicplayerequlizer.service.togglepause";
    /**
     * Action of every broadcast this service sends; the command string goes in the CMDNAME extra.
     */
    String SERVICECMD = "comm.rpdev.musicplayerequlizer.service.musicservicecommand";
    String CMDNAME = "command";
    String CMDSTOP = "comm.rpdev.musicplayerequlizer.service.stop";
    SharedPreferences sharedPreferences;
    Context context;
    SensorManager manager;
    Sensor sensor;
    AudioManager audio;
    SensorEvent sensorEvent;
    /**
     * Stays false for the first 500 ms after onCreate, so readings delivered right after
     * registration send nothing. Only the runnable sets it, always to true.
     */
    private boolean sendData = false;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            sendData = true;

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * currMill holds when the sensor last read 0; timeDiff is the covered duration, computed on
     * the following non-zero reading.
     */
    long currMill;
    long newMill;
    long timeDiff;

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.e("onSensorChanged", "onSensorChanged");
        // Both branches apply the same thresholds; the newer-version branch also logs the timings.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // A distance of 0 is taken as covered. Only the time is stored, and no command is sent
            // until the sensor is uncovered.
            if (event.values[0] == 0) {
                currMill = System.currentTimeMillis();

            } else {
                // Example: covered at 10000 ms and uncovered at 10650 ms gives 650, which falls in
                // 400 to 999, so previous is sent.
                newMill = System.currentTimeMillis();
                timeDiff = newMill - currMill;
                if (timeDiff < 400) {
                    if (sharedPreferences.getBoolean("SensorService", false)) {
                        sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_NEXT");
                    }

                } else if (timeDiff >= 400 && timeDiff < 1000) {
                    if (sharedPreferences.getBoolean("SensorService", false)) {
                        sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS");
                    }
                } else {
                    // AudioManager reports whether any music stream is playing, so a long cover
                    // pauses when something is audible and plays otherwise.
                    if (audio.isMusicActive()) {
                        if (sharedPreferences.getBoolean("SensorService", false)) {
                            sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                        }
                    } else {
                        if (!audio.isMusicActive()) {
                            if (sharedPreferences.getBoolean("SensorService", false)) {
                                sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                            }
                        } else if (audio.isMusicActive()) {
                            Intent intent = new Intent(SERVICECMD);
                            intent.putExtra(CMDNAME, CMDTOGGLEPAUSE);
                            getApplicationContext().sendBroadcast(intent);
                        }
                    }
                }
            }
        } else {
            if (event.values[0] == 0) {
                currMill = System.currentTimeMillis();

            } else {
                newMill = System.currentTimeMillis();
                timeDiff = newMill - currMill;
                Log.e("proximity", timeDiff + "," + currMill + "," + event.values[0]);
                if (timeDiff < 400) {
                    if (sharedPreferences.getBoolean("SensorService", false)) {
                        sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_NEXT");
                    }
                } else if (timeDiff >= 400 && timeDiff < 1000) {
                    if (sharedPreferences.getBoolean("SensorService", false)) {
                        sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PREVIOUS");
                    }
                } else {
                    if (audio.isMusicActive()) {
                        if (sharedPreferences.getBoolean("SensorService", false)) {
                            sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PAUSE");
                        }
                    } else {
                        if (!audio.isMusicActive()) {
                            if (sharedPreferences.getBoolean("SensorService", false)) {
                                sendPlayerCommand("comm.rpdev.musicplayerequlizer.ACTION_PLAY");
                            }
                        } else if (audio.isMusicActive()) {
                            Intent intent = new Intent(SERVICECMD);
                            intent.putExtra(CMDNAME, CMDTOGGLEPAUSE);
                            getApplicationContext().sendBroadcast(intent);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Drops the command silently until sendData is set; the preference check is done by the
     * callers.
     */
    public void sendPlayerCommand(String action) {
        Log.e("proximity", action);
        if (sendData) {
            Intent intent = new Intent(SERVICECMD);
            intent.putExtra(CMDNAME, action);
            getApplicationContext().sendBroadcast(intent);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Private preferences file whose "SensorService" flag, defaulting to false, gates every
        // command.
        sharedPreferences = getSharedPreferences("MySharedPref1", Context.MODE_PRIVATE);
        // Starts the 500 ms delay that enables sendPlayerCommand.
        handler.postDelayed(runnable, 500);
        Log.e("proximity", "started");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            // Any exception from registration is printed, and the service still returns
            // START_STICKY.
            manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Asks the system to recreate the service if it is killed.
        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this listener from all sensors, so no readings arrive after destruction.
        manager.unregisterListener(this);

        Log.e("proximity", "destroyed");
    }
}
